package orders;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * The status of one order: a request for it, or one reply. The first reply to a status request is
 * the whole status (a snapshot); later replies carry only the tags that changed.
 */
public class OrderStatusMessage extends BaseMessage {
    public static final String TYPE = "os";

    private final boolean m_first;

    private OrderStatusMessage() {
        super(TYPE);
        m_first = false;
    }

    public OrderStatusMessage(MessageProxy reply, boolean first) {
        super(reply.type());
        m_first = first;
        for (FixToken token : FixParsingHelper.tokenize(reply.message())) {
            add(FixTags.description(token.tag()).fromString(token.getString()));
        }
    }

    /**
     * Asks for the status of the order and its changes from then on. Without an order id the
     * status updates of the session stop.
     */
    public static BaseMessage createRequest(Long orderId, long timeout) {
        OrderStatusMessage ret = new OrderStatusMessage();
        ret.addRequestId();
        if (timeout > 0) {
            ret.timeout(timeout);
        }
        ret.add(FixTags.ORDER_ID.mkTag(orderId));
        return ret;
    }

    public boolean isFirst() {
        return m_first;
    }

    /**
     * Whether the message holds the whole status rather than the changes.
     */
    public boolean isSnapshot() {
        return m_first;
    }
}
