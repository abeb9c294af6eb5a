/*
 * Builds the request that asks for live orders. createRequest returns an anonymous subclass whose
 * addExtra always writes the account tag, then writes each optional field only when its argument
 * is set. The base constructor receives "ll" when BaseUtils.isNotNull accepts the server id and
 * "l" otherwise. A request id is attached after construction, before the message is returned, so
 * callers always get a message that already carries one.
 */
package orders;

import com.connection.util.BaseUtils;

import contract.ConidEx;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.UDataFlagMask;

public abstract class OrdersMessage extends BaseMessage {
    public OrdersMessage(boolean hasMask) {
        super(hasMask ? "ll" : "l");
    }

    public static BaseMessage createRequest(String accId, ConidEx conidEx, Long parentOrderId, OrdersStatusFilter status,
                                            String symbol, long oiDataFlags, UDataFlagMask extDataFlags, String orderActions,
                                            String serverId, LiveOrderStatusFilterFlagType filter, Boolean ocaGroup,
                                            Integer pageSize, String ocaGroupId, Boolean includeOcaGroupAttachedOrders) {
        // addExtra reads the captured arguments rather than copies of their fields. Because of
        // that, each tag depends only on the values passed to createRequest.
        BaseMessage ret = new OrdersMessage(BaseUtils.isNotNull(serverId)) {
            @Override
            public void addExtra(StringBuffer sb) {
                // The account tag has no guard, so it is written even for an empty id. The
                // unsubscribe path in OrdersStorage passes "".
                FixTags.ACCOUNT.toStream(sb, accId);
                if (conidEx != null) {
                    FixTags.CONIDEX.toStream(sb, conidEx.conIdExchange());
                }
                if (parentOrderId != null) {
                    FixTags.ORDER_ID.toStream(sb, parentOrderId);
                }
                // The status-filter flags are turned into a mask first. The tag is written only if
                // the mask reports itself sendable, so a filter can be present yet produce no tag.
                if (filter != null) {
                    UDataFlagMask fMask = UDataFlagMask.createFromBits(filter.flagsHolder());
                    if (UDataFlagMask.sendable(fMask)) {
                        FixTags.ORDER_FILTER_DATA_FLAG.toStream(sb, UDataFlagMask.toBase64Stream(fMask));
                    }
                }
                if (ocaGroup != null) {
                    FixTags.INCLUDE_OCA_GROUP_ITEMS.toStream(sb, ocaGroup);
                }
                if (pageSize != null) {
                    FixTags.ORDER_LIST_RESULT_LIMIT.toStream(sb, pageSize);
                }
                if (ocaGroupId != null) {
                    FixTags.OCA_GROUP_ID.toStream(sb, ocaGroupId);
                }
                if (includeOcaGroupAttachedOrders != null) {
                    FixTags.INCLUDE_OCA_GROUP_ATTACHED_ORDERS.toStream(sb, includeOcaGroupAttachedOrders);
                }
                // A status is written only when it is non-null and also agrees to be sent via
                // shouldSend.
                if (status != null && status.shouldSend()) {
                    FixTags.ORDER_STATUS.toStream(sb, status.value());
                }
                if (symbol != null) {
                    FixTags.SYMBOL.toStream(sb, symbol);
                }
                // A negative value means "omit". For example, unsubscribe passes -1L, so no
                // OI_DATA_FLAGS tag is written.
                if (oiDataFlags >= 0) {
                    FixTags.OI_DATA_FLAGS.toStream(sb, Long.valueOf(oiDataFlags));
                }
                // Extended flags go out base64-encoded, and only when sendable accepts the mask.
                if (UDataFlagMask.sendable(extDataFlags)) {
                    FixTags.DATA_FLAGS_EXTENDED.toStream(sb, UDataFlagMask.toBase64Stream(extDataFlags));
                }
                if (orderActions != null) {
                    FixTags.OI_ORDER_ACTION.toStream(sb, orderActions);
                }
                if (serverId != null) {
                    FixTags.SERVER_ID.toStream(sb, serverId);
                }
            }
        };
        ret.addRequestId();
        return ret;
    }
}
