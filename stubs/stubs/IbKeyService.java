package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the IB Key server, the sign-in service behind the login's challenge/response
 * second factor (auth type 4). It keeps each enabled user's key (SHA-256 of the device's secret
 * and the user's PIN, as given when the user was enabled on the device), makes the challenge of
 * each login that asks for it, and checks the response: the first 31 bits of HMAC-SHA256 of the
 * challenge with the user's key, as 8 decimal digits. The challenge of demo9, whose IB Key app
 * signs it on the device (sDSA), comes with the app's challenge (16 hex digits) and the verifier,
 * SHA-1 of the login's challenge and the app's, both read as hex.
 * <p>
 * Its REST API, on 127.0.0.1 and a free port (the setting cylerel.ibkey.url, set here), serves
 * the device: a device names itself by the SHA-256 of its secret. POST /enable enables a user
 * of the trading server (name and password) on the device with the key of the PIN the user
 * chose; POST /enable/session does so for the user of a session id (see enableSession), once;
 * POST /pin changes the key of the device's user, signed with the response to the new key
 * that the current key gives; POST /report records the push
 * token the device reports and answers the user's direct-debit accounts with their enrolment
 * and the user's debit cards (demo1: VISA 4242, demo4: MASTERCARD 5100);
 * POST /dd/enrol enrols an account or ends its enrolment; POST /dd/authorize approves or denies an
 * incoming direct debit (see incomingDebit) with the response to its request id, which the user's
 * PIN gives; POST to a seamless sign-in's URL (see seamlessSignIn) approves that sign-in with the
 * response to the URL. Errors are {"error": name of the IB Key error}.
 */
public class IbKeyService {
    /** The users whose IB Key app signs the challenge on the device (sDSA). */
    private static final java.util.Set<String> SDSA_USERS = java.util.Set.of("demo9");

    private final SecureRandom m_random = new SecureRandom();
    /** The enabled users' keys, by user name. */
    private final Map<String, byte[]> m_keys = new ConcurrentHashMap<>();
    /** The challenge each waiting login was given, by the app's CLIENT_ID. */
    private final Map<Long, String> m_challenges = new ConcurrentHashMap<>();

    /** The setting that points the app's IB Key module at this server. */
    public static final String URL_PROPERTY = "cylerel.ibkey.url";

    /** The user of each enabled device, by the hex SHA-256 of the device's secret. */
    private final Map<String, String> m_devices = new ConcurrentHashMap<>();
    /** The users of the sessions that wait for a device to enable them, by session id. */
    private final Map<String, String> m_enableSessions = new ConcurrentHashMap<>();
    /** The push token each user's device reported last. */
    private final Map<String, String> m_pushTokens = new ConcurrentHashMap<>();
    /** Each user's debit cards, as the report lists them. */
    private final Map<String, java.util.List<String>> m_debitCards = new ConcurrentHashMap<>();
    /** Each user's direct-debit accounts and whether each is enrolled. */
    private final Map<String, Map<String, Boolean>> m_ddAccounts = new ConcurrentHashMap<>();
    /** The incoming direct debits by request id: user, account, then "waiting", "approved" or "denied". */
    private final Map<String, String[]> m_debits = new ConcurrentHashMap<>();
    /** The sign-ins waiting for seamless authentication, by id: user, then "waiting" or "approved". */
    private final Map<String, String[]> m_seamless = new ConcurrentHashMap<>();
    private final HttpServer m_http;
    private final TradingServerStub m_server;

