package stubs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the IB Key server, the sign-in service behind the login's challenge/response
 * second factor (auth type 4). It keeps each enabled user's key (SHA-256 of the device's secret
 * and the user's PIN, as given when the user was enabled on the device), makes the challenge of
 * each login that asks for it, and checks the response: the first 31 bits of HMAC-SHA256 of the
 * challenge with the user's key, as 8 decimal digits.
 */
public class IbKeyService {
    /** demo4's device secret, which the device holds once demo4 is enabled on it, and PIN. */
    public static final String DEMO4_DEVICE_SECRET = "5f1c0a9e7d3b42c8a6e4f2019b7d5c3e";
    public static final String DEMO4_PIN = "2468";

    private final SecureRandom m_random = new SecureRandom();
    /** The enabled users' keys, by user name. */
    private final Map<String, byte[]> m_keys = new ConcurrentHashMap<>();
    /** The challenge each waiting login was given, by the app's CLIENT_ID. */
    private final Map<Long, String> m_challenges = new ConcurrentHashMap<>();

    public IbKeyService(TradingServerStub server) {
        enable("demo4", DEMO4_DEVICE_SECRET, DEMO4_PIN);
    }

    /** Registers the user's device: its secret and the user's PIN give the user's key. */
    public void enable(String userName, String deviceSecret, String pin) {
        try {
            m_keys.put(userName, MessageDigest.getInstance("SHA-256").digest((deviceSecret + ":" + pin).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new challenge, 8 random digits, for the login of the client. */
    public String challenge(long clientId) {
        String challenge = String.format(Locale.US, "%08d", m_random.nextInt(100_000_000));
        m_challenges.put(clientId, challenge);
        return challenge;
    }

    /** Whether the response answers the challenge of the client's login with the user's key; the challenge is used up. */
    public boolean verify(long clientId, String userName, String response) {
        String challenge = m_challenges.remove(clientId);
        byte[] key = m_keys.get(userName);
        if (challenge == null || key == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] h = mac.doFinal(challenge.getBytes(StandardCharsets.UTF_8));
            int value = ((h[0] & 0x7f) << 24 | (h[1] & 0xff) << 16 | (h[2] & 0xff) << 8 | (h[3] & 0xff)) % 100_000_000;
            return String.format(Locale.US, "%08d", value).equals(response);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
