package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import mktdata.MktDataField;
import mktdata.UDataFlagMask;

/**
 * Stands in for the trading server's live orders and cancels, for the Orders & Trades page:
 * - "l"/"ll" live orders of the account in ACCOUNT (only those of CONIDEX's contract, of
 *   SYMBOL and of the OCA group in OCA_GROUP_ID when given, an OCA order with its group's
 *   OCA_GROUP_TYPE, an attached order with its PARENT_ORDER_ID and ATTACHED_ORDER_TYPE ("PT"/"SL"),
 *   a stop order with its STOP_PRICE; each with the contract's description as IMPACT_PRIMARY_DESCRIPTION; working orders, or all of them when
 *   ORDER_STATUS is "all"; with the contract's CLOSE and CHANGE_PERCENT when the DATA_FLAGS_EXTENDED
 *   mask names them), one subscription per connection and SERVER_ID. The first
 *   reply lists them; after each change of the world the connection gets, under the same request
 *   id, the orders that changed and the ORDER_ID alone of those that no longer match. An empty
 *   DATA_FLAGS_EXTENDED mask ("$") ends the subscription of the connection and SERVER_ID;
 * - "oc" cancel: the order in ORDER_ID, all working orders of the account (ORDER_ID -1) or of
 *   the contract in CONIDEX; the reply's TEXT says how many of how many were cancelled (for all
 *   orders, or when one could not be), ORDER_ID lists those that could not be. A MANUAL_ORDER_CANCEL_TIME is kept with the cancelled order.
 * - "TR" trades of the account in ACCOUNT: of today (TRADES_DAY_FLAGS 1), of the last 7 days (2) or
 *   all, narrowed by SYMBOL, CONIDEX and ORDER_ID when given; each new execution of the world
 *   that matches is pushed later under the same request id; "$" in DATA_FLAGS_EXTENDED with no ACCOUNT ends it.
 * When an order of an OCA group fills, the group's other working orders are cancelled.
 * demo1's account starts with two resting limit orders and a few executions of past days.
 */
public class OrdersTradesService {
    private static final String DEMO1_ACCOUNT = "DU1234567";
    private static final long DAY_MS = 24L * 3600 * 1000;

    private final TradingServerStub m_server;
    private final StubWorld m_world;
    /** Manual cancel times the app sent, by order id. */
    private final Map<Long, Long> m_manualCancelTimes = new ConcurrentHashMap<>();
    private final TradesWebSocketService m_webSocket;

    /** One live orders subscription of a connection: its filter and what it last sent. */
    private final class Subscription {
        final TradingServerStub.Connection m_connection;
        final String m_requestId;
        final String m_type;
        final String m_account;
        final Integer m_conid;
        final String m_symbol;
        final String m_ocaGroup;
        final boolean m_all;
        /** The market data fields asked for with the orders (DATA_FLAGS_EXTENDED), or null. */
        final UDataFlagMask m_fields;
        final Map<Long, String> m_sent = new ConcurrentHashMap<>();

        Subscription(TradingServerStub.Connection connection, MessageProxy request) {
            m_connection = connection;
            m_requestId = request.requestId();
            m_type = request.type();
            m_account = FixTags.ACCOUNT.get(request.idMap());
            String conidEx = FixTags.CONIDEX.get(request.idMap());
            m_conid = conidEx != null ? Integer.valueOf(conidEx.split("@")[0]) : null;
            m_symbol = FixTags.SYMBOL.get(request.idMap());
            m_ocaGroup = FixTags.OCA_GROUP_ID.get(request.idMap());
            m_all = "all".equals(FixTags.ORDER_STATUS.get(request.idMap()));
            m_fields = UDataFlagMask.decode(FixTags.DATA_FLAGS_EXTENDED.get(request.idMap()));
        }

        boolean matches(StubWorld.Order order) {
            StubWorld.Contract contract = m_world.contract(order.m_conid);
            return order.m_account.equals(m_account)
                    && (m_conid == null || m_conid == order.m_conid)
                    && (m_symbol == null || (contract != null && contract.m_symbol.equalsIgnoreCase(m_symbol)))
                    && (m_ocaGroup == null || m_ocaGroup.equals(order.m_ocaGroup))
                    && (m_all || order.working());
        }

