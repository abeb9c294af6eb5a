package AlvoVik;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The IB Key module's storage helpers: the device id's hash, and the keys the IB Key server gave,
 * kept in a file encrypted with a key made from the device's serial number and OCRA key.
 */
public abstract class IBKeyUtils {
    private static final String TAG = "IBKey IBKeyUtils";
    /** The preference that names the storage's cipher; without it the storage is not read. */
    private static final String ENCRYPTION_METHOD = "encryptionMethod";
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    /** The device id's digest by the algorithm, as hex. */
    public static String getHashedUUID(String algorithm, String deviceUUID) {
        return ProtocolUtilWeb.messageDigestFromBytes(algorithm, new byte[][] {deviceUUID.getBytes(StandardCharsets.UTF_8)});
    }

    /**
     * Writes the cloud's serial number, OCRA key and counter to the file, encrypted with the
     * device's serial number and OCRA key, and records the cipher in the preferences.
     */
    public static void storeData(boolean logsOn, String serialNo, String ocraKey, String fileName, String cloudSerialNo,
                                 String cloudOcraKey, int counter, FileUtils fileUtils, Preferences preferences,
                                 IPlatformAccessor platformAccessor) throws Exception {
        JSONObject data = new JSONObject().put("serialNo", cloudSerialNo).put("ocraKey", cloudOcraKey).put("counter", counter);
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key(serialNo, ocraKey), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(data.toString().getBytes(StandardCharsets.UTF_8));
        fileUtils.writeFile(fileName, ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        preferences.storeStringValue(ENCRYPTION_METHOD, CIPHER);
        if (logsOn) {
            platformAccessor.onLog(TAG, 2, "storeData() stored " + fileName);
        }
    }

    /**
     * What storeData wrote to the file. Throws when the cipher is not recorded (the storage must
     * be saved again), or the file is missing or was not written with these serial number and key.
     */
    public static JSONObject readStoredData(boolean logsOn, String serialNo, String ocraKey, String fileName,
                                            FileUtils fileUtils, Preferences preferences, IPlatformAccessor platformAccessor) throws Exception {
        String method = preferences.fetchStringValue(ENCRYPTION_METHOD);
        if (!CIPHER.equals(method)) {
            throw new IllegalStateException("storage encryption method is " + method);
        }
        byte[] stored = fileUtils.readFile(fileName);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key(serialNo, ocraKey), new GCMParameterSpec(128, stored, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
        if (logsOn) {
            platformAccessor.onLog(TAG, 2, "readStoredData() read " + fileName);
        }
        return new JSONObject(new String(plain, StandardCharsets.UTF_8));
    }

    private static SecretKeySpec key(String serialNo, String ocraKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((serialNo + ":" + ocraKey).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
