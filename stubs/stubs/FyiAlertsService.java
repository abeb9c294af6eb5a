package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the FYI (notifications) service of the trading server. Its world: the FYI types
 * with their allowed ranges and disclaimers, and per user the FYI notices (newest first, read or
 * not) and the user's settings of each type. It answers the "FYI" messages of the app's FYI
 * engine: JSON_PAYLOAD holds one JSON request {"type", "reqId", ...}; the reply repeats type and
 * reqId and carries the answer, or "error":
 * - subscribe {count, deviceId}: the unread count and the newest count notices; the device id
 *   ("-1": none) is the user's push device from then on;
 * - unsubscribe: ok;
 * - more {count, lastId}: up to count notices older than lastId (the newest without lastId);
 * - metaConfig / userConfig: every type with its allowed ranges / the user's setting of each type;
 * - setConfig {configs}: the user's settings of those types change;
 * - disclaimers {types} / disclaimerRead {types}: the disclaimer texts / the disclaimers are read;
 * - markRead {id, read}: the notice's read state; the reply has it in "updated" with the unread count;
 * - html {request}: the full HTML of the notice whose id is the request.
 */
public class FyiAlertsService {
    /**
     * An FYI type: code, name, description, the allowed range of its one property (or null), its
     * disclaimer and, for a type that is set on the account management page, that page's SSO action.
     */
    private static final String[][] TYPES = {
        {"TP", "Trade push", "A notice for each fill of your orders.", null, "Fills are reported as the exchange reports them."},
        {"PA", "Price alerts", "A notice when an alert of yours triggers.", null, "Alerts are checked against delayed prices."},
        {"MV", "Large moves", "A notice when a position moves by more than the chosen percent.", "1|20|1",
            "Moves are computed from the previous close."},
        {"ST", "Statements", "A notice when your statements are ready.", null, "Statements are sent by e-mail too.",
            "AM.STATEMENTS"},
    };

    /** A notice of a user. */
    private static final class Notice {
        final String m_id;
        final String m_type;
        final long m_date;
        final String m_headline;
        final String m_content;
        volatile boolean m_read;

        Notice(String id, String type, long date, String headline, String content, boolean read) {
            m_id = id;
            m_type = type;
            m_date = date;
            m_headline = headline;
            m_content = content;
            m_read = read;
        }
    }

    /** A user's setting of one type. */
    private static final class Setting {
        volatile boolean m_enabled = true;
        volatile boolean m_disclaimerRead;
        volatile String m_bounds;
    }

    /** A future, which an MTA contract may be (this stand-in's conid). */
    public static final int FUTURE_CONID = 500101;

    private final Map<String, List<Notice>> m_notices = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Setting>> m_settings = new ConcurrentHashMap<>();

    public FyiAlertsService(TradingServerStub server) {
        long now = System.currentTimeMillis();
        List<Notice> demo1 = notices("demo1");
        demo1.add(new Notice("N3", "TP", now - 60_000L, "Bought 10 AAPL at 190.05",
                "Your order to buy 10 AAPL filled at <b>190.05</b>.", false));
        demo1.add(new Notice("N2", "MV", now - 3_600_000L, "TSLA moved 5%",
                "TSLA is down 5% from the previous close.", false));
        demo1.add(new Notice("N1", "TP", now - 86_400_000L, "Sold 5 MSFT at 409.90",
                "Your order to sell 5 MSFT filled at <b>409.90</b>.", true));
        settings("demo1").get("MV").m_disclaimerRead = true;
        settings("demo1").get("TP").m_disclaimerRead = true;
        server.handle("FYI", this::answerFyi);
        m_world = server.world();
        m_alerts.add(new Alert(1, "DU1234567", "demo1", "AAPL above 300", 265598, ">=", 300.0, true));
        m_alerts.add(new Alert(2, "DU1234567", "demo1", "MSFT below 100", 272093, "<=", 100.0, false));
        server.handle("AL", this::answerAlerts);
        server.handle("AD", this::answerAlertDetails);
        server.handle("AC", this::createAlert);
        server.handle("AA", this::activateAlert);
        server.handle("AX", this::deleteAlert);
        m_mta.put("demo1", "{\"email\":\"demo1@example.com\",\"defaultDelivery\":true,\"conditions\":["
                + "{\"type\":\"trade\",\"conidEx\":\"*\"},"
                + "{\"type\":\"price\",\"conidEx\":\"265598@NASDAQ\",\"description\":\"AAPL\",\"operator\":\"%\",\"value\":\"5\"}]}");
        server.handle("mta", this::answerMta);
        m_world.contracts().put(FUTURE_CONID, new StubWorld.Contract(FUTURE_CONID, "ES", "FUT", "CME", "USD",
                "E-MINI S&P 500 MAR27", 5799.75, 5800.25, 5800.0, 5790.0));
        m_world.listen(this::checkAlerts);
    }

