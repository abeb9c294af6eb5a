package orders;

import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * The order rules of a contract and side as the server sent them. The rules themselves (order
 * types, conditions, limits) are JSON, in the JSON payload.
 */
public class OrderRulesResponse {
    private final String m_conidEx;
    private final Character m_side;
    private final String m_jsonPayload;

    public OrderRulesResponse(MessageProxy message) {
        m_conidEx = FixTags.CONIDEX.fromStream(message.idMap());
        m_side = FixTags.SIDE.fromStream(message.idMap());
        m_jsonPayload = FixTags.JSON_PAYLOAD.fromStream(message.idMap());
    }

    public String conidEx() {
        return m_conidEx;
    }

    public Character side() {
        return m_side;
    }

    public String jsonPayload() {
        return m_jsonPayload;
    }

    @Override
    public String toString() {
        return "OrderRulesResponse[" + m_conidEx + ", side=" + m_side + ", " + m_jsonPayload + "]";
    }
}