        /** The orders that changed since the last reply, and the ids alone of those gone. */
        BaseMessage reply(boolean first) {
            BaseMessage reply = new BaseMessage(m_type);
            reply.add(FixTags.REQUEST_ID.mkTag(m_requestId));
            reply.add(FixTags.IS_OK.mkTag(true));
            Set<Long> now = new HashSet<>();
            for (StubWorld.Order order : m_world.orders().values()) {
                if (!matches(order)) {
                    continue;
                }
                now.add(order.m_id);
                String state = order.m_status + "/" + order.m_filled;
                if (first || !state.equals(m_sent.get(order.m_id))) {
                    addOrder(reply, order, m_fields);
                    m_sent.put(order.m_id, state);
                }
            }
            for (Long gone : new ArrayList<>(m_sent.keySet())) {
                if (!now.contains(gone)) {
                    reply.add(FixTags.ORDER_ID.mkTag(gone));
                    m_sent.remove(gone);
                }
            }
            return reply;
        }
    }

    /** The live orders subscriptions by connection and SERVER_ID. */
    private final Map<List<Object>, Subscription> m_subscriptions = new ConcurrentHashMap<>();

    public OrdersTradesService(TradingServerStub server) {
        m_server = server;
        m_world = server.world();
        seed();
        server.handle("l", this::liveOrders);
        server.handle("ll", this::liveOrders);
        server.handle("oc", this::cancel);
        server.handle("TR", this::trades);
        m_world.listen(this::pushUpdates);
        m_webSocket = new TradesWebSocketService(server);
    }

    /** The WebSocket stand-in of the STOMP services (trade history), on its own port. */
    public TradesWebSocketService webSocket() {
        return m_webSocket;
    }

    /** demo1's resting orders (limits away from the price) and executions of past days. */
    private void seed() {
        m_world.place(new StubWorld.Order(m_world.nextId(), DEMO1_ACCOUNT, 265598, 'B', 100, "LMT", 150.0, "GTC"));
        m_world.place(new StubWorld.Order(m_world.nextId(), DEMO1_ACCOUNT, 272093, 'S', 20, "LMT", 450.0, "GTC"));
        long now = System.currentTimeMillis();
        m_world.addExecution(DEMO1_ACCOUNT, 265598, 'B', 50, 185.20, now - 3 * DAY_MS);
        m_world.addExecution(DEMO1_ACCOUNT, 76792991, 'B', 10, 240.10, now - 10 * DAY_MS);
        m_world.addExecution(DEMO1_ACCOUNT, 265598, 'S', 20, 188.40, now - 40 * DAY_MS);
    }

    private BaseMessage liveOrders(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String serverId = FixTags.SERVER_ID.get(request.idMap());
        List<Object> key = List.of(connection, serverId != null ? serverId : "");
        if ("$".equals(FixTags.DATA_FLAGS_EXTENDED.get(request.idMap()))) {
            m_subscriptions.remove(key);
            return reply.add(FixTags.IS_OK.mkTag(true));
        }
        Subscription subscription = new Subscription(connection, request);
        m_subscriptions.put(key, subscription);
        return subscription.reply(true);
    }

    /** One trades subscription of a connection: its filter and the executions it sent. */
    private final class TradesSubscription {
        final TradingServerStub.Connection m_connection;
        final String m_requestId;
        final String m_account;
        final long m_since;
        final String m_symbol;
        final Integer m_conid;
        final Long m_orderId;
        final Set<String> m_sent = ConcurrentHashMap.newKeySet();

        TradesSubscription(TradingServerStub.Connection connection, MessageProxy request) {
            m_connection = connection;
            m_requestId = request.requestId();
            m_account = FixTags.ACCOUNT.get(request.idMap());
            Integer days = FixTags.TRADES_DAY_FLAGS.get(request.idMap());
            long startOfToday = System.currentTimeMillis() / DAY_MS * DAY_MS;
            m_since = days == null ? 0 : days == 1 ? startOfToday : days == 2 ? startOfToday - 6 * DAY_MS : 0;
            m_symbol = FixTags.SYMBOL.get(request.idMap());
            String conidEx = FixTags.CONIDEX.get(request.idMap());
            m_conid = conidEx != null ? Integer.valueOf(conidEx.split("@")[0]) : null;
            m_orderId = FixTags.ORDER_ID.get(request.idMap());
        }

        /** The executions of the filter not sent yet (all of them for the first reply). */
        BaseMessage reply() {
            BaseMessage reply = new BaseMessage("TR");
            reply.add(FixTags.REQUEST_ID.mkTag(m_requestId));
            reply.add(FixTags.IS_OK.mkTag(true));
            for (StubWorld.Execution execution : m_world.executions()) {
                StubWorld.Contract contract = m_world.contract(execution.m_conid);
                if (execution.m_account.equals(m_account) && execution.m_time >= m_since
                        && (m_symbol == null || contract.m_symbol.equalsIgnoreCase(m_symbol))
                        && (m_conid == null || m_conid == execution.m_conid)
                        && (m_orderId == null || m_orderId == execution.m_orderId)
                        && m_sent.add(execution.m_execId)) {
                    addExecution(reply, execution);
                }
            }
            return reply;
        }
    }