    /** An alert of an account: it fires once, when active and the world meets its condition (a price, or a fill). */
    private static final class Alert {
        final long m_id;
        final String m_account;
        final String m_user;
        volatile String m_name;
        volatile int m_conid;
        volatile String m_operator;
        volatile double m_value;
        volatile String m_email;
        /** The text of its notice as the app gave it, or null for the stand-in's own. */
        volatile String m_message;
        /** The conditions as the app sent them (JSON array), or null for the world's alerts. */
        volatile String m_conditions;
        final long m_time = System.currentTimeMillis();
        volatile boolean m_active;
        volatile boolean m_triggered;
        /** Whether it fires on a fill of the account (of m_conid, or of any contract when 0). */
        volatile boolean m_trade;

        Alert(long id, String account, String user, String name, int conid, String operator, double value, boolean active) {
            m_id = id;
            m_account = account;
            m_user = user;
            m_name = name;
            m_conid = conid;
            m_operator = operator;
            m_value = value;
            m_active = active;
        }

        String status() {
            return m_triggered ? "Triggered" : m_active ? "Active" : "Inactive";
        }
    }

    private StubWorld m_world;
    private final List<Alert> m_alerts = new CopyOnWriteArrayList<>();
    /** The alert subscriptions: connection to its request id and account. */
    private final Map<TradingServerStub.Connection, String[]> m_alertSubscriptions = new ConcurrentHashMap<>();

    /** "AL" with ACCOUNT: the account's alerts, then their changes; without: unsubscribe. */
    private BaseMessage answerAlerts(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String account = FixTags.ACCOUNT.get(request.idMap());
        if (account == null) {
            m_alertSubscriptions.remove(connection);
            return reply.add(FixTags.IS_OK.mkTag(true));
        }
        m_alertSubscriptions.put(connection, new String[] {request.requestId(), account});
        reply.add(FixTags.IS_OK.mkTag(true));
        for (Alert alert : m_alerts) {
            if (alert.m_account.equals(account)) {
                addAlert(reply, alert);
            }
        }
        return reply;
    }

    private void addAlert(BaseMessage msg, Alert alert) {
        StubWorld.Contract contract = m_world.contract(alert.m_conid);
        msg.add(FixTags.ORDER_ID.mkTag(alert.m_id));
        if (contract != null) {
            msg.add(FixTags.CONIDEX.mkTag(alert.m_conid + "@" + contract.m_exchange));
            msg.add(FixTags.SYMBOL.mkTag(contract.m_symbol));
        }
        msg.add(FixTags.ACCOUNT.mkTag(alert.m_account));
        msg.add(FixTags.ORDER_DESCRIPTION.mkTag(alert.m_name));
        msg.add(FixTags.ORDER_STATUS.mkTag(alert.status()));
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd-HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        msg.add(FixTags.ORDER_TIME.mkTag(format.format(new java.util.Date(alert.m_time))));
    }

