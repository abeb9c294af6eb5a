/*
 * Builds the order-description preview request and parses its reply. createRequest passes type
 * "OP" to the OrderSubmitMessage constructor, attaches a request id, and then lets the
 * CreateOrderRequest write its own fields into the message. The nested response reads REQUEST_ID
 * and JSON_PAYLOAD from the reply's id map, so either can be null if the reply lacks that tag.
 */
package orders.preview;

import messages.BaseMessage;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import orders.CreateOrderRequest;
import orders.OrderSubmitMessage;

public class OrderDescriptionPreviewMessage extends OrderSubmitMessage {

    public OrderDescriptionPreviewMessage() {
        super("OP");
    }

    public static BaseMessage createRequest(CreateOrderRequest request) {
        OrderDescriptionPreviewMessage ret = new OrderDescriptionPreviewMessage();
        ret.addRequestId();
        request.toMessage(ret);
        return ret;
    }

    public static class OrderDescriptionPreviewResponse {
        public final String m_requestId;
        public final String m_jsonPayload;

        public OrderDescriptionPreviewResponse(MessageProxy response) {
            MapIntToString stream = response.idMap();
            m_requestId = FixTags.REQUEST_ID.fromStream(stream);
            m_jsonPayload = FixTags.JSON_PAYLOAD.fromStream(stream);
        }

        public String jsonPayload() {
            return m_jsonPayload;
        }

        public String requestId() {
            return m_requestId;
        }

        @Override
        public String toString() {
            // A missing payload prints as an empty string rather than "null".
            return m_jsonPayload == null ? "" : m_jsonPayload;
        }
    }
}
