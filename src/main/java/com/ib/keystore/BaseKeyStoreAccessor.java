package com.ib.keystore;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.connection.auth2.XYZSessionTokenType;
import com.ib.utils.BaseNamedLogger;

import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts and decrypts token bytes with AES-GCM keys kept in the Android key store, one key per
 * alias; the subclass maps token types to aliases and key lifetimes.
 */
public abstract class BaseKeyStoreAccessor {
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    /** An alias whose key is reported missing, to try the failure path on test builds. */
    protected IStoreKeyAlias m_simulateRetrieveKeyFailure;
    private BaseNamedLogger m_logger;

    public abstract boolean logSecrets();

    public abstract void err(String txt, Throwable ex);

    public abstract BaseNamedLogger createNamedLogger();

    public abstract String formatFixDateEng(Date date);

    /** The key of the type can't be had: what was encrypted with it is lost. */
    public abstract void onFatalError(XYZSessionTokenType type);

    public abstract String keyAlias(XYZSessionTokenType type);

    /** Epoch millis after which the new key of the type stops working; 0 for never. */
    public abstract long newKeyExpiration(XYZSessionTokenType type);

    public BaseNamedLogger logger() {
        if (m_logger == null) {
            m_logger = createNamedLogger();
        }
        return m_logger;
    }

    /**
     * Makes the type's key unless the key store has it.
     */
    public void generateGeneralKeysIfNecessary(XYZSessionTokenType type, Context context) {
        String alias = keyAlias(type);
        try {
            if (keyStore().containsAlias(alias)) {
                return;
            }
            KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);
            long expiration = newKeyExpiration(type);
            if (expiration > 0) {
                spec.setKeyValidityEnd(new Date(expiration));
                logger().log("key " + alias + " valid until " + formatFixDateEng(new Date(expiration)));
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
            generator.init(spec.build());
            generator.generateKey();
        } catch (Exception e) {
            err("failed to make key " + alias, e);
        }
    }

    /** The IV, then the cipher text. */
    public byte[] encryptData(XYZSessionTokenType type, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(type));
        byte[] iv = cipher.getIV();
        byte[] sealed = cipher.doFinal(data);
        return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
    }

    public byte[] decryptData(XYZSessionTokenType type, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(type), new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private SecretKey key(XYZSessionTokenType type) throws Exception {
        String alias = keyAlias(type);
        SecretKey key = m_simulateRetrieveKeyFailure != null && m_simulateRetrieveKeyFailure.alias().equals(alias)
                ? null
                : (SecretKey) keyStore().getKey(alias, null);
        if (key == null) {
            onFatalError(type);
            throw new IllegalStateException("no key " + alias);
        }
        return key;
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        keyStore.load(null);
        return keyStore;
    }
}
