package stubs;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.connection.fix.FixUtils;

import chain.OptionChainDataRequest;

import contract.ContractMessage;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import mktdata.MktDataField;
import mktdata.UDataFlagMask;

/**
 * Stands in for the trading server's market data and contract details (part of
 * TradingServerStub). It adds a bond, an option on AAPL and a crypto to the world's contracts and
 * answers:
 * - "M" market-data request of a record (SERVER_ID, CONIDEX, MKT_DATA_FLAGS): the fields the flags
 *   name (the high and low since the start stand for the 52-week ones, the volume for the average), computed from the world's contract now (prices, sizes, high/low since the start,
 *   volume from the world's executions, change against the close, trading permissions of the
 *   user), keyed by the record's server id; later changes of the world are pushed to each
 *   subscription. Empty flags end the subscription; a request with SNAPSHOT_MKT_DATA gets the
 *   fields once, with SNAPSHOT_TIME, and no subscription;
 * - "CD" contract details of CONIDEX: symbol, description, company, listing exchange and chart
 *   periods, or a TEXT for an unknown contract;
 * - "TS" chart data of CONIDEX: a month of daily bars (at most MAX_BARS) that runs from the
 *   contract's close a month ago, swinging around the line to it, to the last price now, as one
 *   snapshot (CHART_SNAPSHOT).
 * - "S" contract search of SEARCH_TEXT: the world's contracts whose symbol starts with the text or
 *   whose description holds it (only the symbol with SEARCH_BY SYMBOL, only the description with
 *   NAME), each as a group of symbol, description, conidEx and sec type (SEARCH_RESULTS); an
 *   empty text gets a TEXT;
 * - "OC" performance chart of a position of SIZE in a stock (CONIDEX): its P&L at prices from 80%
 *   to 120% of the last, in 5% steps; other sec types get a TEXT.
 * - "DP" depth of CONIDEX for the book trader: a ladder of prices a cent apart from 9 cents over
 *   the ask down to 9 cents under the bid, bid sizes at and under the bid and ask sizes at and over
 *   the ask (100 at the best price, 100 more each cent away, plus the working limit orders there,
 *   whose ids come too, and on each side the one of them with attached orders, their parent), as
 *   JSON_PAYLOAD, pushed again on each change of the world until
 *   UNSUBSCRIBE.
 * The bond's market data carries its fixed data (BOND_FIXED_DATA, a JSON object) when asked, the
 * ASX-listed stock its ASX product data (ASX_PRODUCT_DATA).
 * demo1 has no permission to trade bonds: the bond comes with CAN_BE_TRADED false and its reason.
 * The bond's market data also names its report (BOND_REPORT), a page of the HTTP stand-in.
 * A stock's market data names its web sections: the calendar and fundamentals (REUTERS2_CD_SECTIONS)
 * and the fourth contract details' FUNDAMENTALS_MAIN and FUNDAMENTALS_COMPANY
 * (CONTRACT_DETAILS_SECTIONS_4); the event contract's says IS_EVENT_TRADING.
 */
public class MarketDataService {
    /** A bond, an AAPL option, a crypto, an ASX stock, a future and an event contract (conids of this stand-in only). */
    public static final int BOND_CONID = 500001;
    public static final int OPTION_CONID = 500002;
    public static final int CRYPTO_CONID = 500003;
    /** A stock listed on the ASX, whose market data carries its ASX product data. */
    public static final int ASX_CONID = 500004;
    /** A crude oil future, delivered physically: its orders carry PHYSICAL_DELIVERY. */
    public static final int DELIVERY_FUTURE_CONID = 500005;
    /** An event contract (IS_EVENT_TRADING): its orders go through the event trader's SSO page. */
    public static final int EVENT_CONID = 500006;

