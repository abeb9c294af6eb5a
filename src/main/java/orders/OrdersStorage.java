/*
 * Holds order records for one server id and drives the subscription that fills them. The
 * requestLiveOrders overloads register the listener and convert the account and flag lists, then
 * build an OrdersMessage through createRequest. requestLiveOrdersInt removes the previous command,
 * sends the new one and keeps the returned id in m_requestId. This storage passes itself as the
 * processor, so replies reach onOrders. onOrders queues the set of tag ids seen in the reply on
 * m_updatedFields before updateOrders applies the records. unsubscribeLiveOrders sends an
 * unsubscribe request, drops the listener and runs cleanup.
 */
package orders;

import account.Account;

import com.connection.util.BaseUtils;

import contract.ConidEx;

import control.Control;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import messages.BaseMessage;
import messages.tags.FixTag;
import messages.tags.FixTags;

import mktdata.UDataFlagMask;

import utils.AbstractStorage;
import utils.S;

public class OrdersStorage extends AbstractStorage implements IOrdersProcessor {
    /**
     * This is the only entry returned by getRequiredFields. Arrays.asList makes it fixed-size, so
     * it cannot be added to at runtime.
     */
    public static final List<FixTags.StringTagDescription> REQUIRED_FIELDS = Arrays.asList(FixTags.CONIDEX);
    /**
     * Per instance, so each storage has its own queue; each reply adds one set, and cleanup
     * empties only this instance's queue.
     */
    public final LinkedBlockingQueue<Set<Integer>> m_updatedFields = new LinkedBlockingQueue<>();
    /**
     * The server id decides two things: which command class handles replies, and whether
     * OrdersMessage writes the SERVER_ID tag.
     */
    public final String m_serverId;
    /**
     * Holds the id of the most recently sent request. Each send replaces it, and the unsubscribe
     * processor's clean sets it to null.
     */
    public String m_requestId;

    public OrdersStorage(String serverId) {
        m_serverId = serverId;
    }

    @Override
    public OrderDataRecord createDataRecord(BaseMessage msg) {
        return new OrderDataRecord(msg);
    }

    private Control control() {
        return Control.instance();
    }

    @Override
    public Long messageKey(BaseMessage msg) {
        // Records are keyed by their ORDER_ID tag value. checkHaltedIfNeeded therefore casts keys
        // back to Long.
        return FixTags.ORDER_ID.get(msg);
    }

    public void fail(String err) {
        logger().err(".fail requestLiveOrders fail: " + err);
    }

    public void onOrders(OrdersReplyMessage orders) {
        if (logger().extLogEnabled()) logger().log(".onOrders requestLiveOrders OK: " + orders);
        // The field set is queued before updateOrders runs, so it is already available by the time
        // the records are applied.
        List<BaseMessage> m_ordersRecords = orders.orders();
        syncUpdates(m_ordersRecords);
        int cnt = m_ordersRecords.size();
        if (logger().extLogEnabled())
            logger().log(".onOrders Received " + cnt + " orders records");
        updateOrders(orders);
    }

    public Set<Integer> updatedFields() {
        // Takes the oldest queued set, one per earlier reply, in FIFO order. It returns null once
        // the queue is empty.
        return m_updatedFields.poll();
    }

    public final void syncUpdates(List<BaseMessage> updatedRecords) {
        // Builds the union of tag ids across all records. For example, records with tags {1,2} and
        // {2,3} queue {1,2,3}. An empty reply still queues an empty set.
        Set<Integer> updatedFields = new HashSet<>();
        for (BaseMessage updatedRecord : updatedRecords) {
            updatedFields.addAll(updatedRecord.tags().stream().map(FixTag::fixId).collect(Collectors.toList()));
        }
        m_updatedFields.add(updatedFields);
    }

    public final void requestLiveOrdersInt(String accountId, ConidEx conidEx, OrdersStatusFilter status, String symbol,
                                     long oiDataFlags, UDataFlagMask extDataFlags, String orderActions,
                                     LiveOrderStatusFilterFlagType statusFilter, Boolean ocaGroup, Integer pageSize,
                                     IOrdersProcessor processor) {
        // This overload filters by contract, so the parent order id is null.
        BaseMessage msg = createRequest(accountId, conidEx, null, status, symbol, oiDataFlags, extDataFlags, orderActions,
                statusFilter, ocaGroup, pageSize);
        requestLiveOrdersInt(processor, msg);
    }

    public final void requestLiveOrdersInt(String accountId, Long parentOrderId, OrdersStatusFilter status, String symbol,
                                     long oiDataFlags, UDataFlagMask extDataFlags,
                                     String orderActions, LiveOrderStatusFilterFlagType statusFilter, Boolean ocaGroup,
                                     Integer pageSize, IOrdersProcessor processor) {
        // This overload filters by parent order, so the conidEx is null.
        BaseMessage msg = createRequest(accountId, null, parentOrderId, status, symbol, oiDataFlags, extDataFlags,
                orderActions, statusFilter, ocaGroup, pageSize);
        requestLiveOrdersInt(processor, msg);
    }

    public final BaseMessage createRequest(String accountId, ConidEx conidEx, Long parentOrderId, OrdersStatusFilter status,
                                      String symbol, long oiDataFlags, UDataFlagMask extDataFlags, String orderActions,
                                      LiveOrderStatusFilterFlagType statusFilter, Boolean ocaGroup, Integer pageSize) {
        // The two trailing nulls mean that ocaGroupId and includeOcaGroupAttachedOrders are never
        // sent from this storage.
        return OrdersMessage.createRequest(accountId, conidEx, parentOrderId, status, symbol, oiDataFlags, extDataFlags,
                orderActions, m_serverId, statusFilter, ocaGroup, pageSize, null, null);
    }

