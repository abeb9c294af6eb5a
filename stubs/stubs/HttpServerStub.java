package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the broker's web servers that the app reaches over HTTP, on 127.0.0.1 and a free
 * port; its base URL is the setting URL_PROPERTY (system property cylerel.web.url), which the app
 * (CoreSettings.restBaseUrl) and the trading stand-in (web-app descriptors, SSO URL, links) read.
 * It serves:
 * - GET /webapp/{type}[/page]: the web app of that type (RestWebAppType code name) as a plain HTML
 *   page that names the web app and lists the parameters it was asked for; with acctId it shows
 *   that account's cash and positions, with conid (or the conid of conidex) the contract and its
 *   last price, from the world;
 * - GET /link/{type}/{id}: the page of one link of the drawer's link sections, the same way;
 * - POST /sso/Dispatcher: SSO credentials for the user in X-USERNAME (USERID and a new XYZAB
 *   token, as properties text); a request without a user gets ERROR; GET with a token given out
 *   (xyzab) is the page of the SSO action, signed in as its user;
 * - GET /tws.proxy/url-delivery/urls?alias=..: the misc URLs, one per alias, on this server
 *   (ibroker_auth_endpoint: the world's OAuth sign-in stand-in, when it has one);
 * - POST /tws.proxy/abtesting2/features (and /public/abtesting/features): the A/B features for
 *   the application filters of the request (language, country, build) and its application (the
 *   discover tool is on for the Impact app; the world's A/B features are on for every app);
 * - GET /tws.proxy/hmds/scanner/predefinedMetaData: the scanner metadata of the instrument asked
 *   for, from the world's contracts of that security type;
 * - POST /tws.proxy/ces/configuration: the customer effort surveys (after an order, after
 *   navigating) for the request's language, and the survey web app (CES_and_RATING2) shows the
 *   question of the Base64 cesProvision it is opened with;
 * - GET /tws.proxy/carbon/{library,summary,transactions}?account=..: the carbon offsets of an
 *   account of the world, for the SSO user (X-XYZAB) only: the offset projects, the footprint of
 *   the account's positions (50 t of CO2 a million dollars of market value) with the tonnes that
 *   the SSO user's purchases for the account offset in the year, and those purchases
 *   (StubWorld.carbonOffsets); an account the world doesn't know gets an errorCode.
 * - GET /tws.proxy/uar: the access rights of the user in X-USERNAME (StubWorld.accessRights);
 * - POST /tws.proxy/costreport/{type}: the cost report as a PDF (TicketExtrasService.costReport);
 * Every request is recorded (method, path and query) for the tests to read.
 */
public class HttpServerStub implements Closeable {
    /** The setting that holds the base URL of this server. */
    public static final String URL_PROPERTY = "cylerel.web.url";

    private final HttpServer m_server;
    private final ExecutorService m_executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpServerStub");
        t.setDaemon(true);
        return t;
    });
    /** The XYZAB tokens given out, to their users. */
    private final Map<String, String> m_ssoTokens = new ConcurrentHashMap<>();
    private final List<String> m_requests = new CopyOnWriteArrayList<>();
    private volatile StubWorld m_world;

    public HttpServerStub() throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        m_server.createContext("/webapp/", this::page);
        m_server.createContext("/link/", this::page);
        m_server.createContext("/sso/", this::sso);
        m_server.createContext("/tws.proxy/url-delivery/urls", json(this::miscUrls));
        m_server.createContext("/tws.proxy/abtesting2/features", json(this::features));
        m_server.createContext("/public/abtesting/features", json(this::features));
        m_server.createContext("/tws.proxy/hmds/scanner/predefinedMetaData", json(this::scannerMetadata));
        m_server.createContext("/tws.proxy/ces/configuration", json(this::cesConfiguration));
        m_server.createContext("/tws.proxy/carbon/", json(this::carbon));
        m_server.createContext("/tws.proxy/recurring-investments", json(this::recurringInvestments));
        m_server.createContext("/tws.proxy/uar", json(this::userAccessRights));
        m_server.createContext("/tws.proxy/costreport/", exchange -> TicketExtrasService.costReport(exchange, ssoUser(exchange.getRequestHeaders().getFirst("X-SSO-TOKEN"))));
        m_server.setExecutor(m_executor);
        m_server.start();
    }

    /** A handler of JSON; a request it can't read gets 400. */
    private interface JsonHandler {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    private HttpHandler json(JsonHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (JSONException e) {
                reply(exchange, 400, "text/plain", "unreadable JSON: " + e.getMessage());
            }
        };
    }

    /** The base URL of this server (no slash at the end). */
    public String baseUrl() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    /** The base URL that the setting names, or null when it is not set. */
    public static String configuredUrl() {
        return System.getProperty(URL_PROPERTY);
    }

    /** The world whose accounts and contracts the pages show. */
    public void world(StubWorld world) {
        m_world = world;
    }

    /** The requests served so far: "METHOD path?query". */
    public List<String> requests() {
        return m_requests;
    }

    /** The user of an XYZAB token given out, or null. */
    public String ssoUser(String token) {
        return token != null ? m_ssoTokens.get(token) : null;
    }

    @Override
    public void close() {
        m_server.stop(0);
        m_executor.shutdownNow();
    }

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/");
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        // a page that SSO opened is named after its action
        String name = path.startsWith("/sso/") ? first(query, "action") : parts.length > 1 ? parts[1] : "";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>").append(escape(name))
                .append("</title></head><body><h1>").append(escape(name)).append("</h1>");
        if (parts.length > 2) {
            html.append("<h2>").append(escape(String.join("/", java.util.Arrays.copyOfRange(parts, 2, parts.length)))).append("</h2>");
        }
        String user = ssoUser(exchange.getRequestHeaders().getFirst("X-XYZAB"));
        user = user != null ? user : ssoUser(first(query, "xyzab"));
        if (user != null) {
            html.append("<p>Signed in as ").append(escape(user)).append("</p>");
        }
        html.append("<ul>");
        for (Map.Entry<String, List<String>> param : query.entrySet()) {
            html.append("<li>").append(escape(param.getKey())).append(" = ").append(escape(String.join(",", param.getValue()))).append("</li>");
        }
        html.append("</ul>");
        StubWorld world = m_world;
        String account = first(query, "acctId");
        if (world != null && account != null && world.cash(account) != null) {
            html.append("<p>Account ").append(escape(account)).append(" cash ")
                    .append(String.format(Locale.US, "%,.2f", world.cash(account))).append("</p><ul>");
            for (StubWorld.Position position : world.positions(account).values()) {
                StubWorld.Contract contract = world.contract(position.m_conid);
                html.append("<li>").append(contract != null ? contract.m_symbol : String.valueOf(position.m_conid))
                        .append(" ").append(position.m_size).append("</li>");
            }
            html.append("</ul>");
        }
        String provision = first(query, "cesProvision");
        if (provision != null) {
            try {
                JSONObject config = new JSONObject(new String(java.util.Base64.getDecoder().decode(provision.replace(' ', '+')), StandardCharsets.UTF_8)).optJSONObject("cesConfig");
                html.append("<p>").append(escape(config != null ? config.getJSONObject("question").getString("text") : "no survey")).append("</p>");
            } catch (IllegalArgumentException | JSONException e) {
                reply(exchange, 400, "text/plain", "unreadable cesProvision: " + e.getMessage());
                return;
            }
        }
        String conid = first(query, "conid");
        conid = conid != null || first(query, "conidex") == null ? conid : first(query, "conidex").split("@")[0];
        StubWorld.Contract contract = world != null && conid != null && conid.matches("\\d+") ? world.contract(Integer.parseInt(conid)) : null;
        if (contract != null) {
            html.append("<p>").append(escape(contract.m_symbol)).append(" ").append(escape(contract.m_description))
                    .append(" last ").append(contract.m_last).append("</p>");
        }
        html.append("</body></html>");
        reply(exchange, 200, "text/html; charset=utf-8", html.toString());
    }

    private void sso(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod()) && ssoUser(first(query(exchange.getRequestURI().getRawQuery()), "xyzab")) != null) {
            page(exchange);
            return;
        }
        String user = exchange.getRequestHeaders().getFirst("X-USERNAME");
        Map<String, List<String>> form = query(body(exchange));
        String answer;
        if (user == null || user.isEmpty()) {
            answer = "ERROR=no user\n";
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            m_ssoTokens.put(token, user);
            answer = "USERID=" + user + "\nXYZAB=" + token + "\nACTION=" + first(form, "action") + "\n";
        }
        reply(exchange, 200, "text/plain", answer);
    }

    private void miscUrls(HttpExchange exchange) throws IOException, JSONException {
        String buildType = exchange.getRequestHeaders().getFirst("buildType");
        JSONObject urls = new JSONObject();
        List<String> aliases = query(exchange.getRequestURI().getRawQuery()).get("alias");
        if (aliases != null) {
            for (String alias : aliases) {
                // the sign-in service is the world's OAuth stand-in, where there is one
                String url = !"ibroker_auth_endpoint".equals(alias) ? baseUrl() + "/link/" + (buildType != null ? buildType : "android") + "/" + alias
                        : m_world != null ? m_world.authEndPoint() : null;
                if (url != null) {
                    urls.put(alias, url);
                }
            }
        }
        reply(exchange, 200, "application/json", urls.toString());
    }

    private void cesConfiguration(HttpExchange exchange) throws IOException, JSONException {
        String lang = new JSONObject(body(exchange)).optString("lang", "en");
        boolean german = lang.startsWith("de");
        org.json.JSONArray configs = new org.json.JSONArray()
                .put(new JSONObject().put("ccid", "367669969").put("aq", "MAX 1")
                        .put("question", new JSONObject().put("tag", "order").put("text", german ? "War die Order einfach?" : "How easy was it to place your order?")))
                .put(new JSONObject().put("ccid", "593637324").put("aq", "MAX 3")
                        .put("question", new JSONObject().put("tag", "navigation").put("text", german ? "War es einfach, das zu finden?" : "It was easy to find this.")));
        reply(exchange, 200, "application/json", configs.toString());
    }

    private void carbon(HttpExchange exchange) throws IOException, JSONException {
        String user = ssoUser(exchange.getRequestHeaders().getFirst("X-XYZAB"));
        if (user == null) {
            reply(exchange, 401, "text/plain", "SSO credentials required");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        String account = first(query, "account");
        StubWorld world = m_world;
        JSONObject answer = new JSONObject();
        if (world == null || account == null || world.cash(account) == null) {
            answer.put("errorCode", "NO_ACCOUNT").put("errorMessage", "Unknown account " + account);
        } else if (path.endsWith("/library")) {
            answer.put("projects", new org.json.JSONArray()
                    .put(new JSONObject().put("id", "forest").put("name", "Forest protection").put("pricePerTon", 12.5))
                    .put(new JSONObject().put("id", "wind").put("name", "Wind power").put("pricePerTon", 9.0)));
        } else if (path.endsWith("/summary")) {
            double invested = 0;
            for (StubWorld.Position position : world.positions(account).values()) {
                invested += Math.abs(world.marketValue(position));
            }
            double offset = 0;
            for (StubWorld.CarbonOffset purchase : world.carbonOffsets()) {
                if (purchase.m_user.equals(user) && purchase.m_account.equals(account) && purchase.m_date.startsWith(first(query, "year") + "-")) {
                    offset += purchase.m_tons;
                }
            }
            answer.put("year", Integer.parseInt(first(query, "year"))).put("footprint", invested / 1e6 * 50).put("offset", offset);
        } else {
            org.json.JSONArray transactions = new org.json.JSONArray();
            for (StubWorld.CarbonOffset purchase : world.carbonOffsets()) {
                if (purchase.m_user.equals(user) && purchase.m_account.equals(account)) {
                    transactions.put(new JSONObject().put("date", purchase.m_date).put("project", purchase.m_project)
                            .put("tons", purchase.m_tons).put("cost", purchase.m_cost));
                }
            }
            answer.put("transactions", transactions);
        }
        reply(exchange, 200, "application/json", answer.toString());
    }

    private void features(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(body(exchange));
        JSONObject filters = request.optJSONObject("applicationFilters");
        JSONObject context = request.optJSONObject("context");
        if (filters == null || context == null) {
            reply(exchange, 400, "text/plain", "applicationFilters and context are required");
            return;
        }
        JSONObject features = new JSONObject()
                .put("language", filters.optString("language"))
                .put("country", filters.optString("country"))
                .put("welcome_variant", Math.abs(context.optString("userId").hashCode()) % 2 == 0 ? "A" : "B")
                .put("application", context.optString("applicationId"))
                .put("DISCOVER_TOOL", String.valueOf(context.optString("applicationId").startsWith("impact")));
        if (m_world != null) {
            for (String feature : m_world.abFeatures()) {
                features.put(feature, "true");
            }
        }
        reply(exchange, 200, "application/json", new JSONObject().put("context", new JSONObject().put("features", features)).toString());
    }

    private void scannerMetadata(HttpExchange exchange) throws IOException, JSONException {
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        String secType = first(query, "secType");
        StubWorld world = m_world;
        org.json.JSONArray instruments = new org.json.JSONArray();
        if (world != null) {
            for (StubWorld.Contract contract : world.contracts().values()) {
                if (secType == null || secType.equals(contract.m_secType)) {
                    instruments.put(new JSONObject().put("conid", contract.m_conid).put("symbol", contract.m_symbol)
                            .put("exchange", contract.m_exchange));
                }
            }
        }
        reply(exchange, 200, "application/json", new JSONObject().put("secType", secType)
                .put("instruments", instruments).toString());
    }

    private void reply(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        m_requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** The parameters of a raw query (or form body), each with its values in order. */
    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The accounts that may have recurring investments and the world's plans (id, conid, account,
     * active, frequency, the next run a week or a month from now), or with tradeId the plan whose run made that execution.
     */
    private void recurringInvestments(HttpExchange exchange) throws IOException, JSONException {
        String tradeId = first(query(exchange.getRequestURI().getRawQuery()), "tradeId");
        StubWorld world = m_world;
        org.json.JSONArray plans = new org.json.JSONArray();
        if (world != null) {
            for (StubWorld.RecurringPlan plan : world.recurringPlans()) {
                if (tradeId == null || plan.m_execIds.contains(tradeId)) {
                    plans.put(new JSONObject().put("id", plan.m_id).put("conid", plan.m_conid).put("account", plan.m_account)
                            .put("active", true).put("frequency", plan.m_frequency)
                            .put("nextDate", System.currentTimeMillis() + ("WEEKLY".equals(plan.m_frequency) ? 7 : 30) * 24 * 3600 * 1000L));
                }
            }
        }
        org.json.JSONArray eligible = new org.json.JSONArray(world == null ? java.util.List.of() : world.recurringEligible());
        reply(exchange, 200, "application/json", new JSONObject().put("eligibleAccounts", eligible).put("plans", plans).toString());
    }

    /** The access rights of the user in X-USERNAME, from the world (UARDataManager reads them). */
    private void userAccessRights(HttpExchange exchange) throws IOException, JSONException {
        String user = exchange.getRequestHeaders().getFirst("X-USERNAME");
        StubWorld world = m_world;
        org.json.JSONArray rights = new org.json.JSONArray();
        if (world != null && user != null) {
            for (String right : world.accessRights(user)) {
                rights.put(new JSONObject().put("rightCode", right));
            }
        }
        reply(exchange, 200, "application/json", new JSONObject().put("success", user != null)
                .put("payload", new JSONObject().put("user", new JSONObject().put("userHasAccessRights", rights))).toString());
    }
}
