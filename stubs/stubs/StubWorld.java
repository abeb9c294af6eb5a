package stubs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The small world of the trading server stand-in (TradingServerStub), shared by its services:
 * the paper accounts' cash, a few contracts with prices, the orders the app sends, the executions
 * of filled orders and the positions they make. A change calls the listeners, so that services can
 * push updates to their subscribers.
 */
public class StubWorld {
    /** A contract of the world with the prices that the world sets. */
    public static class Contract {
        public final int m_conid;
        public final String m_symbol;
        public final String m_secType;
        public final String m_exchange;
        public final String m_currency;
        public final String m_description;
        public volatile double m_bid;
        public volatile double m_ask;
        public volatile double m_last;
        public volatile double m_close;

        Contract(int conid, String symbol, String secType, String exchange, String currency, String description,
                 double bid, double ask, double last, double close) {
            m_conid = conid;
            m_symbol = symbol;
            m_secType = secType;
            m_exchange = exchange;
            m_currency = currency;
            m_description = description;
            m_bid = bid;
            m_ask = ask;
            m_last = last;
            m_close = close;
        }
    }

    /** An order of an account: working ("Submitted"), "Filled" or "Cancelled". */
    public static class Order {
        public final long m_id;
        public final String m_account;
        public final int m_conid;
        public final char m_side;
        public volatile double m_quantity;
        public volatile String m_type;
        public volatile Double m_limitPrice;
        public volatile String m_tif;
        public volatile String m_status = "Submitted";
        public volatile double m_filled;
        public volatile double m_avgPrice;
        public final long m_time = System.currentTimeMillis();

        public Order(long id, String account, int conid, char side, double quantity, String type, Double limitPrice, String tif) {
            m_id = id;
            m_account = account;
            m_conid = conid;
            m_side = side;
            m_quantity = quantity;
            m_type = type;
            m_limitPrice = limitPrice;
            m_tif = tif;
        }

        public boolean working() {
            return "Submitted".equals(m_status);
        }
        /** The OCA group the order belongs to (orders sharing it cancel each other), or null. */
        public volatile String m_ocaGroup;
        /** The amount the order was given in (its quantity is what the amount buys), or null. */
        public volatile Double m_cashQuantity;
        /** A stop order's stop price: it trades at the market once the last price reaches it; else null. */
        public volatile Double m_stopPrice;
        /** An attached order's parent ("PT" profit taker or "SL" stop loss): it works once the parent filled. */
        public volatile Long m_parentId;
        public volatile String m_attachedType;
    }

    /** A fill of an order. */
    public static class Execution {
        public final String m_execId;
        public final long m_orderId;
        public final String m_account;
        public final int m_conid;
        public final char m_side;
        public final double m_quantity;
        public final double m_price;
        public final double m_commission;
        public final long m_time;

        Execution(String execId, long orderId, String account, int conid, char side, double quantity, double price,
                  double commission, long time) {
            m_execId = execId;
            m_orderId = orderId;
            m_account = account;
            m_conid = conid;
            m_side = side;
            m_quantity = quantity;
            m_price = price;
            m_commission = commission;
            m_time = time;
        }

        /** What the fill costs (a buy, negative) or brings (a sell), net of commission, in cents as a server rounds money. */
        public double netAmount() {
            double value = m_quantity * m_price;
            return Math.round((m_side == 'B' ? -value - m_commission : value - m_commission) * 100) / 100.0;
        }
    }

    /** A position of an account in a contract: signed size and average cost. */
    public static class Position {
        public final String m_account;
        public final int m_conid;
        public volatile double m_size;
        public volatile double m_avgCost;
        public volatile double m_realizedPnl;

        Position(String account, int conid) {
            m_account = account;
            m_conid = conid;
        }
    }

    /** Commission of a fill: 0.005 per share, 1.00 at the least. */
    public static double commission(double quantity) {
        return Math.max(1.0, 0.005 * quantity);
    }