    public final void requestLiveOrdersInt(IOrdersProcessor processor, BaseMessage msg) {
        // The previous command is removed before sending. This keeps only the latest request's
        // command registered, since m_requestId is then overwritten.
        control().removeCommand(m_requestId);
        m_requestId = control().sendMessage(msg, createOrdersCommand(processor));
    }

    public final OrdersCommandLight createOrdersCommand(IOrdersProcessor processor) {
        // A null server id selects the full OrdersCommand. Otherwise the light command is used and
        // carries the server id. The declared return type requires OrdersCommand to be an
        // OrdersCommandLight.
        return BaseUtils.isNull(m_serverId) ? new OrdersCommand(processor) : new OrdersCommandLight(processor, m_serverId);
    }

    public void requestLiveOrders(Account account, ConidEx conidEx, OrdersStatusFilter status, String symbol,
                                  long oiDataFlags, List<Integer> extDataFlags, IOrdersListener listener,
                                  String orderActions, LiveOrderStatusFilterFlagType statusFilter, Boolean ocaGroup,
                                  Integer pageSize) {
        listener(listener);
        // When S.isNull accepts the flag list, the DO_NOT_SEND mask is used instead of building
        // one from the bits.
        requestLiveOrdersInt(
                account.accountOrAllocId(),
                conidEx,
                status,
                symbol,
                oiDataFlags,
                S.isNull(extDataFlags) ? UDataFlagMask.DO_NOT_SEND : UDataFlagMask.createFromBits(extDataFlags),
                orderActions,
                statusFilter,
                ocaGroup,
                pageSize,
                this);
    }

    public void requestLiveOrders(Account account, Long parentOrderId, OrdersStatusFilter status, String symbol,
                                  long oiDataFlags, List<Integer> extDataFlags,
                                  IOrdersListener listener, String orderActions, LiveOrderStatusFilterFlagType statusFilter,
                                  Boolean ocaGroup, Integer pageSize) {
        listener(listener);
        // Unlike the conidEx overload, the flag list goes straight to createFromBits with no
        // S.isNull check.
        requestLiveOrdersInt(
                account.accountOrAllocId(),
                parentOrderId,
                status,
                symbol,
                oiDataFlags,
                UDataFlagMask.createFromBits(extDataFlags),
                orderActions,
                statusFilter,
                ocaGroup,
                pageSize,
                this);
    }

    public void unsubscribeLiveOrders(String orderActions) {
        // The unsubscribe request uses an empty account, no contract, NONE status, -1 (so no OI
        // flags tag) and the UNSUBSCRIBE mask. Its own processor cleans up on both success and
        // failure.
        requestLiveOrdersInt("", (ConidEx) null, OrdersStatusFilter.NONE, null, -1L, UDataFlagMask.UNSUBSCRIBE, orderActions,
                null, null, null, new IOrdersProcessor() {
                    @Override
                    public void fail(String err) {
                        clean();
                        logger().err("IOrdersProcessor.fail unsubscribeLiveOrders fail: " + err);
                    }

                    @Override
                    public void onOrders(OrdersReplyMessage orders) {
                        clean();
                        if (logger().extLogEnabled()) logger().log("unsubscribeLiveOrders OK");
                    }

                    // By the time a reply arrives, m_requestId holds the unsubscribe request's id,
                    // because requestLiveOrdersInt has just overwritten it. That command is
                    // removed, and then a command built with a null processor is unset.
                    private void clean() {
                        control().removeCommand(m_requestId);
                        m_requestId = null;
                        control().unsetCommand(createOrdersCommand(null));
                    }
                });
        // The listener is dropped and local state cleared right after sending, without waiting for
        // the unsubscribe reply.
        listener(null);
        cleanup();
    }

    @Override
    public void checkHaltedIfNeeded(Object key) {
        // A non-null key must be a Long, or the cast throws. A null key instead checks every
        // record in m_orders.
        Long orderId = key != null ? (Long) key : null;
        if (orderId != null) {
            checkRecordForHalted((OrderDataRecord) getOrderData(orderId));
        } else {
            Map orders = m_orders;
            if (orders != null) {
                for (OrderDataRecord value : (Collection<OrderDataRecord>) orders.values()) {
                    checkRecordForHalted(value);
                }
            }
        }
    }

    public final void checkRecordForHalted(OrderDataRecord orderDataRecord) {
        if (orderDataRecord == null) return;
        if (orderDataRecord.halted()) {
            // The conid is parsed from the record's conid-exchange string. The halt is reported
            // only when BaseUtils.isNull rejects that value.
            int conId = ConidEx.parseConid(orderDataRecord.conidExch());
            if (!BaseUtils.isNull(conId)) control().onContractHalted(conId, orderDataRecord.symbol());
        }
    }

    @Override
    public void cleanup() {
        // This clears only this instance's queue.
        m_updatedFields.clear();
        // The queue is emptied before the base cleanup runs.
        super.cleanup();
    }

    @Override
    public List<FixTags.StringTagDescription> getRequiredFields() {
        return REQUIRED_FIELDS;
    }

    @Override
    public String loggerName() {
        return "OrdersStorage";
    }
}