    /** The ASX stock's product data (ASX_PRODUCT_DATA): the items to show, label to value. */
    private static final String ASX_DATA = "{\"Product type\":\"Ordinary fully paid shares\",\"Sector\":\"Materials\","
            + "\"Issuer\":\"BHP Group Limited\",\"ISIN\":\"AU000000BHP4\"}";

    /** The bond's fixed data (BOND_FIXED_DATA): its terms and which features it has. */
    private static final String BOND_DATA = "{\"issuer\":\"IBM CORP\",\"coupon\":\"4.500\",\"maturity\":\"02/15/2029\","
            + "\"issueDate\":\"02/15/2019\",\"amountOutstanding\":\"1,500,000,000\",\"ratings\":\"A3 / A-\","
            + "\"nextOptionDate\":\"11/15/2028\",\"bondType\":\"Corporate\",\"debtClass\":\"Senior unsecured\","
            + "\"orgType\":\"Industrial\",\"callable\":true,\"putable\":false,\"convertible\":false,\"sinkable\":false}";

    /** Sec types each user may not trade, with the reason the server gives. */
    private static final Map<String, Map<String, String>> NO_PERMISSION = Map.of(
            "demo1", Map.of("BOND", "No trading permission for bonds in this account"));

    /** One record's market-data subscription on a connection. */
    private static final class Subscription {
        final TradingServerStub.Connection m_connection;
        final String m_serverId;
        final int m_conid;
        final UDataFlagMask m_flags;

        Subscription(TradingServerStub.Connection connection, String serverId, int conid, UDataFlagMask flags) {
            m_connection = connection;
            m_serverId = serverId;
            m_conid = conid;
            m_flags = flags;
        }
    }

    private final StubWorld m_world;
    private final Map<String, Subscription> m_subscriptions = new ConcurrentHashMap<>();
    private final Map<Integer, double[]> m_highLow = new ConcurrentHashMap<>();

    public MarketDataService(TradingServerStub server) {
        m_world = server.world();
        Map<Integer, StubWorld.Contract> contracts = m_world.contracts();
        contracts.put(BOND_CONID, new StubWorld.Contract(BOND_CONID, "IBM 4 1/2 02/15/29", "BOND", "SMART", "USD",
                "IBM CORP 4.5 02/15/29", 98.40, 98.60, 98.50, 98.20));
        contracts.put(OPTION_CONID, new StubWorld.Contract(OPTION_CONID, "AAPL Jan27 200 C", "OPT", "SMART", "USD",
                "AAPL JAN 2027 200 CALL", 12.10, 12.30, 12.20, 11.80));
        m_world.lastTradingDates().put(OPTION_CONID, "20270115");
        contracts.put(CRYPTO_CONID, new StubWorld.Contract(CRYPTO_CONID, "BTC", "CRYPTO", "PAXOS", "USD",
                "BITCOIN", 64950.0, 65050.0, 65000.0, 64000.0));
        contracts.put(ASX_CONID, new StubWorld.Contract(ASX_CONID, "BHP", "STK", "ASX", "AUD",
                "BHP GROUP LTD", 45.10, 45.14, 45.12, 44.80));
        contracts.put(DELIVERY_FUTURE_CONID, new StubWorld.Contract(DELIVERY_FUTURE_CONID, "CL", "FUT", "NYMEX", "USD",
                "CRUDE OIL MAR27", 70.10, 70.14, 70.12, 69.80));
        m_world.physicalDelivery().add(DELIVERY_FUTURE_CONID);
        contracts.put(EVENT_CONID, new StubWorld.Contract(EVENT_CONID, "FF", "OPT", "FORECASTX", "USD",
                "FED FUNDS ABOVE 4.25 DEC26", 0.41, 0.43, 0.42, 0.40));
        server.handle("M", this::marketData);
        server.handle("CD", this::contractDetails);
        server.handle("TS", this::timeSeries);
        server.handle(ContractMessage.TYPE, this::search);
        server.handle(OptionChainDataRequest.TYPE, this::performanceChart);
        server.handle("DP", this::depth);
        m_world.listen(this::pushAll);
    }