    public IbKeyService(TradingServerStub server) throws IOException {
        m_server = server;
        Map<String, Boolean> accounts = new LinkedHashMap<>();
        accounts.put("U4440004", false);
        accounts.put("U4440005", false);
        m_ddAccounts.put("demo4", accounts);
        m_debitCards.put("demo1", java.util.List.of("VISA 4242"));
        m_debitCards.put("demo4", java.util.List.of("MASTERCARD 5100"));
        m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_http.createContext("/", this::serve);
        m_http.start();
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + m_http.getAddress().getPort());
    }

    /** The push token the user's device reported last, or null. */
    public String pushToken(String userName) {
        return m_pushTokens.get(userName);
    }

    /** Whether the user's account is enrolled for direct debits. */
    public boolean enrolled(String userName, String accountId) {
        return Boolean.TRUE.equals(m_ddAccounts.get(userName).get(accountId));
    }

    /** A bank asks to debit the user's account: the new debit's request id, which the push carries to the device. */
    public String incomingDebit(String userName, String accountId) {
        String requestId = "DD" + (100000 + m_random.nextInt(900000));
        m_debits.put(requestId, new String[] {userName, accountId, "waiting"});
        return requestId;
    }

    /**
     * A sign-in of the user elsewhere that waits for IB Key (seamless authentication): the URL
     * that the push to the user's device carries, where the device answers it.
     */
    public String seamlessSignIn(String userName) {
        String id = "SA" + (100000 + m_random.nextInt(900000));
        m_seamless.put(id, new String[] {userName, "waiting"});
        return "http://127.0.0.1:" + m_http.getAddress().getPort() + "/seamless/" + id;
    }

    /**
     * The user signed in to the web portal asks to enable IB Key on a device: the session id (32
     * hex digits) that the portal's QR code carries to the device.
     */
    public String enableSession(String userName) {
        String sessionId = String.format("%016x%016x", m_random.nextLong(), m_random.nextLong());
        m_enableSessions.put(sessionId, userName);
        return sessionId;
    }

    /** "waiting" or "approved". */
    public String seamlessState(String url) {
        return m_seamless.get(url.substring(url.lastIndexOf('/') + 1))[1];
    }

    /** "waiting", "approved" or "denied". */
    public String debitState(String requestId) {
        return m_debits.get(requestId)[2];
    }

    public void close() {
        m_http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String user = m_devices.get(request.optString("device"));
            String path = exchange.getRequestURI().getPath();
            if ("/enable".equals(path)) {
                reply = enable(request);
            } else if ("/enable/session".equals(path)) {
                reply = enableSession(request);
            } else if (user == null) {
                reply = error("APP_NOT_ACTIVE");
            } else if ("/report".equals(path)) {
                m_pushTokens.put(user, request.getString("pushToken"));
                reply = accounts(user);
            } else if ("/dd/enrol".equals(path) && m_ddAccounts.get(user).containsKey(request.getString("accountId"))) {
                m_ddAccounts.get(user).put(request.getString("accountId"), request.getBoolean("enrolled"));
                reply = accounts(user);
            } else if ("/pin".equals(path)) {
                reply = changePin(user, request);
            } else if ("/dd/authorize".equals(path)) {
                reply = authorize(user, request);
            } else if (path.startsWith("/seamless/")) {
                reply = seamless(user, "http://127.0.0.1:" + m_http.getAddress().getPort() + path, request);
            } else {
                reply = error("SERVER_ERROR");
            }
        } catch (Exception e) {
            reply = error("INVALID_JSON_RESPONSE");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.has("error") ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The user is enabled on the device once the password is the user's: the user's key, and the device's user. */
    private JSONObject enable(JSONObject request) throws Exception {
        String user = request.getString("user");
        if (!m_server.passwordMatches(user, request.getString("password"))) {
            return error("SE_UNKNOWN_USER");
        }
        m_keys.put(user, java.util.HexFormat.of().parseHex(request.getString("key")));
        m_devices.put(request.getString("device"), user);
        return new JSONObject().put("user", user);
    }

    /** The session's user is enabled on the device, once: a session id of another form is malformed, an unknown or used one invalid. */
    private JSONObject enableSession(JSONObject request) throws Exception {
        String sessionId = request.getString("sessionId");
        if (!sessionId.matches("[0-9a-f]{32}")) {
            return error("QR_CODE_SESSION_ID_MALFORMED");
        }
        String user = m_enableSessions.remove(sessionId);
        if (user == null) {
            return error("QR_CODE_SESSION_ID_INVALID");
        }
        m_keys.put(user, java.util.HexFormat.of().parseHex(request.getString("key")));
        m_devices.put(request.getString("device"), user);
        return new JSONObject().put("user", user);
    }

    /** The user's new key, once the response to it is the one the current key gives. */
    private JSONObject changePin(String user, JSONObject request) throws Exception {
        String key = request.getString("key");
        if (!response(m_keys.get(user), key).equals(request.getString("response"))) {
            return error("PIN_CHANGE_FAILED");
        }
        m_keys.put(user, java.util.HexFormat.of().parseHex(key));
        return new JSONObject().put("user", user);
    }

    /** A waiting debit of the user's is approved or denied once the response to its request id is the user's. */
    private JSONObject authorize(String user, JSONObject request) throws Exception {
        String requestId = request.getString("requestId");
        String[] debit = m_debits.get(requestId);
        if (debit == null || !debit[0].equals(user) || !"waiting".equals(debit[2])) {
            return error("DIRECT_DEBIT_INVALID_REQUEST_ID");
        }
        if (!response(m_keys.get(user), requestId).equals(request.getString("response"))) {
            return error("INVALID_CHALLENGE_RESPONSE");
        }
        debit[2] = request.getBoolean("approve") ? "approved" : "denied";
        return new JSONObject().put("requestId", requestId).put("state", debit[2]);
    }

    /** A waiting sign-in of the user's is approved by the response to its URL with the user's key. */
    private JSONObject seamless(String user, String url, JSONObject request) throws Exception {
        String[] signIn = m_seamless.get(url.substring(url.lastIndexOf('/') + 1));
        if (signIn == null || !signIn[0].equals(user) || !"waiting".equals(signIn[1])) {
            return error("INVALID_SEAMLESS_AUTH_URL");
        }
        if (!response(m_keys.get(user), url).equals(request.getString("response"))) {
            return error("INVALID_CHALLENGE_RESPONSE");
        }
        signIn[1] = "approved";
        return new JSONObject().put("state", signIn[1]);
    }

    private JSONObject accounts(String user) throws Exception {
        JSONArray accounts = new JSONArray();
        for (Map.Entry<String, Boolean> account : m_ddAccounts.getOrDefault(user, Map.of()).entrySet()) {
            accounts.put(new JSONObject().put("accountId", account.getKey()).put("enrolled", account.getValue()));
        }
        return new JSONObject().put("directDebitAvailable", true).put("directDebitAccounts", accounts)
                .put("debitCards", new JSONArray(m_debitCards.getOrDefault(user, java.util.List.of())));
    }

    private static JSONObject error(String name) {
        try {
            return new JSONObject().put("error", name);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new challenge, 8 random digits, for the login of the client; for a user whose IB Key app
     * signs it (sDSA), followed by the app's challenge and the verifier, a line each.
     */
    public String challenge(long clientId, String userName) {
        String challenge = String.format(Locale.US, "%08d", m_random.nextInt(100_000_000));
        m_challenges.put(clientId, challenge);
        if (!SDSA_USERS.contains(userName)) {
            return challenge;
        }
        String appChallenge = String.format("%016x", m_random.nextLong());
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(java.util.HexFormat.of().parseHex(challenge));
            return challenge + "\n" + appChallenge + "\n" + java.util.HexFormat.of().formatHex(sha1.digest(java.util.HexFormat.of().parseHex(appChallenge)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the response answers the challenge of the client's login with the user's key; the challenge is used up. */
    public boolean verify(long clientId, String userName, String response) {
        String challenge = m_challenges.remove(clientId);
        byte[] key = m_keys.get(userName);
        return challenge != null && key != null && response(key, challenge).equals(response);
    }

    /** The response to the challenge with the key. */
    private static String response(byte[] key, String challenge) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] h = mac.doFinal(challenge.getBytes(StandardCharsets.UTF_8));
            int value = ((h[0] & 0x7f) << 24 | (h[1] & 0xff) << 16 | (h[2] & 0xff) << 8 | (h[3] & 0xff)) % 100_000_000;
            return String.format(Locale.US, "%08d", value);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
