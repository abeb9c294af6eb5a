package AlvoVik;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The IB Key module's entry point for one server environment. Activation, the device uid and the
 * banking state reported by the server are kept in the platform accessor's preferences.
 */
public class IBKey {
    private static final String TAG = "IBKey";
    private static final String APP_ACTIVATED = "IBK_APP_ACTIVATED";
    private static final String IBKEY_UID = "IBKEY_UID";
    private static final String LAST_REPORTED_AT = "LAST_REPORTED_AT";
    /** The user's debit cards, as the last report's answer listed them (a JSON array). */
    private static final String DEBIT_CARDS = "DEBIT_CARDS";
    /** The device's own secret, made when the first user was enabled on it (hex). */
    private static final String DEVICE_SECRET = "IBKEY_SECRET";
    /** A report is due again one day after the last one. */
    private static final long REPORT_PERIOD = 24L * 60 * 60 * 1000;

    private final ServerEnvironment m_serverEnvironment;
    private final IPlatformAccessor m_platformAccessor;

    public IBKey(ServerEnvironment serverEnvironment, IPlatformAccessor platformAccessor) {
        m_serverEnvironment = serverEnvironment;
        m_platformAccessor = platformAccessor;
    }

    public ServerEnvironment serverEnvironment() {
        return m_serverEnvironment;
    }

    /** Reads only the activation flag; the keys themselves are not opened. */
    public static boolean isAppActivatedLite(boolean logsOn, IPlatformAccessor platformAccessor) {
        boolean activated = "true".equals(platformAccessor.fetchPrefStringValue(APP_ACTIVATED));
        if (logsOn) {
            platformAccessor.onLog(TAG, 2, "isAppActivatedLite() = " + activated);
        }
        return activated;
    }

    /** The id of this installation for the IB Key server, made (a random UUID) and stored on first use. */
    public static String getOrCreateIbKeyUid(IPlatformAccessor platformAccessor) {
        String uid = platformAccessor.fetchPrefStringValue(IBKEY_UID);
        if (uid == null || uid.isEmpty()) {
            uid = UUID.randomUUID().toString();
            platformAccessor.storePrefStringValue(IBKEY_UID, uid);
        }
        return uid;
    }

    /** An activated app needs a report when it never reported or reported over a day ago. */
    public boolean reportNeeded(boolean logsOn, IPlatformAccessor platformAccessor) {
        if (!isAppActivatedLite(logsOn, platformAccessor)) {
            return false;
        }
        long lastReportedAt = parseLong(platformAccessor.fetchPrefStringValue(LAST_REPORTED_AT));
        boolean needed = System.currentTimeMillis() - lastReportedAt >= REPORT_PERIOD;
        if (logsOn) {
            platformAccessor.onLog(TAG, 2, "reportNeeded() lastReportedAt=" + lastReportedAt + " -> " + needed);
        }
        return needed;
    }

    /**
     * Reports this device to the IB Key server: its push token, which the server reaches it by,
     * and answers with the banking state the server keeps for the device's user (its direct-debit
     * accounts and their enrolment, its debit cards). The report time and the cards are kept. The
     * pin, which would sign the report, is not needed for that. A not activated app fails with APP_NOT_ACTIVATED; a server
     * that cannot be reached with HTTP_CONNECTION_FAILED; the server's refusal with its error.
     */
    public void reportToServer(boolean logsOn, String pin, PhoneReportCallback callback) {
        IPlatformAccessor pa = m_platformAccessor;
        if (logsOn) {
            pa.onLog(TAG, 1, "reportToServer() called, environment=" + m_serverEnvironment);
        }
        if (!isAppActivatedLite(logsOn, pa)) {
            callback.fail(KeyCallbackError.APP_NOT_ACTIVATED);
            return;
        }
        final JSONObject reply;
        final DirectDebitsAccount[] accounts;
        final ArrayList<String> debitCards = new ArrayList<>();
        try {
            reply = post("/report", new JSONObject().put("pushToken", pa.getEndpointUrl()));
            accounts = ddAccounts(reply);
            JSONArray cards = reply.optJSONArray("debitCards");
            for (int i = 0; cards != null && i < cards.length(); i++) {
                debitCards.add(cards.getString(i));
            }
        } catch (IbKeyServerException e) {
            callback.fail(e.m_error);
            return;
        } catch (JSONException e) {
            callback.fail(KeyCallbackError.INVALID_JSON_RESPONSE);
            return;
        }
        pa.storePrefStringValue(LAST_REPORTED_AT, Long.toString(System.currentTimeMillis()));
        pa.storePrefStringValue(DEBIT_CARDS, new JSONArray(debitCards).toString());
        callback.success(reply.optBoolean("bankingAvailable"), debitCards, new ArrayList<String>(),
                reply.optBoolean("directDebitAvailable"), false, accounts,
                false, new CheckScanAccount[0], UUID.randomUUID().toString());
    }

