package AlvoVik;

import org.json.JSONArray;
import org.json.JSONException;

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
    /** The secret the device shares with the IB Key server since the user was enabled (hex). */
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
     * Reports this device and answers with its banking state. This build has no IB Key server
     * link: the state is the one last stored in the preferences (flags "true"/"false", accounts and
     * cards as JSON arrays), and the report time is recorded. The pin, which signs a report sent to
     * a server, is not needed for that. A not activated app fails with APP_NOT_ACTIVATED, stored
     * data that cannot be read with FAILED_TO_READ_DATA.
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
        final DirectDebitsAccount[] ddAccounts;
        final CheckScanAccount[] csAccounts;
        final ArrayList<String> debitCards;
        final ArrayList<String> dcMerchants;
        try {
            JSONArray dd = jsonArray(pa, "DIRECT_DEBIT_ACCOUNTS");
            ddAccounts = new DirectDebitsAccount[dd.length()];
            for (int i = 0; i < dd.length(); i++) {
                ddAccounts[i] = DirectDebitsAccount.fromJson(dd.getJSONObject(i));
            }
            JSONArray cs = jsonArray(pa, "CHECK_SCAN_ACCOUNTS");
            csAccounts = new CheckScanAccount[cs.length()];
            for (int i = 0; i < cs.length(); i++) {
                csAccounts[i] = CheckScanAccount.fromJson(cs.getJSONObject(i));
            }
            debitCards = strings(jsonArray(pa, "DEBIT_CARDS"));
            dcMerchants = strings(jsonArray(pa, "DC_MERCHANTS"));
        } catch (JSONException e) {
            pa.onLogError(TAG, "reportToServer() failed to read the stored banking state", e);
            callback.fail(KeyCallbackError.FAILED_TO_READ_DATA);
            return;
        }
        pa.storePrefStringValue(LAST_REPORTED_AT, Long.toString(System.currentTimeMillis()));
        callback.success(flag(pa, "BANKING_AVAILABLE"), debitCards, dcMerchants,
                flag(pa, "DIRECT_DEBIT_AVAILABLE"), flag(pa, "CHECK_SCAN_AVAILABLE"), ddAccounts,
                flag(pa, "HAS_ASSOCIATED_DEBIT_CARD"), csAccounts, UUID.randomUUID().toString());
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
            byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest((secret + ":" + pin).getBytes(java.nio.charset.StandardCharsets.UTF_8));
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

    private static boolean flag(IPlatformAccessor pa, String key) {
        return "true".equals(pa.fetchPrefStringValue(key));
    }

    private static JSONArray jsonArray(IPlatformAccessor pa, String key) throws JSONException {
        String json = pa.fetchPrefStringValue(key);
        return json == null || json.isEmpty() ? new JSONArray() : new JSONArray(json);
    }

    private static ArrayList<String> strings(JSONArray array) throws JSONException {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getString(i));
        }
        return out;
    }

    private static long parseLong(String value) {
        return value != null ? Long.parseLong(value) : 0L;
    }
}