    private BaseMessage marketData(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String serverId = FixTags.SERVER_ID.get(request.idMap());
        UDataFlagMask flags = UDataFlagMask.decode(FixTags.MKT_DATA_FLAGS.get(request.idMap()));
        StubWorld.Contract contract = m_world.contract(conid(FixTags.CONIDEX.get(request.idMap())));
        if (serverId == null || flags.isEmpty()) {
            if (serverId != null) {
                m_subscriptions.remove(serverId);
            }
            return null;
        }
        if (contract == null && "NetLiquidation2Raw".equals(FixTags.CONIDEX.get(request.idMap())) && connection.account() != null
                && m_world.cash(connection.account()) != null) {
            // the account value's pseudo contract: the user's account and its net liquidation
            double netLiq = m_world.cash(connection.account());
            for (StubWorld.Position position : m_world.positions(connection.account()).values()) {
                netLiq += m_world.marketValue(position);
            }
            reply.add(FixTags.SERVER_ID.mkTag(serverId));
            reply.add(FixTags.ACCOUNT.mkTag(connection.account()));
            reply.add(FixTags.LAST_PRICE.mkTag(price(netLiq)));
            return reply;
        }
        if (contract == null) {
            reply.add(FixTags.SERVER_ID.mkTag(serverId));
            reply.add(FixTags.TEXT.mkTag("No market data for " + FixTags.CONIDEX.get(request.idMap())));
            return reply;
        }
        Subscription subscription = new Subscription(connection, serverId, contract.m_conid, flags);
        if (FixTags.SNAPSHOT_MKT_DATA.get(request.idMap()) != null) {
            reply.add(FixTags.SNAPSHOT_TIME.mkTag(String.valueOf(System.currentTimeMillis())));
            return fields(subscription, reply);
        }
        m_subscriptions.put(serverId, subscription);
        return fields(subscription, reply);
    }

    /** Depth subscriptions by request id: the connection and the conid. */
    private final Map<String, Object[]> m_depths = new ConcurrentHashMap<>();

    private BaseMessage depth(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        if (FixTags.UNSUBSCRIBE.isTrue(request.idMap())) {
            m_depths.remove(request.requestId());
            return null;
        }
        StubWorld.Contract contract = m_world.contract(conid(FixTags.CONIDEX.get(request.idMap())));
        if (contract == null) {
            reply.add(FixTags.TEXT.mkTag("No depth for " + FixTags.CONIDEX.get(request.idMap())));
            return reply;
        }
        m_depths.put(request.requestId(), new Object[] {connection, contract.m_conid});
        reply.add(FixTags.IS_OK.mkTag(true));
        reply.add(FixTags.JSON_PAYLOAD.mkTag(ladder(contract)));
        return reply;
    }

