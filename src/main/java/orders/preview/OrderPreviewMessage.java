package orders.preview;

import messages.MessageProxy;
import messages.tags.FixTags;

import orders.OrderSubmitMessage;

/**
 * A what-if request: the order fields of a submit, answered with what the order would do
 * (amounts, commission, margin) instead of placing it. The reply is JSON, in the JSON payload.
 */
public class OrderPreviewMessage extends OrderSubmitMessage {
    public static final String TYPE = "ow";

    /**
     * The request carries its request id from the start; the order fields are added by the
     * caller.
     */
    public OrderPreviewMessage() {
        super(TYPE);
        addRequestId();
    }

    public static class OrderPreviewMessageResponse {
        private final boolean m_succeeded;
        private final String m_jsonPayload;

        /**
         * No preview: the request could not be made.
         */
        public OrderPreviewMessageResponse() {
            m_succeeded = false;
            m_jsonPayload = null;
        }

        public OrderPreviewMessageResponse(MessageProxy reply) {
            m_succeeded = FixTags.IS_OK.isTrue(reply.idMap());
            m_jsonPayload = FixTags.JSON_PAYLOAD.fromStream(reply.idMap());
        }

        public boolean isSucceeded() {
            return m_succeeded;
        }

        public String jsonPayload() {
            return m_jsonPayload;
        }

        @Override
        public String toString() {
            return "OrderPreviewMessageResponse[succeeded=" + m_succeeded + ", " + m_jsonPayload + "]";
        }
    }
}