    /**
     * Enrols the account for direct debits, or ends its enrolment, at the IB Key server: the
     * accounts as they are now, or the error.
     */
    public DirectDebitsAccount[] enrolDirectDebit(String accountId, boolean enrolled) throws IbKeyServerException {
        try {
            return ddAccounts(post("/dd/enrol", new JSONObject().put("accountId", accountId).put("enrolled", enrolled)));
        } catch (JSONException e) {
            throw new IbKeyServerException(KeyCallbackError.INVALID_JSON_RESPONSE);
        }
    }

    /**
     * Approves or denies the incoming direct debit of the request id at the IB Key server, signed
     * with the response to the request id that the PIN gives; a wrong PIN gives a response the
     * server refuses.
     */
    public void authorizeDirectDebit(String pin, String requestId, boolean approve) throws IbKeyServerException {
        String response = challengeResponse(pin, requestId);
        if (response == null) {
            throw new IbKeyServerException(KeyCallbackError.APP_NOT_ACTIVATED);
        }
        try {
            post("/dd/authorize", new JSONObject().put("requestId", requestId).put("approve", approve).put("response", response));
        } catch (JSONException e) {
            throw new IbKeyServerException(KeyCallbackError.INVALID_JSON_RESPONSE);
        }
    }

    /**
     * Approves the sign-in that waits at the seamless-auth URL (of the IB Key server) with the
     * response to the URL that the PIN gives; a wrong PIN gives a response the server refuses.
     */
    public void seamlessAuthenticate(String pin, String authUrl) throws IbKeyServerException {
        if (!authUrl.startsWith("/") && !authUrl.startsWith(serverUrl() + "/")) {
            throw new IbKeyServerException(KeyCallbackError.INVALID_SEAMLESS_AUTH_URL);
        }
        String response = challengeResponse(pin, authUrl);
        if (response == null) {
            throw new IbKeyServerException(KeyCallbackError.APP_NOT_ACTIVATED);
        }
        try {
            post(authUrl, new JSONObject().put("response", response));
        } catch (JSONException e) {
            throw new IbKeyServerException(KeyCallbackError.INVALID_JSON_RESPONSE);
        }
    }

    /**
     * Enables the user on this device at the IB Key server, which checks the user's name and
     * password: the device makes its secret on the first enabling (it never leaves the device) and
     * gives the server the user's key for the PIN. IB Key is then active on the device.
     */
    public void enableUser(String userName, String password, String pin) throws IbKeyServerException {
        try {
            enable("/enable", new JSONObject().put("user", userName).put("password", password), pin);
        } catch (JSONException e) {
            throw new IbKeyServerException(KeyCallbackError.INVALID_JSON_RESPONSE);
        }
    }

    /**
     * Enables the user whose sign-in session (of a QR code's link) the IB Key server knows by the
     * session id, as enableUser does; the server refuses a malformed, unknown or used session id.
     */
    public void enableUserWithSessionId(String sessionId, String pin) throws IbKeyServerException {
        try {
            enable("/enable/session", new JSONObject().put("sessionId", sessionId), pin);
        } catch (JSONException e) {
            throw new IbKeyServerException(KeyCallbackError.INVALID_JSON_RESPONSE);
        }
    }

    private void enable(String path, JSONObject request, String pin) throws IbKeyServerException, JSONException {
        String secret = m_platformAccessor.fetchPrefStringValue(DEVICE_SECRET);
        if (secret == null) {
            secret = UUID.randomUUID().toString().replace("-", "");
        }
        post(path, secret, request.put("key", userKey(secret, pin)));
        m_platformAccessor.storePrefStringValue(DEVICE_SECRET, secret);
        m_platformAccessor.storePrefStringValue(APP_ACTIVATED, "true");
    }