    /** The depth ladder of the contract now (see the class comment). */
    private String ladder(StubWorld.Contract c) {
        long bid = Math.round(c.m_bid * 100);
        long ask = Math.round(c.m_ask * 100);
        StringBuilder json = new StringBuilder("[");
        for (long cents = ask + 9; cents >= bid - 9; cents--) {
            StringBuilder bidOrders = new StringBuilder();
            StringBuilder askOrders = new StringBuilder();
            double bidSize = cents <= bid ? 100 * (1 + bid - cents) : 0;
            double askSize = cents >= ask ? 100 * (1 + cents - ask) : 0;
            long bidParent = -1;
            long askParent = -1;
            for (StubWorld.Order order : m_world.orders().values()) {
                if (order.working() && order.m_conid == c.m_conid && order.m_limitPrice != null
                        && Math.round(order.m_limitPrice * 100) == cents) {
                    StringBuilder ids = order.m_side == 'B' ? bidOrders : askOrders;
                    ids.append(ids.length() == 0 ? "" : ",").append('"').append(order.m_id).append('"');
                    if (m_world.orders().values().stream().anyMatch(o -> Long.valueOf(order.m_id).equals(o.m_parentId))) {
                        if (order.m_side == 'B') {
                            bidParent = order.m_id;
                        } else {
                            askParent = order.m_id;
                        }
                    }
                    if (order.m_side == 'B') {
                        bidSize += order.m_quantity - order.m_filled;
                    } else {
                        askSize += order.m_quantity - order.m_filled;
                    }
                }
            }
            json.append(json.length() == 1 ? "" : ",").append("{\"p\":\"").append(price(cents / 100.0))
                    .append("\",\"b\":\"").append(bidSize > 0 ? String.valueOf((long) bidSize) : "")
                    .append("\",\"a\":\"").append(askSize > 0 ? String.valueOf((long) askSize) : "")
                    .append("\",\"bo\":[").append(bidOrders).append("],\"ao\":[").append(askOrders).append("],\"bp\":").append(bidParent)
                    .append(",\"ap\":").append(askParent).append('}');
        }
        return json.append(']').toString();
    }

    /** Pushes the market data of every subscription; a closed connection's are dropped. */
    private void pushAll() {
        for (Map.Entry<String, Object[]> e : m_depths.entrySet()) {
            BaseMessage msg = new BaseMessage("DP");
            msg.add(FixTags.REQUEST_ID.mkTag(e.getKey()));
            msg.add(FixTags.IS_OK.mkTag(true));
            msg.add(FixTags.JSON_PAYLOAD.mkTag(ladder(m_world.contract((Integer) e.getValue()[1]))));
            if (!((TradingServerStub.Connection) e.getValue()[0]).send(msg)) {
                m_depths.remove(e.getKey());
            }
        }
        for (Subscription subscription : m_subscriptions.values()) {
            if (!subscription.m_connection.send(fields(subscription, new BaseMessage("M")))) {
                m_subscriptions.remove(subscription.m_serverId);
            }
        }
    }