    private final Map<Integer, Contract> m_contracts = new ConcurrentHashMap<>();
    private final Map<Long, Order> m_orders = new ConcurrentHashMap<>();
    private final List<Execution> m_executions = new CopyOnWriteArrayList<>();
    private final Map<String, Position> m_positions = new ConcurrentHashMap<>();
    private final List<Runnable> m_listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong m_nextId = new AtomicLong(1000);
    private Map<String, Double> m_cash;

    /** Fills the world with its contracts; the cash of the paper accounts is the server's. */
    void start(Map<String, Double> cash) {
        m_cash = cash;
        add(new Contract(265598, "AAPL", "STK", "NASDAQ", "USD", "APPLE INC", 189.95, 190.05, 190.00, 188.50));
        add(new Contract(272093, "MSFT", "STK", "NASDAQ", "USD", "MICROSOFT CORP", 409.90, 410.10, 410.00, 405.00));
        add(new Contract(76792991, "TSLA", "STK", "NASDAQ", "USD", "TESLA INC", 244.80, 245.20, 245.00, 250.00));
    }

    private void add(Contract contract) {
        m_contracts.put(contract.m_conid, contract);
    }

    public Map<Integer, Contract> contracts() {
        return m_contracts;
    }

    public Contract contract(int conid) {
        return m_contracts.get(conid);
    }

    public Map<Long, Order> orders() {
        return m_orders;
    }

    public List<Execution> executions() {
        return m_executions;
    }

    /** The positions of the account, by conid. */
    public Map<Integer, Position> positions(String account) {
        Map<Integer, Position> out = new ConcurrentHashMap<>();
        for (Position position : m_positions.values()) {
            if (position.m_account.equals(account) && position.m_size != 0) {
                out.put(position.m_conid, position);
            }
        }
        return out;
    }

    public Double cash(String account) {
        return m_cash.get(account);
    }

    public long nextId() {
        return m_nextId.incrementAndGet();
    }

    /** Runs the listener after each change of the world. */
    public void listen(Runnable listener) {
        m_listeners.add(listener);
    }

    public void changed() {
        for (Runnable listener : m_listeners) {
            listener.run();
        }
    }

    /** Places the order; a marketable one fills at once at the world's price. */
    public Order place(Order order) {
        m_orders.put(order.m_id, order);
        tryFill(order);
        changed();
        return order;
    }

    /** Ends a working order; false if it is not working. */
    public boolean cancel(long orderId) {
        Order order = m_orders.get(orderId);
        if (order == null || !order.working()) {
            return false;
        }
        order.m_status = "Cancelled";
        changed();
        return true;
    }

    /** Moves the contract's prices (bid and ask around the last) and fills what is marketable then. */
    public void setPrice(int conid, double last) {
        Contract contract = m_contracts.get(conid);
        contract.m_last = last;
        contract.m_bid = last - 0.05;
        contract.m_ask = last + 0.05;
        for (Order order : m_orders.values()) {
            if (order.m_conid == conid) {
                tryFill(order);
            }
        }
        changed();
    }

