package orders;

import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * What the server says with a failed order submit or preview: the order, and the CQE reject
 * reason with its additional data when a questionnaire can resolve the failure.
 */
public class OrderFailResponse {
    private final String m_orderId;
    private final String m_orderRejectReason;
    private final String m_cqeAdditionalData;

    public OrderFailResponse(MessageProxy message) {
        Long orderId = message != null ? FixTags.ORDER_ID.fromStream(message.idMap()) : null;
        m_orderId = orderId != null ? orderId.toString() : null;
        m_orderRejectReason = message != null ? FixTags.CQE_REJECT_REASON.fromStream(message.idMap()) : null;
        m_cqeAdditionalData = message != null ? FixTags.CQE_ADDITIONAL_DATA.fromStream(message.idMap()) : null;
    }

    public String orderId() {
        return m_orderId;
    }

    public String orderRejectReason() {
        return m_orderRejectReason;
    }

    public String cqeAdditionalData() {
        return m_cqeAdditionalData;
    }
}
