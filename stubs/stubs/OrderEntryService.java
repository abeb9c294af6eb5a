package stubs;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the trading server's order entry (the order ticket's server side), answering
 * from the shared StubWorld:
 * - "or" order rules of a contract and side: the order types and TIFs it takes (and those that
 *   take a cash quantity or a fractional size, in 4 decimals; a stock's cash step is one unit of
 *   its currency), the trading currency, the default
 *   quantity and price (the ask to buy, the bid to sell), the price increment, the account's
 *   position, buying power and available funds (its cash), the price magnifier of the London
 *   stock VOD (quoted in pence, traded in pounds), and the account's presets (StubWorld
 *   marketTifPresets: a market TIF the contract doesn't take comes as the presets' error), as JSON;
 * - "ow" what-if preview of an order: amount = quantity x price (the limit price, or the world's
 *   ask/bid for a market order), the commission (StubWorld.commission), the total, the equity
 *   and margin now and after, the position now and after, as JSON;
 * - "OP" the order's description, as the OCA screen reads it ({"orders": [{"desc": "BUY 10 AAPL LMT 189.00 DAY"}]});
 * - "d" submit (and "ow"): an order given as an amount (CASH_QUANTITY) is for the shares the
 *   amount buys at the order's price, parts of a share in an account of
 *   StubWorld.fractionalAccounts, else whole shares;
 * - "d" submit: checks the order (a known contract, a quantity above 0, a limit price for a
 *   limit order, an amount within the buying power: else the reply fails with a TEXT). A limit
 *   price more than 10% away from the last price gets an order question (MESSAGE_OPTIONS and
 *   TEXT); the answer comes back under the same request id, "Yes" places the order, anything
 *   else drops it. A quantity above 1000 shares is placed with a warning (WARNING_MESSAGE and
 *   TEXT). A good order rests in the world, a marketable one fills (StubWorld.place). With an
 *   ORDER_ID of a working order the submit modifies it (quantity, type, price, TIF); the
 *   order's attached profit taker (LMT) and stop loss (STP, PARENT_ORDER_ID) follow it in the
 *   message: they rest in the world and work once it filled, the fill of one ends the other
 *   (with the ORDER_ID of a filled order, they are that order's exit strategy);
 * - "os" the status of an order (what it is, whether its contract is the event contract
 *   (IS_EVENT_TRADING), its status, fills and average price, and a description), then the status again under the same request id each time it changes in the
 *   world; a request without an order ends the connection's status subscriptions.
 * - "PA" the position and market value of a contract in an account;
 * - "AR" the account's buying power, available funds and funds on hold (AccountRelatedInfo JSON);
 * - "FX" the account's base currency and the currencies of the world's contracts;
 * - "DM" the accounts' decision makers (none: the user decides);
 * - "PC" the user's price cap preset of a contract and side: "get" answers the saved one, "save"
 *   keeps the sent values.
 * Cancel ("oc") is the live orders' stand-in (OrdersTradesService), on the same world.
 */
public class OrderEntryService {
    /** Warning key and order question of the stand-in's rules. */
    static final String LARGE_ORDER_WARNING = "large_order";
    static final int LARGE_ORDER_SIZE = 1000;
    static final double PRICE_QUESTION_DISTANCE = 0.10;

    private final StubWorld m_world;
    /** The orders that wait for the answer to an order question, by the submit's request id. */
    private final Map<String, StubWorld.Order> m_questions = new ConcurrentHashMap<>();
    private final List<StatusSubscription> m_statusSubscriptions = new CopyOnWriteArrayList<>();

    /** A London stock, quoted in pence and traded in pounds: its prices are 100 times the trading currency's. */
    static final int LONDON_CONID = 3330001;
    static final int LONDON_PRICE_MAGNIFIER = 100;

    public OrderEntryService(TradingServerStub server) {
        m_world = server.world();
        m_world.contracts().put(LONDON_CONID, new StubWorld.Contract(LONDON_CONID, "VOD", "STK", "LSE", "GBP",
                "VODAFONE GROUP PLC", 72.40, 72.60, 72.50, 71.90));
        server.handle("or", (connection, request, reply) -> rules(connection, request, reply));
        server.handle("ow", (connection, request, reply) -> preview(connection, request, reply));
        server.handle("OP", (connection, request, reply) -> description(request, reply));
        server.handle("d", (connection, request, reply) -> submit(connection, request, reply));
        server.handle("os", (connection, request, reply) -> status(connection, request, reply));
        m_world.listen(this::pushStatuses);
        server.handle("PA", (connection, request, reply) -> positionOf(connection, request, reply));
        server.handle("AR", (connection, request, reply) -> accountData(connection, request, reply));
        server.handle("FX", (connection, request, reply) -> currencies(reply));
        server.handle("DM", (connection, request, reply) -> ok(reply).add(FixTags.DECISION_MAKER.mkTag("")));
        server.handle("PC", (connection, request, reply) -> priceCapPreset(connection, request, reply));
    }

    /** The price cap presets, by account, conid and side. */
    private final Map<String, JSONObject> m_priceCapPresets = new ConcurrentHashMap<>();

    private static BaseMessage ok(BaseMessage reply) {
        reply.add(FixTags.IS_OK.mkTag(true));
        return reply;
    }

    private BaseMessage positionOf(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        StubWorld.Contract contract = contract(m_world, request);
        if (contract == null) {
            return failed(reply, "Unknown contract.");
        }
        String account = account(connection, request);
        double position = position(account, contract.m_conid);
        ok(reply).add(FixTags.POSITION.mkTag(number(position)));
        reply.add(FixTags.MARKET_VALUE.mkTag(amount(position * contract.m_last)));
        reply.add(FixTags.ACCOUNT.mkTag(account));
        return reply;
    }

    private BaseMessage accountData(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String account = account(connection, request);
        try {
            JSONArray keys = new JSONArray()
                    .put(new JSONObject().put("key", "BuyingPower").put("value", amount(cash(account))))
                    .put(new JSONObject().put("key", "AvailableFunds").put("value", amount(cash(account))))
                    .put(new JSONObject().put("key", "DepositOnCreditHold").put("value", amount(0)));
            return ok(reply).add(FixTags.JSON_PAYLOAD.mkTag(new JSONObject().put("is_cash_acct", false).put("keys", keys).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private BaseMessage currencies(BaseMessage reply) {
        java.util.Set<String> currencies = new java.util.TreeSet<>();
        for (StubWorld.Contract contract : m_world.contracts().values()) {
            currencies.add(contract.m_currency);
        }
        ok(reply).add(FixTags.CURRENCY.mkTag("USD"));
        return reply.add(FixTags.JSON_PAYLOAD.mkTag(new JSONArray(currencies).toString()));
    }

    private BaseMessage priceCapPreset(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        try {
            JSONObject json = new JSONObject(FixTags.JSON_PAYLOAD.get(request.idMap()));
            String key = account(connection, request) + "/" + json.optInt("conid") + "/" + json.optString("side");
            if ("save".equals(json.optString("action"))) {
                m_priceCapPresets.put(key, json.optJSONObject("values"));
                return ok(reply);
            }
            JSONObject preset = m_priceCapPresets.get(key);
            return ok(reply).add(FixTags.JSON_PAYLOAD.mkTag((preset != null ? new JSONObject().put("values", preset) : new JSONObject()).toString()));
        } catch (JSONException e) {
            return failed(reply, "Invalid price cap preset request.");
        }
    }

    /** The contract of the request's conidEx ("265598@SMART"), or null. */
    static StubWorld.Contract contract(StubWorld world, MessageProxy request) {
        String conidEx = FixTags.CONIDEX.get(request.idMap());
        if (conidEx == null) {
            return null;
        }
        try {
            return world.contract(Integer.parseInt(conidEx.split("@")[0]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String account(TradingServerStub.Connection connection, MessageProxy request) {
        String account = FixTags.ACCOUNT.get(request.idMap());
        return account != null ? account : connection.account();
    }

    private double position(String account, int conid) {
        StubWorld.Position position = m_world.positions(account).get(conid);
        return position != null ? position.m_size : 0;
    }

    private double cash(String account) {
        Double cash = m_world.cash(account);
        return cash != null ? cash : 0;
    }

    private BaseMessage rules(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        StubWorld.Contract contract = contract(m_world, request);
        if (contract == null) {
            return failed(reply, "No order rules for contract " + FixTags.CONIDEX.get(request.idMap()) + ".");
        }
        Character side = FixTags.SIDE.get(request.idMap());
        boolean buy = side == null || side == 'B';
        String account = account(connection, request);
        List<String> tifs = List.of("DAY", "GTC");
        try {
            JSONObject rules = new JSONObject()
                    .put("orderTypes", new JSONArray(List.of("LMT", "MKT", "STP")))
                    .put("tifs", new JSONArray(tifs))
                    .put("defaultOrderType", "LMT")
                    .put("defaultTif", "DAY")
                    .put("defaultSize", 100)
                    .put("sizeIncrement", 1)
                    .put("priceIncrement", 0.01)
                    .put("defaultPrice", buy ? contract.m_ask : contract.m_bid)
                    .put("position", position(account, contract.m_conid))
                    .put("BuyingPower", amount(cash(account)))
                    .put("AvailableFunds", amount(cash(account)))
                    .put("is_cash_acct", true)
                    .put("tradingCurrency", contract.m_currency)
                    .put("cashQtyOrderTypes", new JSONArray(List.of("LMT", "MKT")))
                    .put("fractionalOrderTypes", new JSONArray(List.of("LMT", "MKT")))
                    .put("quantityFractionalSize", 4);
            if ("STK".equals(contract.m_secType)) {
                // A stock may be ordered by amount, in whole units of its currency.
                rules.put("cashQtyIncrement", 1);
            }
            if (magnifier(contract) > 1) {
                rules.put("priceMagnifier", magnifier(contract));
            }
            String tifPreset = m_world.marketTifPresets().get(account);
            if (tifPreset != null) {
                // The account's presets: one that the contract doesn't take is named in an error, and not applied.
                // They are the account's preset set, named after it.
                rules.put("orderPresets", (tifs.contains(tifPreset) ? new JSONObject().put("mktTif", tifPreset)
                        : new JSONObject().put("errorMessage", "Your preset time in force " + tifPreset + " for market orders is not valid for "
                                + contract.m_symbol + ". The ticket uses DAY.")).put("presetsName", account + " presets"));
            }
            reply.add(FixTags.IS_OK.mkTag(true));
            reply.add(FixTags.CONIDEX.mkTag(FixTags.CONIDEX.get(request.idMap())));
            reply.add(FixTags.SIDE.mkTag(buy ? 'B' : 'S'));
            reply.add(FixTags.JSON_PAYLOAD.mkTag(rules.toString()));
            return reply;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The order of a submit or preview request as the world would hold it, or null. */
    private StubWorld.Order order(TradingServerStub.Connection connection, MessageProxy request, StubWorld.Contract contract) {
        Character side = FixTags.SIDE.get(request.idMap());
        Number size = FixTags.SIZE.get(request.idMap());
        String type = FixTags.ORDER_TYPE.get(request.idMap());
        Double limit = "MKT".equals(type) ? null : FixTags.LIMIT_PRICE.get(request.idMap());
        StubWorld.Order order = new StubWorld.Order(m_world.nextId(), account(connection, request), contract.m_conid,
                side != null ? side : 'B', size != null ? size.doubleValue() : 0, type, limit,
                FixTags.TIF.get(request.idMap()));
        Number cash = FixTags.CASH_QUANTITY.get(request.idMap());
        if (cash != null) {
            // An amount buys what it pays for at the order's price: parts of a share (4 decimals)
            // in an account that takes them, else whole shares.
            order.m_cashQuantity = cash.doubleValue();
            double shares = cash.doubleValue() * magnifier(contract) / price(order, contract);
            order.m_quantity = m_world.fractionalAccounts().contains(order.m_account)
                    ? Math.floor(shares * 10_000) / 10_000 : Math.floor(shares);
        }
        return order;
    }

    /** How many times the contract's prices are its trading currency's (a stock quoted in pence). */
    private static int magnifier(StubWorld.Contract contract) {
        return contract.m_conid == LONDON_CONID ? LONDON_PRICE_MAGNIFIER : 1;
    }

    /** The price the order would trade at: its limit, else the world's ask (buy) or bid (sell). */
    private static double price(StubWorld.Order order, StubWorld.Contract contract) {
        if (order.m_limitPrice != null) {
            return order.m_limitPrice;
        }
        return order.m_side == 'B' ? contract.m_ask : contract.m_bid;
    }

    private BaseMessage preview(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        StubWorld.Contract contract = contract(m_world, request);
        if (contract == null) {
            return failed(reply, "Unknown contract.");
        }
        StubWorld.Order order = order(connection, request, contract);
        double price = price(order, contract);
        double amount = order.m_quantity * price;
        double commission = StubWorld.commission(order.m_quantity);
        double signed = order.m_side == 'B' ? order.m_quantity : -order.m_quantity;
        double cash = cash(order.m_account);
        double position = position(order.m_account, contract.m_conid);
        double equity = cash + position * contract.m_last;
        double margin = Math.abs(position) * contract.m_last * 0.25;
        double marginAfter = Math.abs(position + signed) * contract.m_last * 0.25;
        try {
            JSONObject preview = new JSONObject()
                    .put("amount", amount(amount))
                    .put("commission", amount(commission))
                    .put("total", amount(order.m_side == 'B' ? amount + commission : amount - commission))
                    .put("equity", new JSONObject().put("current", amount(equity))
                            .put("change", amount(-commission)).put("after", amount(equity - commission)))
                    .put("initialMargin", new JSONObject().put("current", amount(margin))
                            .put("change", amount(marginAfter - margin)).put("after", amount(marginAfter)))
                    .put("maintenanceMargin", new JSONObject().put("current", amount(margin))
                            .put("change", amount(marginAfter - margin)).put("after", amount(marginAfter)))
                    .put("position", new JSONObject().put("current", number(position))
                            .put("change", number(signed)).put("after", number(position + signed)));
            reply.add(FixTags.IS_OK.mkTag(true));
            reply.add(FixTags.JSON_PAYLOAD.mkTag(preview.toString()));
            return reply;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private BaseMessage description(MessageProxy request, BaseMessage reply) {
        StubWorld.Contract contract = contract(m_world, request);
        if (contract == null) {
            return failed(reply, "Unknown contract.");
        }
        Number size = FixTags.SIZE.get(request.idMap());
        String text = describe(FixTags.SIDE.get(request.idMap()), size != null ? size.doubleValue() : 0, contract.m_symbol,
                FixTags.ORDER_TYPE.get(request.idMap()), FixTags.LIMIT_PRICE.get(request.idMap()), FixTags.TIF.get(request.idMap()));
        try {
            reply.add(FixTags.IS_OK.mkTag(true));
            reply.add(FixTags.JSON_PAYLOAD.mkTag(new JSONObject().put("orders", new JSONArray().put(new JSONObject().put("desc", text))).toString()));
            return reply;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private BaseMessage submit(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String answer = FixTags.MESSAGE_OPTIONS.get(request.idMap());
        if (answer != null) {
            StubWorld.Order asked = m_questions.remove(request.requestId());
            if (asked == null) {
                return failed(reply, "No order question is open.");
            }
            if (!"Yes".equals(answer)) {
                return failed(reply, "The order was not transmitted.");
            }
            return placed(reply, m_world.place(asked), null, request);
        }
        StubWorld.Contract contract = contract(m_world, request);
        if (contract == null) {
            return failed(reply, "Unknown contract.");
        }
        StubWorld.Order order = order(connection, request, contract);
        if (order.m_quantity <= 0) {
            return failed(reply, "The order quantity must be above 0.");
        }
        if (order.m_type == null || (!"MKT".equals(order.m_type) && order.m_limitPrice == null)) {
            return failed(reply, "The " + order.m_type + " order needs a price.");
        }
        if (order.m_side == 'B' && order.m_quantity * price(order, contract) / magnifier(contract) > cash(order.m_account)) {
            return failed(reply, "The order's amount exceeds the buying power of " + amount(cash(order.m_account)) + ".");
        }
        Long modifiedId = FixTags.ORDER_ID.get(request.idMap());
        if (modifiedId != null && modifiedId > 0) {
            StubWorld.Order working = m_world.orders().get(modifiedId);
            if (working != null && "Filled".equals(working.m_status) && placeAttached(request, working) > 0) {
                // the exit strategy of a filled order: its attached orders work now
                return placed(reply, working, null, request);
            }
            if (working == null || !working.working()) {
                return failed(reply, "Order " + modifiedId + " is not working.");
            }
            working.m_quantity = order.m_quantity;
            working.m_type = order.m_type;
            working.m_limitPrice = order.m_limitPrice;
            working.m_tif = order.m_tif;
            return placed(reply, m_world.place(working), null, request);
        }
        if (order.m_limitPrice != null
                && Math.abs(order.m_limitPrice - contract.m_last) > PRICE_QUESTION_DISTANCE * contract.m_last) {
            m_questions.put(request.requestId(), order);
            reply.add(FixTags.IS_OK.mkTag(true));
            reply.add(FixTags.ORDER_ID.mkTag(order.m_id));
            reply.add(FixTags.TEXT.mkTag("The limit price " + String.format(Locale.US, "%.2f", order.m_limitPrice)
                    + " is more than 10% away from the last price " + String.format(Locale.US, "%.2f", contract.m_last)
                    + ". Transmit the order?"));
            reply.add(FixTags.MESSAGE_OPTIONS.mkTag("Yes"));
            reply.add(FixTags.MESSAGE_OPTIONS.mkTag("No"));
            return reply;
        }
        String warning = order.m_quantity > LARGE_ORDER_SIZE
                ? "The order of " + number(order.m_quantity) + " shares is above " + LARGE_ORDER_SIZE + " shares." : null;
        StubWorld.Order placed = m_world.place(order);
        placeAttached(request, placed);
        return placed(reply, placed, warning, request);
    }

    /**
     * The attached orders that follow the order in the submit (each from its CONIDEX on, with a
     * PARENT_ORDER_ID): a profit taker (a limit, "PT") or a stop loss (a stop, "SL") of the order's
     * account, which work once the order filled.
     */
    private int placeAttached(MessageProxy request, StubWorld.Order parent) {
        int placed = 0;
        List<List<FixToken>> parts = FixParsingHelper.splitByMarkersToList(type -> type == FixTags.CONIDEX.fixId(), request.message(), false);
        for (List<FixToken> part : parts.subList(Math.min(1, parts.size()), parts.size())) {
            StringBuilder text = new StringBuilder();
            for (FixToken token : part) {
                text.append(token).append(FixParsingHelper.FIELD_SEP);
            }
            MessageProxy child = new MessageProxy(text.toString());
            Character side = FixTags.SIDE.get(child.idMap());
            Number size = FixTags.SIZE.get(child.idMap());
            String type = FixTags.ORDER_TYPE.get(child.idMap());
            if (FixTags.PARENT_ORDER_ID.get(child.idMap()) == null || side == null || type == null) {
                continue;
            }
            StubWorld.Order attached = new StubWorld.Order(m_world.nextId(), parent.m_account, parent.m_conid, side,
                    size != null ? size.doubleValue() : parent.m_quantity, type, FixTags.LIMIT_PRICE.get(child.idMap()), FixTags.TIF.get(child.idMap()));
            String stop = FixTags.STOP_PRICE.get(child.idMap());
            attached.m_stopPrice = stop != null ? Double.valueOf(stop) : null;
            attached.m_parentId = parent.m_id;
            attached.m_attachedType = "STP".equals(type) ? "SL" : "PT";
            m_world.place(attached);
            placed++;
        }
        return placed;
    }

    /**
     * The reply of a placed order: its id, the app's own id of it from the request, its status,
     * and the warning when there is one.
     */
    private static BaseMessage placed(BaseMessage reply, StubWorld.Order order, String warning, MessageProxy request) {
        reply.add(FixTags.IS_OK.mkTag(true));
        reply.add(FixTags.ORDER_ID.mkTag(order.m_id));
        if (FixTags.LOCAL_ORDER_ID.get(request.idMap()) != null) {
            reply.add(FixTags.LOCAL_ORDER_ID.mkTag(FixTags.LOCAL_ORDER_ID.get(request.idMap())));
        }
        reply.add(FixTags.ORDER_STATUS.mkTag(order.m_status));
        if (warning != null) {
            reply.add(FixTags.WARNING_MESSAGE.mkTag(LARGE_ORDER_WARNING));
            reply.add(FixTags.TEXT.mkTag(warning));
        }
        return reply;
    }

    /** A status subscription of a connection: the order, under the request id of its request. */
    private static final class StatusSubscription {
        final TradingServerStub.Connection m_connection;
        final String m_requestId;
        final long m_orderId;
        volatile String m_last;

        StatusSubscription(TradingServerStub.Connection connection, String requestId, long orderId) {
            m_connection = connection;
            m_requestId = requestId;
            m_orderId = orderId;
        }
    }

    /**
     * "os": the status of the order in ORDER_ID, then the status again each time it changes in
     * the world, under the same request id. A request without ORDER_ID ends the connection's
     * status subscriptions.
     */
    private BaseMessage status(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        Long orderId = FixTags.ORDER_ID.get(request.idMap());
        if (orderId == null) {
            m_statusSubscriptions.removeIf(s -> s.m_connection == connection);
            reply.add(FixTags.IS_OK.mkTag(true));
            return reply;
        }
        StubWorld.Order order = m_world.orders().get(orderId);
        if (order == null || !order.m_account.equals(connection.account())) {
            return failed(reply, "No order " + orderId + ".");
        }
        StatusSubscription subscription = new StatusSubscription(connection, request.requestId(), orderId);
        subscription.m_last = statusOf(order);
        m_statusSubscriptions.add(subscription);
        return addStatus(reply, order);
    }

    /** Pushes the status of each subscribed order whose status changed. */
    private void pushStatuses() {
        for (StatusSubscription subscription : m_statusSubscriptions) {
            StubWorld.Order order = m_world.orders().get(subscription.m_orderId);
            String status = statusOf(order);
            if (status.equals(subscription.m_last)) {
                continue;
            }
            subscription.m_last = status;
            BaseMessage update = new BaseMessage("os");
            update.add(FixTags.REQUEST_ID.mkTag(subscription.m_requestId));
            if (!subscription.m_connection.send(addStatus(update, order))) {
                m_statusSubscriptions.remove(subscription);
            }
        }
    }

    private static String statusOf(StubWorld.Order order) {
        return order.m_status + "/" + order.m_quantity + "/" + order.m_filled + "/" + order.m_limitPrice + "/" + order.m_type;
    }

    /** The order's status tags: what it is, how much of it filled and at what price. */
    private BaseMessage addStatus(BaseMessage reply, StubWorld.Order order) {
        StubWorld.Contract contract = m_world.contract(order.m_conid);
        reply.add(FixTags.IS_OK.mkTag(true));
        reply.add(FixTags.ORDER_ID.mkTag(order.m_id));
        reply.add(FixTags.ACCOUNT.mkTag(order.m_account));
        reply.add(FixTags.CONIDEX.mkTag(order.m_conid + "@" + contract.m_exchange));
        reply.add(FixTags.SEC_TYPE.mkTag(contract.m_secType));
        reply.add(FixTags.IS_EVENT_TRADING.mkTag(order.m_conid == MarketDataService.EVENT_CONID));
        reply.add(FixTags.CURRENCY.mkTag(contract.m_currency));
        reply.add(FixTags.SIDE.mkTag(order.m_side));
        reply.add(FixTags.SIZE.mkTag(order.m_quantity));
        reply.add(FixTags.TOTAL_SIZE.mkTag(order.m_quantity));
        reply.add(FixTags.ORDER_TYPE.mkTag(order.m_type));
        if (order.m_limitPrice != null) {
            reply.add(FixTags.LIMIT_PRICE_STR.mkTag(amount(order.m_limitPrice)));
        }
        reply.add(FixTags.TIF.mkTag(order.m_tif));
        reply.add(FixTags.OCA_GROUP_ID.mkTag(order.m_ocaGroup));
        reply.add(FixTags.ORDER_STATUS.mkTag(order.m_status));
        reply.add(FixTags.ORDER_STATUS_DESCRIPTION.mkTag(statusDescription(order)));
        reply.add(FixTags.CUM_FILL.mkTag(order.m_filled));
        reply.add(FixTags.SIZE_AND_FILLS.mkTag(number(order.m_filled) + "/" + number(order.m_quantity)));
        if (order.m_filled > 0) {
            reply.add(FixTags.AVERAGE_PRICE.mkTag(amount(order.m_avgPrice)));
        }
        reply.add(FixTags.ORDER_DESCRIPTION.mkTag(describe(order.m_side, order.m_quantity, null, order.m_type,
                order.m_limitPrice, order.m_tif)));
        reply.add(FixTags.ORDER_DESCRIPTION_WITH_CONTRACT.mkTag(describe(order.m_side, order.m_quantity, contract.m_symbol,
                order.m_type, order.m_limitPrice, order.m_tif)));
        return reply;
    }

    private static String statusDescription(StubWorld.Order order) {
        if ("Filled".equals(order.m_status)) {
            return "Your order was filled at " + amount(order.m_avgPrice) + ".";
        }
        return "Cancelled".equals(order.m_status) ? "Your order was cancelled." : "Your order is working.";
    }

    /** "BUY 10 AAPL LMT 185.00 DAY" (without the symbol when it is null). */
    private static String describe(Character side, double quantity, String symbol, String type, Double limit, String tif) {
        return (side != null && side == 'S' ? "SELL " : "BUY ") + number(quantity) + (symbol != null ? " " + symbol : "")
                + " " + type + (limit != null && !"MKT".equals(type) ? " " + amount(limit) : "") + " " + tif;
    }

    private static BaseMessage failed(BaseMessage reply, String text) {
        reply.add(FixTags.TEXT.mkTag(text));
        return reply;
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