    /** Fills the working order when the world's price meets it: a buy at the ask, a sell at the bid. */
    private void tryFill(Order order) {
        Contract contract = m_contracts.get(order.m_conid);
        if (!order.working() || contract == null) {
            return;
        }
        boolean buy = order.m_side == 'B';
        Order parent = order.m_parentId != null ? m_orders.get(order.m_parentId) : null;
        if ((parent != null && !"Filled".equals(parent.m_status))
                || (order.m_stopPrice != null && (buy ? contract.m_last < order.m_stopPrice : contract.m_last > order.m_stopPrice))) {
            return;
        }
        double price = buy ? contract.m_ask : contract.m_bid;
        boolean marketable = order.m_limitPrice == null
                || (buy ? order.m_limitPrice >= price : order.m_limitPrice <= price);
        if (!marketable) {
            return;
        }
        double quantity = order.m_quantity - order.m_filled;
        double commission = commission(quantity);
        m_executions.add(new Execution("E" + nextId(), order.m_id, order.m_account, order.m_conid, order.m_side,
                quantity, price, commission, System.currentTimeMillis()));
        order.m_avgPrice = price;
        order.m_filled = order.m_quantity;
        order.m_status = "Filled";
        // the other attached order of the same parent ends with this fill
        for (Order other : m_orders.values()) {
            if (order.m_parentId != null && order.m_parentId.equals(other.m_parentId) && other.working()) {
                other.m_status = "Cancelled";
            }
        }
        Position position = m_positions.computeIfAbsent(order.m_account + "/" + order.m_conid,
                k -> new Position(order.m_account, order.m_conid));
        double signed = buy ? quantity : -quantity;
        if (position.m_size == 0 || Math.signum(position.m_size) == Math.signum(signed)) {
            position.m_avgCost = (position.m_avgCost * Math.abs(position.m_size) + price * quantity)
                    / (Math.abs(position.m_size) + quantity);
        } else {
            double closed = Math.min(Math.abs(position.m_size), quantity);
            position.m_realizedPnl += closed * (price - position.m_avgCost) * Math.signum(position.m_size);
            if (quantity > Math.abs(position.m_size)) {
                position.m_avgCost = price;
            }
        }
        position.m_size += signed;
        m_cash.merge(order.m_account, -signed * price - commission, Double::sum);
    }

    /** Adds a past fill of the account (one not from an order placed here), with its commission. */
    public Execution addExecution(String account, int conid, char side, double quantity, double price, long time) {
        Execution execution = new Execution("E" + nextId(), nextId(), account, conid, side, quantity, price,
                commission(quantity), time);
        m_executions.add(execution);
        return execution;
    }

    /** Sizes of the positions held since the prior close, by account/conid. */
    private final Map<String, Double> m_startOfDaySizes = new ConcurrentHashMap<>();

    /**
     * Gives the account a position held since the prior close (bought before the world started,
     * so the cash stays as it is).
     */
    public void seedPosition(String account, int conid, double size, double avgCost) {
        Position position = m_positions.computeIfAbsent(account + "/" + conid, k -> new Position(account, conid));
        position.m_size = size;
        position.m_avgCost = avgCost;
        m_startOfDaySizes.put(account + "/" + conid, size);
        changed();
    }

    /** The positions of the account with those closed today (size 0), by conid. */
    public Map<Integer, Position> positionsWithClosed(String account) {
        Map<Integer, Position> out = new ConcurrentHashMap<>();
        for (Position position : m_positions.values()) {
            if (position.m_account.equals(account)) {
                out.put(position.m_conid, position);
            }
        }
        return out;
    }

    /** Market value of the position at the last price. */
    public double marketValue(Position position) {
        return position.m_size * m_contracts.get(position.m_conid).m_last;
    }

    /** Unrealized P&L: the market value less the cost of the position. */
    public double unrealizedPnl(Position position) {
        return position.m_size * (m_contracts.get(position.m_conid).m_last - position.m_avgCost);
    }

    /**
     * Daily P&L: the size held since the prior close from the close to the last price, and each
     * of today's fills from its price to the last price.
     */
    public double dailyPnl(Position position) {
        Contract contract = m_contracts.get(position.m_conid);
        double pnl = m_startOfDaySizes.getOrDefault(position.m_account + "/" + position.m_conid, 0.0)
                * (contract.m_last - contract.m_close);
        for (Execution execution : m_executions) {
            if (execution.m_account.equals(position.m_account) && execution.m_conid == position.m_conid) {
                double signed = execution.m_side == 'B' ? execution.m_quantity : -execution.m_quantity;
                pnl += signed * (contract.m_last - execution.m_price);
            }
        }
        return pnl;
    }

