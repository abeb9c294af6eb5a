package stubs;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the server's WebSocket of STOMP services, on 127.0.0.1 and a free port (url()),
 * where it points the app's setting cylerel.ws.url (the app and its stand-ins share one JVM).
 * A socket must present the id of a logged-in session of the trading stand-in in its
 * x-session-token header, else it is closed (4001). Frames are STOMP: CONNECT (x-target) gets
 * CONNECTED for that target; SEND to the "agg-trade-data" target, destination /trades/snapshot,
 * with the JSON request (accounts, from and to as yyyyMMdd in time_zone, limit) gets a MESSAGE
 * (subscription: the request's id) with the trades of those accounts on those days from the
 * world's executions, newest first, at most limit of them (has_more when there were more), each
 * with its realized P&L (average cost of the position before it). Anything else gets an ERROR.
 * hold() makes the snapshots wait, as at a busy server, until release() answers them.
 */
public class TradesWebSocketService extends WebSocketServer {
    private static final String TARGET = "agg-trade-data";

    private final TradingServerStub m_server;
    private final StubWorld m_world;
    private final CountDownLatch m_started = new CountDownLatch(1);
    /** The snapshot requests that wait while the server is held; null when it answers at once. */
    private List<Runnable> m_held;

    public TradesWebSocketService(TradingServerStub server) {
        super(new InetSocketAddress("127.0.0.1", 0));
        m_server = server;
        m_world = server.world();
        setReuseAddr(true);
        start();
        try {
            m_started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty("cylerel.ws.url", url());
        server.m_tradesWebSocket = this;
    }

    /** The address the app's setting cylerel.ws.url points at. */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/ws";
    }

    @Override
    public void onStart() {
        m_started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String token = handshake.getFieldValue("x-session-token");
        if (!m_server.sessions().containsValue(token)) {
            socket.close(4001, "Not a session of this server.");
        }
    }

    @Override
    public void onMessage(WebSocket socket, String frame) {
        String text = frame.endsWith("\0") ? frame.substring(0, frame.length() - 1) : frame;
        int headersEnd = text.indexOf("\n\n");
        String[] head = (headersEnd >= 0 ? text.substring(0, headersEnd) : text).split("\n");
        String body = headersEnd >= 0 ? text.substring(headersEnd + 2) : "";
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < head.length; i++) {
            int colon = head[i].indexOf(':');
            if (colon > 0) {
                headers.put(head[i].substring(0, colon), head[i].substring(colon + 1));
            }
        }
        String target = headers.get("x-target");
        String id = headers.get("id");
        if ("CONNECT".equals(head[0])) {
            socket.send("CONNECTED\nx-target:" + target + "\n\n\0");
        } else if ("SEND".equals(head[0]) && TARGET.equals(target) && "/trades/snapshot".equals(headers.get("destination"))) {
            synchronized (this) {
                if (m_held != null) {
                    m_held.add(() -> {
                        if (socket.isOpen()) {
                            onMessage(socket, frame);
                        }
                    });
                    return;
                }
            }
            try {
                String content = snapshot(new JSONObject(body)).toString();
                socket.send("MESSAGE\nx-target:" + target + "\nsubscription:" + id + "\ncontent-length:"
                        + content.length() + "\n\n" + content + "\0");
            } catch (JSONException | ParseException e) {
                socket.send("ERROR\nx-target:" + target + "\nsubscription:" + id + "\nmessage:" + e.getMessage() + "\n\n\0");
            }
        } else {
            socket.send("ERROR\nx-target:" + target + "\nsubscription:" + id + "\nmessage:Not served: " + head[0]
                    + " " + headers.get("destination") + "\n\n\0");
        }
    }

    /** From now on the snapshot requests wait unanswered, as at a busy server. */
    public synchronized void hold() {
        if (m_held == null) {
            m_held = new ArrayList<>();
        }
    }

    /** Answers the requests that waited, and the next ones at once. */
    public void release() {
        List<Runnable> held;
        synchronized (this) {
            held = m_held;
            m_held = null;
        }
        if (held != null) {
            held.forEach(Runnable::run);
        }
    }

    /** The trades of the request's accounts and days, with the paging facts. */
    private JSONObject snapshot(JSONObject request) throws JSONException, ParseException {
        List<String> accounts = new ArrayList<>();
        JSONArray accountsArr = request.getJSONArray("accounts");
        for (int i = 0; i < accountsArr.length(); i++) {
            accounts.add(accountsArr.getString(i));
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone(request.optString("time_zone", "UTC")));
        long from = day.parse(request.getString("from")).getTime();
        long to = day.parse(request.getString("to")).getTime() + 24L * 3600 * 1000;
        int limit = request.optInt("limit", 10000);

        Map<String, Double> realizedPnl = realizedPnl();
        List<StubWorld.Execution> executions = new ArrayList<>(m_world.executions());
        executions.sort(Comparator.comparingLong((StubWorld.Execution e) -> e.m_time).reversed());
        JSONArray trades = new JSONArray();
        int matching = 0;
        for (StubWorld.Execution execution : executions) {
            if (!accounts.contains(execution.m_account) || execution.m_time < from || execution.m_time >= to) {
                continue;
            }
            if (++matching <= limit) {
                trades.put(trade(execution, realizedPnl.get(execution.m_execId)));
            }
        }
        JSONObject ret = new JSONObject();
        ret.put("trades", trades);
        ret.put("has_more", matching > limit);
        ret.put("end_of_snapshot", true);
        ret.put("pnl_base_currency", "USD");
        return ret;
    }

    private JSONObject trade(StubWorld.Execution execution, double realizedPnl) throws JSONException {
        StubWorld.Contract contract = m_world.contract(execution.m_conid);
        double netAmount = execution.netAmount();
        JSONObject trade = new JSONObject();
        trade.put("trade_id", execution.m_execId);
        trade.put("exchange_trade_id", execution.m_execId + ".X");
        trade.put("account_id", execution.m_account);
        trade.put("conid_ex", contract.m_conid + "@" + contract.m_exchange);
        trade.put("order_type", "LMT");
        trade.put("description", contract.m_description);
        trade.put("side", String.valueOf(execution.m_side));
        trade.put("symbol", contract.m_symbol);
        trade.put("contract_description", contract.m_symbol);
        trade.put("currency", contract.m_currency);
        trade.put("sec_type", contract.m_secType);
        trade.put("trade_time", execution.m_time);
        trade.put("exchange", contract.m_exchange);
        trade.put("size", execution.m_quantity);
        trade.put("formatted_price", OrdersTradesService.price(execution.m_price));
        trade.put("commission", execution.m_commission);
        trade.put("net_amount", netAmount);
        trade.put("net_amount_base", netAmount);
        trade.put("realized_pnl", realizedPnl);
        trade.put("realized_pnl_base", realizedPnl);
        trade.put("order_id", execution.m_orderId);
        return trade;
    }

    /** The realized P&L of each execution, by id: what it closed at its price against the average cost. */
    private Map<String, Double> realizedPnl() {
        List<StubWorld.Execution> executions = new ArrayList<>(m_world.executions());
        executions.sort(Comparator.comparingLong(e -> e.m_time));
        Map<String, double[]> positions = new HashMap<>();
        Map<String, Double> ret = new HashMap<>();
        for (StubWorld.Execution execution : executions) {
            double[] position = positions.computeIfAbsent(execution.m_account + "/" + execution.m_conid, k -> new double[2]);
            double signed = execution.m_side == 'B' ? execution.m_quantity : -execution.m_quantity;
            double pnl = 0;
            if (position[0] == 0 || Math.signum(position[0]) == Math.signum(signed)) {
                position[1] = (position[1] * Math.abs(position[0]) + execution.m_price * execution.m_quantity)
                        / (Math.abs(position[0]) + execution.m_quantity);
            } else {
                double closed = Math.min(Math.abs(position[0]), execution.m_quantity);
                pnl = closed * (execution.m_price - position[1]) * Math.signum(position[0]);
                if (execution.m_quantity > Math.abs(position[0])) {
                    position[1] = execution.m_price;
                }
            }
            position[0] += signed;
            ret.put(execution.m_execId, pnl - execution.m_commission);
        }
        return ret;
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }
}
