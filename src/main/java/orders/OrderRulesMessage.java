package orders;

import messages.BaseMessage;
import messages.tags.FixTags;

/**
 * A request for the order rules of a contract and side: what the server allows an order to be.
 */
public class OrderRulesMessage extends BaseMessage {
    public static final String TYPE = "or";

    private OrderRulesMessage() {
        super(TYPE);
    }

    public static BaseMessage createRequest(String conidEx, char side) {
        OrderRulesMessage ret = new OrderRulesMessage();
        ret.addRequestId();
        ret.add(FixTags.CONIDEX.mkTag(conidEx));
        ret.add(FixTags.SIDE.mkTag(side));
        return ret;
    }
}
