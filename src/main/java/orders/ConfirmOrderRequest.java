package orders;

import java.util.List;

import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * A question the server asks before it takes an order (the reply to an order submit that carries
 * MESSAGE_OPTIONS), and the user's answer to it. The answer goes back under the request id of the
 * submit, so its reply reaches the same submit command.
 */
public class ConfirmOrderRequest {
    private final String m_requestId;
    private final Long m_orderId;
    private final List<String> m_options;
    private final List<String> m_texts;
    private final String m_selectedValue;
    private final String m_displayStatus;
    private List<String> m_ids;
    private List<String> m_headers;
    private List<String> m_urls;
    private boolean m_suppressible;
    private boolean m_advancedPrompt;

    /**
     * The question as the server sent it.
     */
    public ConfirmOrderRequest(MessageProxy message) {
        m_requestId = FixTags.REQUEST_ID.fromStream(message.idMap());
        m_orderId = FixTags.ORDER_ID.fromStream(message.idMap());
        m_options = message.idMap().getArr(FixTags.MESSAGE_OPTIONS.fixId());
        m_texts = message.idMap().getArr(FixTags.TEXT.fixId());
        m_selectedValue = null;
        m_displayStatus = null;
        m_ids = message.idMap().getArr(FixTags.MESSAGE_ID.fixId());
        m_headers = message.idMap().getArr(FixTags.MESSAGE_HEADER.fixId());
        m_urls = message.idMap().getArr(FixTags.URL.fixId());
        m_suppressible = FixTags.SUPPRESSIBLE.isTrue(message.idMap());
        m_advancedPrompt = FixTags.ADVANCED_PROMPT.isTrue(message.idMap());
    }

    /**
     * The answer: the option the user chose, and how the question was shown.
     */
    public ConfirmOrderRequest(String requestId, Long orderId, String selectedValue, String displayStatus) {
        m_requestId = requestId;
        m_orderId = orderId;
        m_options = null;
        m_texts = null;
        m_selectedValue = selectedValue;
        m_displayStatus = displayStatus;
    }

    public String requestID() {
        return m_requestId;
    }

    public Long orderID() {
        return m_orderId;
    }

    /**
     * The answers offered, or null for an answer.
     */
    public List<String> options() {
        return m_options;
    }

    /**
     * The question texts, or null for an answer.
     */
    public List<String> texts() {
        return m_texts;
    }

    public String selectedValue() {
        return m_selectedValue;
    }

    /**
     * Writes the answer: the submit's request id, the order id, the chosen option in
     * MESSAGE_OPTIONS and the display status in TEXT.
     */
    public void toMessage(OrderSubmitMessage message) {
        message.add(FixTags.REQUEST_ID.mkTag(m_requestId));
        message.add(FixTags.ORDER_ID.mkTag(m_orderId));
        message.add(FixTags.MESSAGE_OPTIONS.mkTag(m_selectedValue));
        message.add(FixTags.TEXT.mkTag(m_displayStatus));
    }

    @Override
    public String toString() {
        return "ConfirmOrderRequest[requestId=" + m_requestId + ", orderId=" + m_orderId + ", options=" + m_options
                + ", selected=" + m_selectedValue + "]";
    }

    /** The ids of the question's texts, or null. */
    public List<String> ids() {
        return m_ids;
    }

    /** The titles of the question's texts, or null. */
    public List<String> headers() {
        return m_headers;
    }

    /** Links the question points to, or null. */
    public List<String> urls() {
        return m_urls;
    }

    public boolean hasSuppress() {
        return m_suppressible;
    }

    public boolean advancedPrompt() {
        return m_advancedPrompt;
    }

    /** The answers offered; none for an answer. */
    public utils.ArString getOptions() {
        return m_options != null ? new utils.ArString(m_options) : new utils.ArString();
    }
}