    /**
     * Fires each active alert whose condition the world now meets (the price, or a fill since the
     * alert was made): an FYI notice, and the alert is done.
     */
    private void checkAlerts() {
        for (Alert alert : m_alerts) {
            String text = alert.m_trade ? fill(alert, alert.m_conid) : null;
            if (alert.m_conditions != null) {
                text = met(alert);
            } else if (alert.m_operator != null) {
                double last = m_world.contract(alert.m_conid).m_last;
                boolean met = ">=".equals(alert.m_operator) ? last >= alert.m_value : "<=".equals(alert.m_operator) && last <= alert.m_value;
                text = met ? "The price is " + last + "." : null;
            }
            if (!alert.m_active || alert.m_triggered || text == null) {
                continue;
            }
            alert.m_triggered = true;
            alert.m_active = false;
            Notice notice = new Notice("A" + alert.m_id + "-" + System.nanoTime(), "PA", System.currentTimeMillis(),
                    "Alert " + alert.m_name + " triggered", alert.m_message != null ? alert.m_message : text, false);
            notices(alert.m_user).add(0, notice);
            pushNotice(alert.m_user, notice);
            push(alert, false);
        }
    }

    /** The fill (of the contract, or of any when 0) that meets the alert's trade condition, as a text, or null. */
    private String fill(Alert alert, int conid) {
        for (StubWorld.Execution execution : m_world.executions()) {
            if (execution.m_account.equals(alert.m_account) && execution.m_time >= alert.m_time
                    && (conid == 0 || execution.m_conid == conid)) {
                return (execution.m_side == 'B' ? "Bought " : "Sold ") + execution.m_quantity + " "
                        + m_world.contract(execution.m_conid).m_symbol + " at " + execution.m_price + ".";
            }
        }
        return null;
    }

    /** Sends the alert's change (or its removal: its id alone) to the account's alert subscriptions. */
    private void push(Alert alert, boolean removed) {
        for (Map.Entry<TradingServerStub.Connection, String[]> sub : m_alertSubscriptions.entrySet()) {
            if (sub.getValue()[1].equals(alert.m_account)) {
                BaseMessage update = new BaseMessage("AL");
                update.add(FixTags.REQUEST_ID.mkTag(sub.getValue()[0]));
                update.add(FixTags.IS_OK.mkTag(true));
                if (removed) {
                    update.add(FixTags.ORDER_ID.mkTag(alert.m_id));
                } else {
                    addAlert(update, alert);
                }
                sub.getKey().send(update);
            }
        }
    }

    private Alert alert(Long id, String user) {
        for (Alert alert : m_alerts) {
            if (id != null && alert.m_id == id && alert.m_user.equals(user)) {
                return alert;
            }
        }
        return null;
    }

    private static BaseMessage refuse(BaseMessage reply, String text) {
        return reply.add(FixTags.IS_OK.mkTag(false)).add(FixTags.TEXT.mkTag(text));
    }

    /** "AD" with ORDER_ID: the alert's details (name, e-mail, its notice's text in TEXT, active, status, conditions in JSON_PAYLOAD). */
    private BaseMessage answerAlertDetails(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        Alert alert = alert(FixTags.ORDER_ID.get(request.idMap()), connection.userName());
        return alert == null ? refuse(reply, "No such alert.") : addDetails(reply.add(FixTags.IS_OK.mkTag(true)), alert);
    }

    private BaseMessage addDetails(BaseMessage reply, Alert alert) {
        addAlert(reply, alert);
        reply.add(FixTags.ALERT_ACTIVE.mkTag(alert.m_active));
        if (alert.m_email != null) {
            reply.add(FixTags.EMAIL_ADDRESS.mkTag(alert.m_email));
        }
        if (alert.m_message != null) {
            reply.add(FixTags.TEXT.mkTag(alert.m_message));
        }
        String conditions = alert.m_conditions;
        if (conditions == null) {
            StubWorld.Contract contract = m_world.contract(alert.m_conid);
            JSONObject condition = new JSONObject();
            putQuietly(condition, "type", "price");
            putQuietly(condition, "conidEx", alert.m_conid + "@" + contract.m_exchange);
            putQuietly(condition, "operator", alert.m_operator);
            putQuietly(condition, "value", String.valueOf(alert.m_value));
            conditions = new JSONArray().put(condition).toString();
        }
        return reply.add(FixTags.JSON_PAYLOAD.mkTag(conditions));
    }