    /** The fields the subscription's flags name, from the world's contract now. */
    private BaseMessage fields(Subscription subscription, BaseMessage msg) {
        StubWorld.Contract c = m_world.contract(subscription.m_conid);
        UDataFlagMask flags = subscription.m_flags;
        double[] highLow = m_highLow.computeIfAbsent(c.m_conid, k -> new double[] {c.m_last, c.m_last});
        highLow[0] = Math.max(highLow[0], c.m_last);
        highLow[1] = Math.min(highLow[1], c.m_last);
        msg.add(FixTags.SERVER_ID.mkTag(subscription.m_serverId));
        add(msg, flags, MktDataField.SYMBOL, FixTags.SYMBOL, c.m_symbol);
        add(msg, flags, MktDataField.SEC_TYPE, FixTags.SEC_TYPE, c.m_secType);
        ImpactService.tradeEligible(msg, flags, c);
        add(msg, flags, MktDataField.COMPANY_NAME, FixTags.COMPANY_NAME, c.m_description);
        add(msg, flags, MktDataField.CONTRACT_DESCRIPTION_1, FixTags.CONTRACT_DESCRIPTION_1, c.m_symbol);
        add(msg, flags, MktDataField.LISTING_EXCHANGE, FixTags.LISTING_EXCHANGE, c.m_exchange);
        add(msg, flags, MktDataField.CURRENCY, FixTags.CURRENCY, c.m_currency);
        add(msg, flags, MktDataField.LAST_PRICE, FixTags.LAST_PRICE, price(c.m_last));
        add(msg, flags, MktDataField.BID_PRICE, FixTags.BID_PRICE, price(c.m_bid));
        add(msg, flags, MktDataField.ASK_PRICE, FixTags.ASK_PRICE, price(c.m_ask));
        add(msg, flags, MktDataField.BID_SIZE, FixTags.BID_SIZE, "100");
        add(msg, flags, MktDataField.ASK_SIZE, FixTags.ASK_SIZE, "100");
        add(msg, flags, MktDataField.HIGH, FixTags.HIGH, price(highLow[0]));
        add(msg, flags, MktDataField.LOW, FixTags.LOW, price(highLow[1]));
        add(msg, flags, MktDataField.CLOSE, FixTags.CLOSE, price(c.m_close));
        add(msg, flags, MktDataField.VOLUME, FixTags.VOLUME, String.valueOf((long) volume(c.m_conid)));
        add(msg, flags, MktDataField.AVG_DAILY_VOLUME, FixTags.AVG_DAILY_VOL, String.valueOf((long) volume(c.m_conid)));
        add(msg, flags, MktDataField.LAST_SIZE, FixTags.LAST_SIZE, "100");
        add(msg, flags, MktDataField.HIGH_52_WEEK, FixTags.HIGH_52_WEEK, price(highLow[0]));
        add(msg, flags, MktDataField.LOW_52_WEEK, FixTags.LOW_52_WEEK, price(highLow[1]));
        double change = c.m_last - c.m_close;
        add(msg, flags, MktDataField.CHANGE_PRICE, FixTags.CHANGE_PRICE, (change >= 0 ? "+" : "") + price(change));
        add(msg, flags, MktDataField.CHANGE_PERCENT, FixTags.CHANGE_PERCENT,
                String.format(Locale.US, "%+.2f%%", 100 * change / c.m_close));
        if (c.m_conid == BOND_CONID) {
            add(msg, flags, MktDataField.BOND_FIXED_DATA, FixTags.BOND_FIXED_DATA, BOND_DATA);
        }
        if (c.m_conid == OPTION_CONID && flags.isSet(MktDataField.ULTIMATE_UNDERLYING_CONID)) {
            // the option's underlying is the world's AAPL
            msg.add(FixTags.ULTIMATE_UNDERLYING_CONID.mkTag(265598));
        }
        if ("CRYPTO".equals(c.m_secType)) {
            // the crypto is offered through its exchange, which the app clarifies
            add(msg, flags, MktDataField.CONTRACT_CLARIFICATION_TYPE, FixTags.CONTRACT_CLARIFICATION_TYPE, "CRYPTO_" + c.m_exchange);
        }
        if ("ASX".equals(c.m_exchange)) {
            add(msg, flags, MktDataField.ASX_PRODUCT_DATA, FixTags.ASX_PRODUCT_DATA, ASX_DATA);
        }
        if ("STK".equals(c.m_secType)) {
            // a stock's contract details offer the calendar web app section
            add(msg, flags, MktDataField.REUTERS2_CD_SECTIONS, FixTags.REUTERS2_CD_SECTIONS, "CALENDAR,FUNDAMENTALS");
            // and the fourth contract details its key figures (quote tab) and company (company tab) web sections
            add(msg, flags, MktDataField.CONTRACT_DETAILS_SECTIONS_4, FixTags.CONTRACT_DETAILS_SECTIONS_4,
                    "FUNDAMENTALS_MAIN" + FixUtils.GRP_SEP + "FUNDAMENTALS_COMPANY");
        }
        if (flags.isSet(MktDataField.IS_EVENT_TRADING)) {
            msg.add(FixTags.IS_EVENT_TRADING.mkTag(c.m_conid == EVENT_CONID));
        }
        add(msg, flags, MktDataField.MARKET_DATA_AVAILABILITY, FixTags.MARKET_DATA_AVAILABILITY, "R");
        // the user's position in the contract, from the world (0 when none)
        String paper = subscription.m_connection.account();
        StubWorld.Position held = paper == null ? null : m_world.positions(paper).get(c.m_conid);
        add(msg, flags, MktDataField.POSITION, FixTags.POSITION, held == null ? "0" : String.valueOf((long) held.m_size));
        if (flags.isSet(MktDataField.EXIT_STRATEGY_TOOL_AVAILABILITY)) {
            // the exit strategy tool works for stocks and options
            msg.add(FixTags.EXIT_STRATEGY_TOOL_AVAILABILITY.mkTag("STK".equals(c.m_secType) || "OPT".equals(c.m_secType)));
        }
        if (flags.isSet(MktDataField.ALLOW_RECURRING_INV)) {
            // stocks can be bought by a recurring investment, in the accounts that may have one
            msg.add(FixTags.ALLOW_RECURRING_INV.mkTag("STK".equals(c.m_secType) && m_world.recurringEligible().contains(paper)));
        }
        String account = subscription.m_connection.userName();
        String reason = account == null ? null : NO_PERMISSION.getOrDefault(account, Map.of()).get(c.m_secType);
        if (flags.isSet(MktDataField.CAN_BE_TRADED)) {
            msg.add(FixTags.CAN_BE_TRADED.mkTag(reason == null));
        }
        if (flags.isSet(MktDataField.HAS_TRADING_PERMISSION)) {
            msg.add(FixTags.HAS_TRADING_PERMISSION.mkTag(reason == null ? 1 : 0));
        }
        add(msg, flags, MktDataField.TRADING_INELIGIBILITY_REASONS, FixTags.TRADING_INELIGIBILITY_REASONS,
                reason == null ? "" : reason);
        add(msg, flags, MktDataField.QUOTE_INFO_AND_PERMISSIONS, FixTags.QUOTE_INFO_AND_PERMISSIONS,
                reason == null ? "RT_QUOTES;TRADING_PERMITTED" : "RT_QUOTES;NO_TRADING_PERMISSION");
        if (c.m_conid == BOND_CONID && HttpServerStub.configuredUrl() != null) {
            // the bond's report, a page of the HTTP stand-in
            add(msg, flags, MktDataField.BOND_REPORT, FixTags.BOND_REPORT, HttpServerStub.configuredUrl() + "/link/android/bond_report?conid=" + c.m_conid);
        }
        return msg;
    }