    private final Map<TradingServerStub.Connection, TradesSubscription> m_tradesSubscriptions = new ConcurrentHashMap<>();

    private BaseMessage trades(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        if ("$".equals(FixTags.DATA_FLAGS_EXTENDED.get(request.idMap())) && FixTags.ACCOUNT.get(request.idMap()) == null) {
            m_tradesSubscriptions.remove(connection);
            return reply.add(FixTags.IS_OK.mkTag(true));
        }
        TradesSubscription subscription = new TradesSubscription(connection, request);
        m_tradesSubscriptions.put(connection, subscription);
        return subscription.reply();
    }

    /** The execution with its contract, amounts (net of commission) and time (GMT). */
    private void addExecution(BaseMessage reply, StubWorld.Execution execution) {
        StubWorld.Contract contract = m_world.contract(execution.m_conid);
        reply.add(FixTags.EXECUTION_ID.mkTag(execution.m_execId));
        reply.add(FixTags.ACCOUNT.mkTag(execution.m_account));
        reply.add(FixTags.CONIDEX.mkTag(execution.m_conid + "@" + contract.m_exchange));
        reply.add(FixTags.SYMBOL.mkTag(contract.m_symbol));
        reply.add(FixTags.SEC_TYPE.mkTag(contract.m_secType));
        reply.add(FixTags.CONTRACT_DESCRIPTION_1.mkTag(contract.m_symbol));
        reply.add(FixTags.CONTRACT_DESCRIPTION_2.mkTag(contract.m_description));
        reply.add(FixTags.LISTING_EXCHANGE.mkTag(contract.m_exchange));
        reply.add(FixTags.CURRENCY.mkTag(contract.m_currency));
        reply.add(FixTags.TRADE_EXCHANGE.mkTag(contract.m_exchange));
        reply.add(FixTags.SIDE.mkTag(execution.m_side));
        reply.add(FixTags.SIZE.mkTag(execution.m_quantity));
        reply.add(FixTags.TRADE_PRICE.mkTag(price(execution.m_price)));
        reply.add(FixTags.COMMISSION.mkTag(execution.m_commission));
        reply.add(FixTags.NET_AMOUNT.mkTag(execution.netAmount()));
        reply.add(FixTags.ORDER_ID.mkTag(execution.m_orderId));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        reply.add(FixTags.TRADE_TIME.mkTag(format.format(new Date(execution.m_time))));
    }

    private void pushUpdates() {
        cancelOcaGroups();
        for (TradesSubscription subscription : m_tradesSubscriptions.values()) {
            BaseMessage update = subscription.reply();
            if (update.get(FixTags.EXECUTION_ID) != null && !subscription.m_connection.send(update)) {
                m_tradesSubscriptions.remove(subscription.m_connection);
            }
        }
        for (Map.Entry<List<Object>, Subscription> entry : m_subscriptions.entrySet()) {
            BaseMessage update = entry.getValue().reply(false);
            if (update.get(FixTags.ORDER_ID) != null && !entry.getValue().m_connection.send(update)) {
                m_subscriptions.remove(entry.getKey());
            }
        }
    }

    /** A filled order of an OCA group cancels the other working orders of its group. */
    private void cancelOcaGroups() {
        for (StubWorld.Order filled : m_world.orders().values()) {
            if (filled.m_ocaGroup == null || filled.m_filled <= 0 || m_world.ocaGroupReduces(filled.m_ocaGroup)) {
                continue;
            }
            for (StubWorld.Order other : m_world.orders().values()) {
                if (other.working() && filled.m_ocaGroup.equals(other.m_ocaGroup) && filled.m_account.equals(other.m_account)) {
                    m_world.cancel(other.m_id);
                }
            }
        }
    }

    private BaseMessage cancel(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String account = FixTags.ACCOUNT.get(request.idMap());
        if (account == null) {
            account = connection.account();
        }
        Long orderId = FixTags.ORDER_ID.get(request.idMap());
        String conidEx = FixTags.CONIDEX.get(request.idMap());
        Long cancelTime = FixTags.MANUAL_ORDER_CANCEL_TIME.get(request.idMap());
        List<Long> targets = new ArrayList<>();
        if (orderId != null && orderId != -1L) {
            targets.add(orderId);
        } else {
            Integer conid = conidEx != null ? Integer.valueOf(conidEx.split("@")[0]) : null;
            for (StubWorld.Order order : m_world.orders().values()) {
                if (order.m_account.equals(account) && order.working() && (conid == null || conid == order.m_conid)) {
                    targets.add(order.m_id);
                }
            }
        }
        int cancelled = 0;
        reply.add(FixTags.IS_OK.mkTag(true));
        for (Long id : targets) {
            StubWorld.Order order = m_world.orders().get(id);
            if (order != null && order.m_account.equals(connection.account()) && m_world.cancel(id)) {
                cancelled++;
                if (cancelTime != null) {
                    m_manualCancelTimes.put(id, cancelTime);
                }
            } else {
                reply.add(FixTags.ORDER_ID.mkTag(id));
            }
        }
        if (orderId == null || orderId == -1L || cancelled != targets.size()) {
            reply.add(FixTags.TEXT.mkTag(cancelled + " of " + targets.size() + " orders cancelled."));
        }
        return reply;
    }