    /**
     * "AC": creates the alert of ACCOUNT (or changes the one of ORDER_ID) from JSON_PAYLOAD {name, message (its notice's
     * text when it fires), email, conditions: [{type, conidEx, operator, value, logicBind}]}, active as ALERT_ACTIVE says. A price
     * or volume condition (a trade condition: any contract, or one of the world's) names a contract of the world ("conid@exchange" or "symbol@exchange");
     * a time condition's value is yyyyMMdd-HH:mm:ss (GMT), a margin condition's the account's cushion in %. Refused without
     * a condition, a name, or with an unknown kind or contract or a value that is no number (or time).
     */
    private BaseMessage createAlert(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String user = connection.userName();
        Long id = FixTags.ORDER_ID.get(request.idMap());
        Alert alert = id != null ? alert(id, user) : null;
        if (id != null && alert == null) {
            return refuse(reply, "No such alert.");
        }
        try {
            JSONObject json = new JSONObject(FixTags.JSON_PAYLOAD.get(request.idMap()));
            JSONArray conditions = json.optJSONArray("conditions");
            if (conditions == null || conditions.length() == 0) {
                return refuse(reply, "The alert has no condition.");
            }
            String name = json.optString("name", "");
            if (name.isEmpty()) {
                return refuse(reply, "The alert has no name.");
            }
            int conid = 0;
            String operator = null;
            double value = 0;
            boolean trade = false;
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject condition = conditions.getJSONObject(i);
                StubWorld.Contract contract = contract(condition.optString("conidEx"));
                if ("trade".equals(condition.optString("type"))) {
                    trade = true;
                    conid = contract != null ? contract.m_conid : 0;
                } else if ("price".equals(condition.optString("type"))) {
                    if (contract == null) {
                        return refuse(reply, "Unknown contract " + condition.optString("conidEx") + ".");
                    }
                    conid = contract.m_conid;
                    operator = condition.optString("operator");
                    value = Double.parseDouble(condition.optString("value"));
                } else if ("volume".equals(condition.optString("type")) && contract == null) {
                    return refuse(reply, "Unknown contract " + condition.optString("conidEx") + ".");
                } else if ("time".equals(condition.optString("type"))) {
                    timeFormat().parse(condition.optString("value"));
                    startClock();
                } else if ("volume".equals(condition.optString("type")) || "margin".equals(condition.optString("type"))) {
                    Double.parseDouble(condition.optString("value"));
                } else {
                    return refuse(reply, "Unknown condition " + condition.optString("type") + ".");
                }
            }
            if (alert == null) {
                String account = FixTags.ACCOUNT.get(request.idMap());
                alert = new Alert(m_world.nextId(), account != null ? account : "DU1234567", user, name, conid, operator, value, true);
                m_alerts.add(alert);
            }
            alert.m_name = name;
            alert.m_conid = conid;
            alert.m_operator = operator;
            alert.m_value = value;
            alert.m_trade = trade;
            alert.m_email = json.optString("email", null);
            alert.m_message = json.optString("message", "").isEmpty() ? null : json.optString("message");
            alert.m_conditions = conditions.toString();
            Boolean active = FixTags.ALERT_ACTIVE.get(request.idMap());
            if (active != null) {
                alert.m_active = active;
            }
        } catch (JSONException | NumberFormatException | java.text.ParseException e) {
            return refuse(reply, "Bad alert: " + e.getMessage());
        }
        push(alert, false);
        checkAlerts();
        return addDetails(reply.add(FixTags.IS_OK.mkTag(true)), alert);
    }

    /** "AA" with ORDER_ID and ALERT_ACTIVE: activates or deactivates the alert. */
    private BaseMessage activateAlert(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        Alert alert = alert(FixTags.ORDER_ID.get(request.idMap()), connection.userName());
        if (alert == null) {
            return refuse(reply, "No such alert.");
        }
        alert.m_active = FixTags.ALERT_ACTIVE.isTrue(request.idMap());
        push(alert, false);
        checkAlerts();
        return addDetails(reply.add(FixTags.IS_OK.mkTag(true)), alert);
    }

    /** "AX" with ORDER_ID: deletes the alert. */
    private BaseMessage deleteAlert(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        Alert alert = alert(FixTags.ORDER_ID.get(request.idMap()), connection.userName());
        if (alert == null) {
            return refuse(reply, "No such alert.");
        }
        m_alerts.remove(alert);
        push(alert, true);
        return reply.add(FixTags.IS_OK.mkTag(true)).add(FixTags.ORDER_ID.mkTag(alert.m_id));
    }

    /** The users' Mobile Trading Assistant alerts, as JSON {email, defaultDelivery, conditions: [{type, conidEx, description, operator, value}]}. */
    private final Map<String, String> m_mta = new ConcurrentHashMap<>();

    /**
     * "mta": the user's MTA alert in JSON_PAYLOAD; with JSON_PAYLOAD {email, conditions} the alert
     * is saved first (refused when a contract is not the world's), with ALERT_ACTIVE alone its
     * trade condition is switched on.
     */
    private BaseMessage answerMta(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String user = connection.userName();
        try {
            JSONObject mta = new JSONObject(m_mta.getOrDefault(user, "{\"conditions\":[]}"));
            String payload = FixTags.JSON_PAYLOAD.get(request.idMap());
            if (payload != null) {
                JSONObject sent = new JSONObject(payload);
                JSONArray conditions = sent.getJSONArray("conditions");
                for (int i = 0; i < conditions.length(); i++) {
                    JSONObject condition = conditions.getJSONObject(i);
                    if ("price".equals(condition.optString("type")) && contract(condition.optString("conidEx")) == null) {
                        return refuse(reply, "Unknown contract " + condition.optString("conidEx") + ".");
                    }
                }
                mta.put("email", sent.opt("email")).put("conditions", conditions);
            } else if (FixTags.ALERT_ACTIVE.isTrue(request.idMap()) && !mtaConditionTypes(mta).contains("trade")) {
                mta.getJSONArray("conditions").put(new JSONObject().put("type", "trade").put("conidEx", "*"));
            }
            m_mta.put(user, mta.toString());
            return reply.add(FixTags.IS_OK.mkTag(true)).add(FixTags.JSON_PAYLOAD.mkTag(mta.toString()));
        } catch (JSONException e) {
            return refuse(reply, "Bad MTA alert: " + e.getMessage());
        }
    }

    private static List<String> mtaConditionTypes(JSONObject mta) throws JSONException {
        List<String> types = new ArrayList<>();
        JSONArray conditions = mta.getJSONArray("conditions");
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            types.add(condition.optString("type") + ("price".equals(condition.optString("type")) ? " " + condition.optString("conidEx") : ""));
        }
        return types;
    }

    /** The conditions of the user's MTA alert as the stand-in keeps it: "trade", "price conid@exchange". */
    public List<String> mtaConditions(String user) {
        try {
            return mtaConditionTypes(new JSONObject(m_mta.getOrDefault(user, "{\"conditions\":[]}")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The world's contract of "conid@exchange" or "symbol@exchange", or null. */
    private StubWorld.Contract contract(String conidEx) {
        String key = conidEx.split("@")[0];
        for (StubWorld.Contract contract : m_world.contracts().values()) {
            if (key.equals(String.valueOf(contract.m_conid)) || key.equalsIgnoreCase(contract.m_symbol)) {
                return contract;
            }
        }
        return null;
    }

    /** The user's alert of the name, as the stand-in keeps it: its status, or null when there is none. */
    public String alertStatus(String user, String name) {
        for (Alert alert : m_alerts) {
            if (alert.m_user.equals(user) && alert.m_name.equals(name)) {
                return alert.status();
            }
        }
        return null;
    }

    /** Whether the alert of the id has fired. */
    public boolean triggered(long id) {
        for (Alert alert : m_alerts) {
            if (alert.m_id == id) {
                return alert.m_triggered;
            }
        }
        return false;
    }

    /** Whether the user has the FYI type of the code switched on. */
    public boolean enabled(String user, String code) {
        return settings(user).get(code).m_enabled;
    }

    /** Adds the user's older notices, read, each a minute before the one above it: "Past notice 1" ... */
    public void addPastNotices(String user, int count) {
        List<Notice> notices = notices(user);
        long oldest = notices.isEmpty() ? System.currentTimeMillis() : notices.get(notices.size() - 1).m_date;
        for (int i = 1; i <= count; i++) {
            notices.add(new Notice("P" + i, "TP", oldest - i * 60_000L, "Past notice " + i, "Past notice " + i + ".", true));
        }
    }

    /** The headlines of the user's notices, newest first. */
    public List<String> headlines(String user) {
        List<String> headlines = new ArrayList<>();
        for (Notice notice : notices(user)) {
            headlines.add(notice.m_headline);
        }
        return headlines;
    }

    /** The connections whose FYI engine subscribed, to their user. */
    private final Map<TradingServerStub.Connection, String> m_fyiSubscribers = new ConcurrentHashMap<>();

    /** A new notice pushed to the user's subscribed FYI engines: "notification" with the unread count, no request id. */
    private void pushNotice(String user, Notice notice) {
        JSONObject push = new JSONObject();
        try {
            push.put("type", "notification").put("notifications", new JSONArray().put(noticeJson(notice)))
                    .put("unreadCount", unread(notices(user)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<TradingServerStub.Connection, String> sub : m_fyiSubscribers.entrySet()) {
            if (sub.getValue().equals(user)) {
                BaseMessage msg = new BaseMessage("FYI");
                msg.add(FixTags.IS_OK.mkTag(true));
                msg.add(FixTags.JSON_PAYLOAD.mkTag(push.toString()));
                sub.getKey().send(msg);
            }
        }
    }

    private List<Notice> notices(String user) {
        return m_notices.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
    }

    private Map<String, Setting> settings(String user) {
        return m_settings.computeIfAbsent(user, u -> {
            Map<String, Setting> map = new LinkedHashMap<>();
            for (String[] type : TYPES) {
                Setting setting = new Setting();
                setting.m_bounds = type[3] != null ? type[3].substring(0, type[3].lastIndexOf('|')) : null;
                map.put(type[0], setting);
            }
            return map;
        });
    }

    private BaseMessage answerFyi(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject json = new JSONObject(FixTags.JSON_PAYLOAD.get(request.idMap()));
            String type = json.getString("type");
            answer.put("type", type);
            answer.put("reqId", json.getInt("reqId"));
            String user = connection.userName();
            if (user == null) {
                answer.put("error", "Not logged in.");
            } else {
                answerFyi(user, type, json, answer);
                if ("subscribe".equals(type)) {
                    m_fyiSubscribers.put(connection, user);
                    m_pushDevices.put(user, json.optString("deviceId", "-1"));
                }
            }
        } catch (JSONException e) {
            putQuietly(answer, "error", "Bad FYI request: " + e.getMessage());
        }
        reply.add(FixTags.IS_OK.mkTag(true));
        reply.add(FixTags.JSON_PAYLOAD.mkTag(answer.toString()));
        return reply;
    }

    private void answerFyi(String user, String type, JSONObject json, JSONObject answer) throws JSONException {
        List<Notice> notices = notices(user);
        Map<String, Setting> settings = settings(user);
        switch (type) {
            case "subscribe":
                answer.put("notifications", page(notices, null, json.optInt("count")));
                answer.put("unreadCount", unread(notices));
                break;
            case "unsubscribe":
                break;
            case "more":
                answer.put("notifications", page(notices, json.optString("lastId", null), json.optInt("count")));
                break;
            case "metaConfig":
            case "userConfig":
                JSONArray configs = new JSONArray();
                for (String[] t : TYPES) {
                    configs.put(config(t, settings.get(t[0]), "userConfig".equals(type)));
                }
                answer.put("configs", configs);
                break;
            case "setConfig":
                JSONArray changes = json.getJSONArray("configs");
                for (int i = 0; i < changes.length(); i++) {
                    JSONObject change = changes.getJSONObject(i);
                    Setting setting = settings.get(change.getJSONObject("type").getString("code"));
                    if (setting == null) {
                        answer.put("error", "Unknown FYI type " + change.getJSONObject("type"));
                        return;
                    }
                    if (change.has("enabled")) {
                        setting.m_enabled = change.getBoolean("enabled");
                    }
                    if (change.has("disclaimerRead")) {
                        setting.m_disclaimerRead = change.getBoolean("disclaimerRead");
                    }
                    JSONObject properties = change.optJSONObject("properties");
                    if (properties != null && properties.length() > 0) {
                        setting.m_bounds = properties.getJSONObject(properties.keys().next()).getString("bounds");
                    }
                }
                break;
            case "disclaimers":
                JSONArray disclaimers = new JSONArray();
                JSONArray codes = json.getJSONArray("types");
                for (int i = 0; i < codes.length(); i++) {
                    String[] t = type(codes.getString(i));
                    if (t != null) {
                        disclaimers.put(new JSONObject().put("type", typeJson(t)).put("text", t[4]));
                    }
                }
                answer.put("disclaimers", disclaimers);
                break;
            case "disclaimerRead":
                JSONArray read = json.getJSONArray("types");
                for (int i = 0; i < read.length(); i++) {
                    Setting setting = settings.get(read.getString(i));
                    if (setting != null) {
                        setting.m_disclaimerRead = true;
                    }
                }
                break;
            case "markRead":
                Notice notice = find(notices, json.getString("id"));
                if (notice == null) {
                    answer.put("error", "No notice " + json.getString("id"));
                    return;
                }
                notice.m_read = json.optBoolean("read", true);
                answer.put("updated", new JSONArray().put(noticeJson(notice)));
                answer.put("unreadCount", unread(notices));
                break;
            case "html":
                Notice full = find(notices, json.getString("request"));
                if (full == null) {
                    answer.put("error", "No notice " + json.getString("request"));
                    return;
                }
                answer.put("html", "<html><body><h3>" + full.m_headline + "</h3><p>" + full.m_content + "</p></body></html>");
                break;
            default:
                answer.put("error", "Unknown FYI request " + type);
        }
    }

    /** Up to count notices after the one with lastId (from the newest without it). */
    private JSONArray page(List<Notice> notices, String lastId, int count) throws JSONException {
        JSONArray out = new JSONArray();
        boolean after = lastId == null;
        for (Notice notice : notices) {
            if (after && out.length() < count) {
                out.put(noticeJson(notice));
            }
            after |= notice.m_id.equals(lastId);
        }
        return out;
    }

    private static int unread(List<Notice> notices) {
        int count = 0;
        for (Notice notice : notices) {
            count += notice.m_read ? 0 : 1;
        }
        return count;
    }

    private static Notice find(List<Notice> notices, String id) {
        for (Notice notice : notices) {
            if (notice.m_id.equals(id)) {
                return notice;
            }
        }
        return null;
    }

    private static String[] type(String code) {
        for (String[] type : TYPES) {
            if (type[0].equals(code)) {
                return type;
            }
        }
        return null;
    }

    private static JSONObject typeJson(String[] type) throws JSONException {
        return new JSONObject().put("code", type[0]).put("name", type[1]).put("description", type[2]);
    }

    private static JSONObject noticeJson(Notice notice) throws JSONException {
        return new JSONObject().put("id", notice.m_id).put("type", typeJson(type(notice.m_type)))
                .put("date", notice.m_date).put("headline", notice.m_headline)
                .put("content", notice.m_content).put("read", notice.m_read);
    }

    /** The type with its allowed range (meta) or with the user's setting and chosen range (user). */
    private static JSONObject config(String[] type, Setting setting, boolean user) throws JSONException {
        JSONObject json = new JSONObject().put("type", typeJson(type));
        if (user) {
            json.put("enabled", setting.m_enabled).put("disclaimerRead", setting.m_disclaimerRead);
            if (type.length > 5) {
                json.put("ssoAction", type[5]);
            }
        }
        String bounds = user ? setting.m_bounds : type[3];
        if (bounds != null) {
            json.put("properties", new JSONObject().put("PCT", new JSONObject().put("name", "Percent").put("bounds", bounds)));
        }
        return json;
    }

    private static void putQuietly(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks the alerts each second once a time condition was made, so that one fires when its time passes. */
    private java.util.concurrent.ScheduledExecutorService m_clock;

    private synchronized void startClock() {
        if (m_clock == null) {
            m_clock = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "FyiAlertsService clock");
                thread.setDaemon(true);
                return thread;
            });
            m_clock.scheduleAtFixedRate(this::checkAlerts, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    private static java.text.SimpleDateFormat timeFormat() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd-HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format;
    }

    /**
     * What meets the alert's conditions now, as a text, or null: each condition joins the ones
     * before it by its logic bind ("o" or, else and).
     */
    private String met(Alert alert) {
        try {
            JSONArray conditions = new JSONArray(alert.m_conditions);
            String text = null;
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject condition = conditions.getJSONObject(i);
                String met = met(alert, condition);
                if (i == 0) {
                    text = met;
                } else if ("o".equals(condition.optString("logicBind"))) {
                    text = text != null ? text : met;
                } else {
                    text = text != null && met != null ? text + " " + met : null;
                }
            }
            return text;
        } catch (JSONException | java.text.ParseException e) {
            return null;
        }
    }

    /** The world's state that meets the condition, as a text, or null when it does not. */
    private String met(Alert alert, JSONObject condition) throws java.text.ParseException {
        String type = condition.optString("type");
        StubWorld.Contract contract = contract(condition.optString("conidEx", ""));
        if ("trade".equals(type)) {
            return fill(alert, contract != null ? contract.m_conid : 0);
        }
        double now;
        double value;
        String text;
        if ("time".equals(type)) {
            now = System.currentTimeMillis();
            value = timeFormat().parse(condition.optString("value")).getTime();
            text = "It is " + timeFormat().format(new java.util.Date((long) now)) + ".";
        } else if ("margin".equals(type)) {
            now = cushion(alert.m_account);
            value = Double.parseDouble(condition.optString("value"));
            text = String.format(java.util.Locale.US, "The margin cushion is %.2f%%.", now);
        } else if (contract == null) {
            return null;
        } else if ("volume".equals(type)) {
            now = volume(contract.m_conid);
            value = Double.parseDouble(condition.optString("value"));
            text = "The volume of " + contract.m_symbol + " is " + now + ".";
        } else {
            now = contract.m_last;
            value = Double.parseDouble(condition.optString("value"));
            text = "The price is " + now + ".";
        }
        String operator = condition.optString("operator");
        boolean met = ">=".equals(operator) ? now >= value : "<=".equals(operator) && now <= value;
        return met ? text : null;
    }

    /** Shares traded in the contract: the sum of the world's executions. */
    private double volume(int conid) {
        return m_world.executions().stream().filter(e -> e.m_conid == conid).mapToDouble(e -> e.m_quantity).sum();
    }

    /**
     * The account's margin cushion in %: its equity (cash and the positions' market value) less
     * the margin (a quarter of the positions' absolute value, as the order preview's), over the equity.
     */
    private double cushion(String account) {
        Double cash = m_world.cash(account);
        double equity = cash != null ? cash : 0;
        double margin = 0;
        for (StubWorld.Position position : m_world.positions(account).values()) {
            double value = m_world.marketValue(position);
            equity += value;
            margin += Math.abs(value) * 0.25;
        }
        return equity > 0 ? (equity - margin) / equity * 100 : 0;
    }

    /** The users' push devices: the device id of each user's last FYI subscription ("-1": no push). */
    private final Map<String, String> m_pushDevices = new ConcurrentHashMap<>();

    /** The push device id of the user's last FYI subscription, or null before one. */
    public String pushDevice(String user) {
        return m_pushDevices.get(user);
    }

    /** Whether the user read the disclaimer of the FYI type. */
    public boolean disclaimerRead(String user, String code) {
        return settings(user).get(code).m_disclaimerRead;
    }
}