    /**
     * Changes the PIN of the device's user at the IB Key server: the new key, signed with the
     * response to it that the current PIN gives; a wrong current PIN fails with PIN_CHANGE_FAILED.
     */
    public void changePin(String pin, String newPin) throws IbKeyServerException {
        String secret = m_platformAccessor.fetchPrefStringValue(DEVICE_SECRET);
        String response = challengeResponse(pin, userKey(secret, newPin));
        if (response == null) {
            throw new IbKeyServerException(KeyCallbackError.APP_NOT_ACTIVATED);
        }
        try {
            post("/pin", new JSONObject().put("key", userKey(secret, newPin)).put("response", response));
        } catch (JSONException e) {
            throw new IbKeyServerException(KeyCallbackError.INVALID_JSON_RESPONSE);
        }
    }

    /** An IB Key server call that failed, with its error. */
    public static class IbKeyServerException extends Exception {
        public final KeyCallbackError m_error;

        public IbKeyServerException(KeyCallbackError error) {
            super(error.name());
            m_error = error;
        }
    }

    /** The server of the environment: the setting cylerel.ibkey.url points every environment at one. */
    private static String serverUrl() {
        return System.getProperty("cylerel.ibkey.url", "https://ibkey.broker.example");
    }

    /**
     * Posts the request to the path of the server (or to a full URL the server gave), with the
     * device's name at the server (the SHA-256 of its secret, so the secret stays on the device),
     * and answers the server's reply.
     */
    private JSONObject post(String path, JSONObject request) throws IbKeyServerException, JSONException {
        String secret = m_platformAccessor.fetchPrefStringValue(DEVICE_SECRET);
        if (secret == null) {
            throw new IbKeyServerException(KeyCallbackError.APP_NOT_ACTIVATED);
        }
        return post(path, secret, request);
    }

    private JSONObject post(String path, String secret, JSONObject request) throws IbKeyServerException, JSONException {
        final String text;
        try {
            String device = sha256Hex(secret);
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(path.startsWith("/") ? serverUrl() + path : path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(request.put("device", device).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in == null) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            m_platformAccessor.onLogError(TAG, path + " failed", e);
            throw new IbKeyServerException(KeyCallbackError.HTTP_CONNECTION_FAILED);
        }
        JSONObject reply = new JSONObject(text);
        if (reply.has("error")) {
            KeyCallbackError error;
            try {
                error = KeyCallbackError.valueOf(reply.getString("error"));
            } catch (IllegalArgumentException e) {
                error = KeyCallbackError.INVALID_JSON_RESPONSE;
            }
            throw new IbKeyServerException(error);
        }
        return reply;
    }

    private static DirectDebitsAccount[] ddAccounts(JSONObject reply) throws JSONException {
        JSONArray dd = reply.optJSONArray("directDebitAccounts");
        DirectDebitsAccount[] accounts = new DirectDebitsAccount[dd != null ? dd.length() : 0];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = DirectDebitsAccount.fromJson(dd.getJSONObject(i));
        }
        return accounts;
    }

    /**
     * The response to a challenge, 8 digits: HMAC-SHA256 of the challenge with the user's key,
     * which is SHA-256 of the device secret and the PIN; the IB Key server, which knows the key,
     * checks it. A wrong PIN gives a response the server refuses. Null when the app is not
     * activated.
     */
    public String challengeResponse(String pin, String challenge) {
        String secret = m_platformAccessor.fetchPrefStringValue(DEVICE_SECRET);
        if (!isAppActivatedLite(false, m_platformAccessor) || secret == null) {
            return null;
        }
        try {
            byte[] key = sha256(secret + ":" + pin);
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
            byte[] h = mac.doFinal(challenge.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            int value = ((h[0] & 0x7f) << 24 | (h[1] & 0xff) << 16 | (h[2] & 0xff) << 8 | (h[3] & 0xff)) % 100_000_000;
            return String.format(java.util.Locale.US, "%08d", value);
        } catch (java.security.GeneralSecurityException e) {
            m_platformAccessor.onLogError(TAG, "challengeResponse() failed", e);
            return null;
        }
    }

    /** The user's key (hex): SHA-256 of the device's secret and the PIN, which the IB Key server keeps. */
    private static String userKey(String secret, String pin) {
        return sha256Hex(secret + ":" + pin);
    }

    private static String sha256Hex(String text) {
        return String.format("%064x", new java.math.BigInteger(1, sha256(text)));
    }

    private static byte[] sha256(String text) {
        try {
            return java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseLong(String value) {
        return value != null ? Long.parseLong(value) : 0L;
    }
}
