/*
 * Adapts a keystore base class to this app: it maps session token types to one of two keystore
 * aliases, and supplies logging, date formatting and expiry hooks. It wraps encryption results in
 * XYZSessionTokenEncryptionData. Encryption first makes sure keys exist for the token's alias,
 * then tries native keystore encryption. If that yields nothing and the token type allows it,
 * encryption falls back to KsmaCrypt over a Base64 copy, keyed by the device MAC address bytes.
 * Decryption picks the native or fallback path from the flag carried in the data. A fatal key
 * error for a token type clears that type's available tokens, but only once the platform is
 * initialized.
 */
package cylerel.shared.auth.token;

import android.content.Context;
import android.util.Base64;

import com.connection.auth2.AuthTokenType;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.XYZSessionTokenEncryptionData;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.util.BaseUtils;
import com.connection.util.ISecurityProvider;
import com.connection.util.KsmaCrypt;
import com.ib.factory.NamedLogger;
import com.ib.keystore.BaseKeyStoreAccessor;
import com.ib.keystore.IStoreKeyAlias;
import com.ib.utils.BaseNamedLogger;

import cylerel.shared.app.BaseClient;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;

import java.util.Date;

import utils.BaseDeviceInfo;
import utils.DateFormatHelper;

public class KeyStoreAccessor extends BaseKeyStoreAccessor implements ISecurityProvider {
    public KeyStoreAccessor() {
        super();

        // Only on daily or dev builds, a configured alias string makes the base class simulate a
        // key retrieval failure for the matching alias; an empty or unknown string leaves the
        // simulation unset.
        if (BaseDeviceInfo.instance().isDailyOrDevBuild()) {
            STORE_KEY_ALIAS al = STORE_KEY_ALIAS.findByAlias(Config.INSTANCE.generateKeysFatalErrorSimulation());
            if (al != null) {
                m_simulateRetrieveKeyFailure = al;
            }
        }
    }

    @Override
    public boolean logSecrets() {
        return AuthenticationHandler.logAuthSecrets();
    }

    @Override
    public void err(String txt, Throwable ex) {
        logger().err(txt, ex);
    }

    @Override
    public BaseNamedLogger createNamedLogger() {
        return new NamedLogger("KeyStoreAccessor");
    }

    @Override
    public String formatFixDateEng(Date date) {
        return DateFormatHelper.formatFixDateEng(date);
    }

    @Override
    public void onFatalError(XYZSessionTokenType type) {
        if (type == null) {
            return;
        }

        // Clearing tokens goes through the client, so the call is skipped while the platform is
        // missing or not yet initialized.
        BaseTwsPlatform p = BaseTwsPlatform.twsPlatform();
        if (!(p != null && p.isInitialized()))
        {
            return;
        }

        // The session token type's numeric id is looked up as an auth token code, and the tokens
        // of that type are then cleared, with true passed as the second argument.
        AuthTokenType tokenType = AuthTokenType.findByCode(Integer.valueOf(type.id()));

        BaseClient.instance().clearAvailableTokens(tokenType, true);
    }

    /** Keystore aliases grouping the keys by their expiration. */
    public enum STORE_KEY_ALIAS implements IStoreKeyAlias {
        FINGERPRINT_TST_KEY_STORE_ALIAS("TST"),
        COMMON_NONE_EXPIRED_KEY_STORE_ALIAS("COMMON_NONE_EXPIRED_KEY");

        private final String m_alias;
        STORE_KEY_ALIAS(String alias)
        {
            m_alias = alias;
        }

        @Override public String alias() {return m_alias;}
        @Override public String toString() { return m_alias; }

        /**
         * Scans the enum values comparing stored alias strings; a null input, as BaseUtils.isNull
         * judges it, or no match returns null, which the constructor reads as no simulation.
         */
        private static STORE_KEY_ALIAS findByAlias(String alias) {
            if (BaseUtils.isNull(alias)) return null;

            for (STORE_KEY_ALIAS al: values()) {
                if (BaseUtils.equals(al.m_alias, alias)) {
                    return al;
                }
            }

            return null;
        }
    }

    @Override
    public String keyAlias(XYZSessionTokenType tType) {
        return findKeyAlias(tType, logger());
    }

    @Override
    public long newKeyExpiration(XYZSessionTokenType tType){
        // Only TST tokens get an absolute expiry, now plus TstAccessController.TST_TIME_TO_LIVE;
        // every other type, including TST_PIN_TOKEN, returns 0.
        long timeToLive = 0;
        if(tType == XYZSessionTokenType.TST_TOKEN){
            timeToLive = System.currentTimeMillis() + TstAccessController.TST_TIME_TO_LIVE;
        }
        return timeToLive;
    }