    private static void add(BaseMessage msg, UDataFlagMask flags, int field, FixTags.StringTagDescription tag, String value) {
        if (flags.isSet(field)) {
            msg.add(tag.mkTag(value));
        }
    }

    /** Shares traded in the contract: the sum of the world's executions. */
    private double volume(int conid) {
        double volume = 0;
        for (StubWorld.Execution execution : m_world.executions()) {
            if (execution.m_conid == conid) {
                volume += execution.m_quantity;
            }
        }
        return volume;
    }

    private BaseMessage contractDetails(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String conidEx = FixTags.CONIDEX.get(request.idMap());
        StubWorld.Contract c = m_world.contract(conid(conidEx));
        if (c == null) {
            reply.add(FixTags.TEXT.mkTag("Unknown contract " + conidEx));
            return reply;
        }
        reply.add(FixTags.SYMBOL.mkTag(c.m_symbol));
        reply.add(FixTags.CONTRACT_DESCRIPTION_1.mkTag(c.m_symbol));
        reply.add(FixTags.COMPANY_NAME.mkTag(c.m_description));
        reply.add(FixTags.LISTING_EXCHANGE.mkTag(c.m_exchange));
        reply.add(FixTags.AVAILABLE_CHART_PERIODS.mkTag("1d;1w;1m"));
        return reply;
    }