    /** The manual cancel time sent with the cancel of the order, or null. */
    public Long manualCancelTime(long orderId) {
        return m_manualCancelTimes.get(orderId);
    }

    private void addOrder(BaseMessage reply, StubWorld.Order order, UDataFlagMask fields) {
        StubWorld.Contract contract = m_world.contract(order.m_conid);
        reply.add(FixTags.ORDER_ID.mkTag(order.m_id));
        reply.add(FixTags.CONIDEX.mkTag(order.m_conid + "@" + contract.m_exchange));
        reply.add(FixTags.SYMBOL.mkTag(contract.m_symbol));
        reply.add(FixTags.SEC_TYPE.mkTag(contract.m_secType));
        reply.add(FixTags.CONTRACT_DESCRIPTION_1.mkTag(contract.m_symbol));
        reply.add(FixTags.IMPACT_PRIMARY_DESCRIPTION.mkTag(contract.m_description));
        reply.add(FixTags.LISTING_EXCHANGE.mkTag(contract.m_exchange));
        reply.add(FixTags.CURRENCY.mkTag(contract.m_currency));
        reply.add(FixTags.ACCOUNT.mkTag(order.m_account));
        reply.add(FixTags.SIDE.mkTag(order.m_side));
        reply.add(FixTags.ORDER_TYPE.mkTag(order.m_type));
        reply.add(FixTags.SIZE.mkTag(order.m_quantity));
        reply.add(FixTags.CUM_FILL.mkTag(order.m_filled));
        reply.add(FixTags.ORDER_STATUS.mkTag(order.m_status));
        if (m_world.physicalDelivery().contains(order.m_conid)) {
            reply.add(FixTags.PHYSICAL_DELIVERY.mkTag(true));
        }
        Double shownPrice = order.m_limitPrice != null ? order.m_limitPrice : order.m_stopPrice;
        String limit = shownPrice != null ? " " + price(shownPrice) : "";
        reply.add(FixTags.ORDER_DESCRIPTION.mkTag((order.m_side == 'B' ? "Buy " : "Sell ")
                + (long) order.m_quantity + " " + order.m_type + limit + " " + order.m_tif));
        reply.add(FixTags.ORDER_DESCRIPTION_WITH_CONTRACT_AND_EXCHANGE.mkTag((order.m_side == 'B' ? "Buy " : "Sell ")
                + (long) order.m_quantity + " " + contract.m_symbol + " " + contract.m_exchange + " " + order.m_type + limit + " " + order.m_tif));
        if (order.m_ocaGroup != null) {
            reply.add(FixTags.OCA_GROUP_ID.mkTag(order.m_ocaGroup));
            if (m_world.ocaGroupTypeOf(order.m_ocaGroup) != null) {
                reply.add(FixTags.OCA_GROUP_TYPE.mkTag(m_world.ocaGroupTypeOf(order.m_ocaGroup)));
            }
        }
        if (order.m_parentId != null) {
            reply.add(FixTags.PARENT_ORDER_ID.mkTag(String.valueOf(order.m_parentId)));
            reply.add(FixTags.ATTACHED_ORDER_TYPE.mkTag(order.m_attachedType));
        }
        if (order.m_stopPrice != null) {
            reply.add(FixTags.STOP_PRICE.mkTag(price(order.m_stopPrice)));
        }
        if (order.m_filled > 0) {
            reply.add(FixTags.AVERAGE_PRICE.mkTag(price(order.m_avgPrice)));
        }
        reply.add(FixTags.LAST_PRICE.mkTag(price(contract.m_last)));
        if (fields != null && fields.isSet(MktDataField.CLOSE)) {
            reply.add(FixTags.CLOSE.mkTag(price(contract.m_close)));
        }
        if (fields != null && fields.isSet(MktDataField.CHANGE_PERCENT)) {
            reply.add(FixTags.CHANGE_PERCENT.mkTag(String.format(Locale.US, "%+.2f%%", 100 * (contract.m_last - contract.m_close) / contract.m_close)));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        reply.add(FixTags.ORDER_TIME.mkTag(format.format(new Date(order.m_time))));
    }

    static String price(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