    /**
     * The long-lived token types share the common alias, and the two TST variants share the TST
     * alias. A null or unlisted type yields null and logs an error through the given logger, so
     * callers must handle a null alias.
     */
    public static String findKeyAlias(XYZSessionTokenType tType, BaseNamedLogger log) {
        String alias = null;
        if (tType != null) {
            switch (tType) {
                case NONE:
                case K_IN_MEMORY:
                case SOFT_TOKEN:
                case PERM_TOKEN:
                case SST_TOKEN:
                case ZENITH_KEY:
                    alias = STORE_KEY_ALIAS.COMMON_NONE_EXPIRED_KEY_STORE_ALIAS.alias();
                    break;

                case TST_TOKEN:
                case TST_PIN_TOKEN:
                    alias = STORE_KEY_ALIAS.FINGERPRINT_TST_KEY_STORE_ALIAS.alias();
                    break;

                default:
                    break;
            }
        }

        if (alias == null) {
            log.err("Failed to provide keystore alias for token:" + tType);
        }

        return alias;
    }

    /**
     * These overloads use NONE, which maps to the common non-expiring alias.
     */
    public void generateGeneralKeysIfNecessary(Context cxt) {
        generateGeneralKeysIfNecessary(XYZSessionTokenType.NONE, cxt);
    }

    public XYZSessionTokenEncryptionData encryptData(byte[] dataIn) {
        return encryptData(dataIn, XYZSessionTokenType.NONE);
    }

    public XYZSessionTokenEncryptionData decryptData(XYZSessionTokenEncryptionData dataIn) {
        return decryptData(dataIn, XYZSessionTokenType.NONE);
    }

    @Override public XYZSessionTokenEncryptionData encryptData(byte[] dataIn, XYZSessionTokenType tType) {
        // Keys are generated on demand before each encryption, using the application context from
        // the shared factory.
        generateGeneralKeysIfNecessary(tType, SharedFactory.getTwsApp().instance().getApplicationContext());
        XYZSessionTokenEncryptionData toReturn = null;
        try {
            // Any failure in native encryption is logged and leaves toReturn null, so the fallback
            // below can still run.
            toReturn = XYZSessionTokenEncryptionData.createNative(encryptData(tType, dataIn));
        } catch (Throwable e) {
            logger().err(String.format( ".encryptData failed to encrypt data by key=%s", tType), e);
        }

        // The fallback is tried only when the native result is null and the token type permits it;
        // otherwise null is returned.
        if (toReturn == null && tType.isFallbackEncryptionAllowed()) {
            try {
                // The bytes are Base64 encoded into a UTF-8 string because KsmaCrypt works on
                // text; the fallback branch of decryptData undoes these steps in reverse order.
                String src = new String(Base64.encode(dataIn, Base64.DEFAULT), "UTF-8");
                toReturn = XYZSessionTokenEncryptionData.createFallback(KsmaCrypt.encrypt(src, BaseDeviceInfo.instance().macAddress().getBytes()));
                logger().log(String .format(".encryptData %s encrypted by fallback case", tType));
            } catch (Throwable e) {
                logger().err(String.format( ".encryptData failed to fallback-encrypt data by key=%s", tType), e);
            }
        }

        return toReturn;
    }

    @Override public XYZSessionTokenEncryptionData decryptData(XYZSessionTokenEncryptionData dataIn, XYZSessionTokenType tType) {
        byte[] res = null;

        // The native flag set by createNative or createFallback chooses the path, so data must be
        // decrypted by the same scheme that produced it.
        if (dataIn.isNativeEncryption()) {
            try {
                res = decryptData(tType, dataIn.data());
            } catch (Exception e) {
                logger().err(String.format(".decryptData Failed to decrypt dataIn by key=%s", tType), e);
            }
        } else {
            try {
                res = Base64.decode(KsmaCrypt.decrypt(dataIn.data(), BaseDeviceInfo.instance().macAddress().getBytes()).getBytes("UTF-8"), Base64.DEFAULT);
            } catch (Throwable e) {
                logger().err(String.format(".decryptData failed to fallback-decrypt data by key=%s", tType));
            }
        }

        // Any failure returns null; otherwise the plaintext is wrapped with the type of the input
        // data.
        return res != null ? new XYZSessionTokenEncryptionData(res, dataIn.type()) : null;
    }
}