    /** The conid of a conidEx ("265598@SMART" or "265598"), or 0. */
    static int conid(String conidEx) {
        if (conidEx == null) {
            return 0;
        }
        int at = conidEx.indexOf('@');
        try {
            return Integer.parseInt(at < 0 ? conidEx : conidEx.substring(0, at));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String price(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Trading days in a month: the bars of the chart. */
    private static final int MONTH_BARS = 22;

    private BaseMessage timeSeries(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        StubWorld.Contract c = m_world.contract(conid(FixTags.CONIDEX.get(request.idMap())));
        if (c == null) {
            reply.add(FixTags.TEXT.mkTag("No chart for " + FixTags.CONIDEX.get(request.idMap())));
            return reply;
        }
        Integer maxBars = FixTags.MAX_BARS.get(request.idMap());
        int bars = maxBars == null || maxBars <= 0 ? MONTH_BARS : Math.min(maxBars, MONTH_BARS);
        StringBuilder data = new StringBuilder();
        double open = c.m_close;
        for (int i = 1; i <= bars; i++) {
            // From the close to the last price, swinging by up to 2% around the straight line.
            double line = c.m_close + (c.m_last - c.m_close) * i / bars;
            double close = i == bars ? c.m_last : line * (1 + 0.02 * Math.sin(i * 1.3));
            double high = Math.max(open, close) * 1.005;
            double low = Math.min(open, close) * 0.995;
            if (data.length() > 0) {
                data.append(FixUtils.GRP_SEP);
            }
            data.append(price(open)).append(FixUtils.FLD_SEP).append(price(high)).append(FixUtils.FLD_SEP)
                    .append(price(low)).append(FixUtils.FLD_SEP).append(price(close));
            open = close;
        }
        reply.add(FixTags.TIME_SERIES_DATA.mkTag(data.toString()));
        reply.add(FixTags.CHART_SNAPSHOT.mkTag(true));
        return reply;
    }

    private BaseMessage performanceChart(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        StubWorld.Contract c = m_world.contract(conid(FixTags.CONIDEX.get(request.idMap())));
        if (c == null || !"STK".equals(c.m_secType)) {
            reply.add(FixTags.TEXT.mkTag("No performance chart for " + FixTags.CONIDEX.get(request.idMap())));
            return reply;
        }
        Number size = FixTags.SIZE.get(request.idMap());
        int quantity = size != null ? size.intValue() : 1;
        StringBuilder data = new StringBuilder();
        for (int step = -4; step <= 4; step++) {
            double price = c.m_last * (1 + 0.05 * step);
            if (data.length() > 0) {
                data.append(FixUtils.GRP_SEP);
            }
            data.append(price(price)).append(FixUtils.FLD_SEP).append(price(quantity * (price - c.m_last)));
        }
        reply.add(FixTags.PERFORMANCE_CHART_DATA.mkTag(data.toString()));
        reply.add(FixTags.PERFORMANCE_CHART_LABEL.mkTag(c.m_symbol + " x " + quantity));
        return reply;
    }

    private BaseMessage search(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String text = FixTags.SEARCH_TEXT.get(request.idMap());
        if (text == null || text.trim().isEmpty()) {
            reply.add(FixTags.TEXT.mkTag("Nothing to search for"));
            return reply;
        }
        String upper = text.trim().toUpperCase(Locale.US);
        String by = FixTags.SEARCH_BY.get(request.idMap());
        StringBuilder data = new StringBuilder();
        for (StubWorld.Contract c : new java.util.TreeMap<>(m_world.contracts()).values()) {
            boolean bySymbol = !"NAME".equals(by) && c.m_symbol.toUpperCase(Locale.US).startsWith(upper);
            boolean byName = !"SYMBOL".equals(by) && c.m_description.toUpperCase(Locale.US).contains(upper);
            if (!bySymbol && !byName) {
                continue;
            }
            if (data.length() > 0) {
                data.append(FixUtils.GRP_SEP);
            }
            data.append(c.m_symbol).append(FixUtils.FLD_SEP).append(c.m_description).append(FixUtils.FLD_SEP)
                    .append(c.m_conid).append('@').append(c.m_exchange).append(FixUtils.FLD_SEP).append(c.m_secType);
        }
        reply.add(FixTags.SEARCH_RESULTS.mkTag(data.toString()));
        return reply;
    }
}
