package cylerel.shared.auth.token;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.connection.auth2.AuthTokenUtilities;
import com.connection.auth2.LoadedTokenData;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.Util;
import com.connection.auth2.XYZSessionTokenEncryptionData;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.util.BigInteger;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.IPersistentStorage;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import utils.NamedLogger;

/**
 * Base of the controllers that keep one kind of session token in the persistent storage,
 * encrypted by the key store, plus a decrypted copy in memory paired with the stored record it
 * came from.
 */
public abstract class BaseTokenAccessController {
    private static final TokenKeyStore s_keyStore = new TokenKeyStore();

    private NamedLogger m_baseLog;
    private LoadedTokenData m_cacheTokenData;
    private LoadedTokenData m_cacheSourceTokenData;

    public abstract String logPrefix();

    public abstract void clearTokenData();

    public abstract LoadedTokenData loadInitialTokenData(LoadedTokenDataList.ReadTokensMode mode);

    public abstract void onPaidLoggedIn(MobileAuthParams ctx);

    public abstract String tokenSuffix();

    public IPersistentStorage storage() {
        return SharedFactory.getPersistentStorage();
    }

    public synchronized NamedLogger log() {
        if (m_baseLog == null) {
            m_baseLog = new NamedLogger(logPrefix());
        }
        return m_baseLog;
    }

    public TokenKeyStore keyStore() {
        return s_keyStore;
    }

    public synchronized void cleartCacheTokenData() {
        m_cacheTokenData = null;
        m_cacheSourceTokenData = null;
    }

    /** Keeps the decrypted token together with the stored record it was decrypted from. */
    public synchronized void setCacheTokenData(LoadedTokenData tokenData, LoadedTokenData sourceTokenData) {
        m_cacheTokenData = tokenData;
        m_cacheSourceTokenData = sourceTokenData;
    }

    /**
     * The decrypted copy, when the mode allows it and it was made from a record equal to the one
     * now stored; otherwise null, and the caller decrypts the stored record.
     */
    public synchronized LoadedTokenData validateAndGetCacheTokenData(LoadedTokenDataList.ReadTokensMode mode, LoadedTokenData storedTokenData) {
        if (mode == LoadedTokenDataList.ReadTokensMode.FROM_STORAGE || m_cacheTokenData == null) {
            return null;
        }
        return m_cacheSourceTokenData != null && m_cacheSourceTokenData.equals(storedTokenData) ? m_cacheTokenData : null;
    }

    /**
     * The token kept for a later login in place of 'K': SHA-256 over the magnitude bytes of pc and
     * then of K, as a positive number's toByteArray(). The server derives the same value. Throws
     * when there is no pc.
     */
    public static byte[] produceTokenToStore(BigInteger k, BigInteger pc, NamedLogger log) throws Exception {
        if (pc == null) {
            throw new IllegalStateException("no pc value for the current 'K'");
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(Util.trim(pc.toByteArray()));
        digest.update(Util.trim(k.toByteArray()));
        java.math.BigInteger token = new java.math.BigInteger(1, digest.digest());
        if (log.extLogEnabled()) {
            log.log("produced store token #" + AuthTokenUtilities.computeShortTokenHash(token));
        }
        return token.toByteArray();
    }

    /**
     * Encrypts token bytes with an AES-GCM key of the Android key store, one key per token type.
     * The output is the 12-byte IV followed by the ciphertext. Any failure is logged and gives
     * null.
     */
    public static class TokenKeyStore {
        private static final String PROVIDER = "AndroidKeyStore";
        private static final int IV_LENGTH = 12;
        private static final int TAG_BITS = 128;
        private final NamedLogger m_log = new NamedLogger("TokenKeyStore");

        public XYZSessionTokenEncryptionData encryptData(byte[] data, XYZSessionTokenType type) {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key(type));
                byte[] iv = cipher.getIV();
                byte[] encrypted = cipher.doFinal(data);
                byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
                System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
                return XYZSessionTokenEncryptionData.createNative(out);
            } catch (Exception e) {
                m_log.err("encryptData failed for " + type, e);
                return null;
            }
        }

        /** Only key-store encrypted data can be read here; other data gives null. */
        public XYZSessionTokenEncryptionData decryptData(XYZSessionTokenEncryptionData data, XYZSessionTokenType type) {
            if (!data.isNativeEncryption()) {
                m_log.err("decryptData: " + data + " was not encrypted by the key store");
                return null;
            }
            try {
                byte[] in = data.data();
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key(type), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
                byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
                return new XYZSessionTokenEncryptionData(plain, data.type());
            } catch (Exception e) {
                m_log.err("decryptData failed for " + type, e);
                return null;
            }
        }

        private static synchronized SecretKey key(XYZSessionTokenType type) throws Exception {
            String alias = "XYZ_TOKEN_" + type.name();
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(alias, null);
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
                generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                key = generator.generateKey();
            }
            return key;
        }
    }
}
