/*
 * Uses a lazily created shared KeyStoreAccessor to turn strings into Base64 encrypted text and
 * back. encryptString encrypts the UTF-8 bytes with token type NONE and Base64-encodes them;
 * decryptString undoes these steps in reverse. Both return null instead of throwing when a step
 * fails.
 */
package cylerel.ibkey;

import android.util.Base64;

import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.XYZSessionTokenEncryptionData;
import com.connection.auth2.XYZSessionTokenType;

import cylerel.shared.app.ADeviceInfo;
import cylerel.shared.auth.token.KeyStoreAccessor;

import utils.NamedLogger;

public class IbKeyKeyStoreAccessor extends KeyStoreAccessor {
    public static NamedLogger LOG = new NamedLogger("KSA");
    public static IbKeyKeyStoreAccessor s_instance;

    /**
     * Creates the instance on first call and returns the same one afterwards; both static helpers
     * go through it.
     */
    public static IbKeyKeyStoreAccessor getInstance() {
        if( s_instance == null )
            s_instance = new IbKeyKeyStoreAccessor();
        return s_instance;
    }

    /**
     * Secrets may be logged when the device info reports a daily or dev build, or when the
     * authentication handler enables it.
     */
    @Override
    public boolean logSecrets() {
        return ADeviceInfo.isDailyOrDev() || AuthenticationHandler.logAuthSecrets();
    }

    /** encrypt input string and return encoded string*/
    public static String encryptString(String s) {
        try {
            // A null input throws here and lands in the catch below, so the method returns null.
            byte[] bytes = s.getBytes("UTF-8");
            XYZSessionTokenEncryptionData data = getInstance().encryptData(bytes, XYZSessionTokenType.NONE);
            byte[] encryptedBytes = data.data();
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            LOG.err("encryptString error:  " + e, e);
        }
        return null;
    }
    /** decode and return decrypted string*/
    public static String decryptString(String encoded) {
        try {
            if( encoded != null ) {
                // Expects text from encryptString: decoding uses the same DEFAULT flag and
                // decryption the same NONE type.
                XYZSessionTokenEncryptionData d = XYZSessionTokenEncryptionData.createNative(Base64.decode(encoded, Base64.DEFAULT));
                d = getInstance().decryptData(d, XYZSessionTokenType.NONE);
                if( d != null ) {
                    byte[] bytes = d.data();
                    return new String(bytes, 0, bytes.length, "UTF-8");
                }
            }
        } catch (Exception e) {
            LOG.err("decryptString error:  " + e, e);
        }
        return null;
    }
}