    /** The DH keys of the users' OAuth sign-ins (OauthServiceStub), in hex, by user name. */
    private final Map<String, String> m_dhKeys = new ConcurrentHashMap<>();

    /** Keeps the key a user's OAuth (DH) sign-in agreed; the next login of the user may prove it. */
    public void dhKey(String userName, String keyHex) {
        m_dhKeys.put(userName, keyHex);
    }

    /** The key of the user's last OAuth (DH) sign-in, or null. */
    public String dhKey(String userName) {
        return m_dhKeys.get(userName);
    }

    /** The base URL of the OAuth (DH) sign-in service of this world, or null (the misc URL ibroker_auth_endpoint). */
    private volatile String m_authEndPoint;

    public void authEndPoint(String url) {
        m_authEndPoint = url;
    }

    public String authEndPoint() {
        return m_authEndPoint;
    }

    /** The features each user's session may use (the login reply's codes), by user name. */
    private final Map<String, String> m_allowedFeatures = new ConcurrentHashMap<>();

    /** Sets the comma-separated feature codes that the user's next login gets. */
    public void allowedFeatures(String userName, String codes) {
        m_allowedFeatures.put(userName, codes);
    }

    /** The user's feature codes, or null for none. */
    public String allowedFeatures(String userName) {
        return m_allowedFeatures.get(userName);
    }

    /** A recurring investment plan of an account: it buys the contract at each run (its trades). */
    public static class RecurringPlan {
        public final int m_id;
        public final String m_account;
        public final int m_conid;
        public final String m_frequency;
        /** The executions of its runs. */
        public final java.util.Set<String> m_execIds = ConcurrentHashMap.newKeySet();

        RecurringPlan(int id, String account, int conid, String frequency) {
            m_id = id;
            m_account = account;
            m_conid = conid;
            m_frequency = frequency;
        }
    }

    private final Map<Integer, RecurringPlan> m_recurringPlans = new ConcurrentHashMap<>();

    /** Starts a recurring investment plan of the account in the contract. */
    public RecurringPlan addRecurringPlan(String account, int conid, String frequency) {
        RecurringPlan plan = new RecurringPlan((int) nextId(), account, conid, frequency);
        m_recurringPlans.put(plan.m_id, plan);
        return plan;
    }

    public java.util.Collection<RecurringPlan> recurringPlans() {
        return m_recurringPlans.values();
    }

    /** A past run of the plan: it bought the quantity at the price then. */
    public Execution runRecurringPlan(RecurringPlan plan, double quantity, double price, long time) {
        Execution execution = addExecution(plan.m_account, plan.m_conid, 'B', quantity, price, time);
        plan.m_execIds.add(execution.m_execId);
        return execution;
    }

    private final java.util.Set<String> m_recurringEligible = ConcurrentHashMap.newKeySet();

    /** The accounts that may have recurring investment plans (none unless a test adds one). */
    public java.util.Set<String> recurringEligible() {
        return m_recurringEligible;
    }

    /** The plan whose run made the execution, or null. */
    public RecurringPlan recurringPlanOf(String execId) {
        for (RecurringPlan plan : m_recurringPlans.values()) {
            if (plan.m_execIds.contains(execId)) {
                return plan;
            }
        }
        return null;
    }

    /** The app's telemetry events (their JSON text), in the order they came. */
    private final List<String> m_telemetry = new CopyOnWriteArrayList<>();

    public void telemetry(String event) {
        m_telemetry.add(event);
    }

    public List<String> telemetry() {
        return m_telemetry;
    }

    /** The type of each OCA group ("CancelOnFillWBlock", "ReduceOnFillWBlock", ...), by group id. */
    private final Map<String, String> m_ocaGroupTypes = new ConcurrentHashMap<>();

