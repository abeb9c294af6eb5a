package orders;

import contract.ConidEx;

import java.util.ArrayList;
import java.util.List;

import messages.BaseMessage;
import messages.tags.FixTag;
import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * A request to cancel orders, and the server's reply to it.
 */
public class CancelOrderMessage extends BaseMessage {
    public static final String TYPE = "oc";

    private CancelOrderMessage() {
        super(TYPE);
    }

    public CancelOrderMessage(MessageProxy reply) {
        super(reply.type());
        add(FixTags.TEXT.mkTag(reply.idMap()));
        List<String> orderIds = reply.idMap().getArr(FixTags.ORDER_ID.fixId());
        if (orderIds != null) {
            for (String orderId : orderIds) {
                add(FixTags.ORDER_ID.fromString(orderId));
            }
        }
    }

    /**
     * @param account          the account or allocation id, or null for the selected account
     * @param orderId          the order to cancel; -1 cancels all orders of the account, null all of
     *                         the contract
     * @param conidEx          the contract whose orders to cancel when there is no order id
     * @param manualCancelTime when the user says the cancel was decided (ms), or null
     */
    public static CancelOrderMessage createRequest(String account, Long orderId, ConidEx conidEx, Long manualCancelTime) {
        CancelOrderMessage ret = new CancelOrderMessage();
        ret.addRequestId();
        ret.add(FixTags.ACCOUNT.mkTag(account));
        ret.add(FixTags.ORDER_ID.mkTag(orderId));
        ret.add(FixTags.CONIDEX.mkTag(conidEx != null ? conidEx.conIdExchange() : null));
        ret.add(FixTags.MANUAL_ORDER_CANCEL_TIME.mkTag(manualCancelTime));
        return ret;
    }

    /**
     * What the server says about the cancel, or null.
     */
    public String text() {
        return get(FixTags.TEXT);
    }

    /**
     * The orders the server could not cancel.
     */
    public List<Long> failureList() {
        List<Long> ret = new ArrayList<>();
        for (FixTag tag : getArray(FixTags.ORDER_ID)) {
            ret.add((Long) tag.value());
        }
        return ret;
    }
}