    /** Keeps the type that the app gave the OCA group. */
    public void ocaGroupType(String group, String type) {
        if (type != null) {
            m_ocaGroupTypes.put(group, type);
        }
    }

    /** Whether a fill in the group reduces its other orders (else it cancels them). */
    public boolean ocaGroupReduces(String group) {
        return m_ocaGroupTypes.getOrDefault(group, "").startsWith("Reduce");
    }

    /** The conditions kept with each conditional order ({"isCancelOrder", "conditionList"}), by order id. */
    private final Map<Long, org.json.JSONObject> m_orderConditions = new ConcurrentHashMap<>();

    public void orderConditions(long orderId, org.json.JSONObject conditions) {
        m_orderConditions.put(orderId, conditions);
    }

    public Map<Long, org.json.JSONObject> orderConditions() {
        return m_orderConditions;
    }

    /** The type that the app gave the OCA group, or null. */
    public String ocaGroupTypeOf(String group) {
        return m_ocaGroupTypes.get(group);
    }

    /** The A/B features that the features service turns on for every app (an experiment's rollout); none at first. */
    private final java.util.Set<String> m_abFeatures = ConcurrentHashMap.newKeySet();

    public java.util.Set<String> abFeatures() {
        return m_abFeatures;
    }

    /** The access rights (UAR right codes) of each user, by user name. */
    private final Map<String, List<String>> m_accessRights = new ConcurrentHashMap<>();

    /** Gives the user these access rights (UAR right codes, e.g. FINANCIAL_OUTBOUND). */
    public void accessRights(String user, String... rights) {
        m_accessRights.put(user, List.of(rights));
    }

    /** The user's access rights; none for a user not given any. */
    public List<String> accessRights(String user) {
        return m_accessRights.getOrDefault(user, List.of());
    }

    /** The accounts that may trade parts of a share (and so order by amount). */
    private final java.util.Set<String> m_fractionalAccounts = ConcurrentHashMap.newKeySet();

    public java.util.Set<String> fractionalAccounts() {
        return m_fractionalAccounts;
    }

    /** Each account's trading preset of the time in force of market orders, by account. */
    private final Map<String, String> m_marketTifPresets = new ConcurrentHashMap<>();

    public Map<String, String> marketTifPresets() {
        return m_marketTifPresets;
    }

    /** The last trading day (yyyyMMdd) of the contracts that expire, by conid. */
    private final Map<Integer, String> m_lastTradingDates = new ConcurrentHashMap<>();

    public Map<Integer, String> lastTradingDates() {
        return m_lastTradingDates;
    }

    /** The conids of the contracts that are delivered physically (their orders carry PHYSICAL_DELIVERY). */
    private final java.util.Set<Integer> m_physicalDelivery = ConcurrentHashMap.newKeySet();

    public java.util.Set<Integer> physicalDelivery() {
        return m_physicalDelivery;
    }

    /** A carbon offset purchase of a user's account: its date (yyyy-MM-dd), project, tonnes of CO2 offset and cost. */
    public static class CarbonOffset {
        public final String m_user;
        public final String m_account;
        public final String m_date;
        public final String m_project;
        public final double m_tons;
        public final double m_cost;

        public CarbonOffset(String user, String account, String date, String project, double tons, double cost) {
            m_user = user;
            m_account = account;
            m_date = date;
            m_project = project;
            m_tons = tons;
            m_cost = cost;
        }
    }

    /** The users' carbon offset purchases: demo1 bought two for DU1234567, one in 2025 and one in 2026. */
    private final List<CarbonOffset> m_carbonOffsets = new CopyOnWriteArrayList<>(List.of(
            new CarbonOffset("demo1", "DU1234567", "2025-11-03", "wind", 2.5, 22.5),
            new CarbonOffset("demo1", "DU1234567", "2026-02-10", "forest", 4.0, 50.0)));

    public List<CarbonOffset> carbonOffsets() {
        return m_carbonOffsets;
    }
}
