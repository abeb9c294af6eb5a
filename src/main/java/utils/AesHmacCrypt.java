/*
 * Seals bytes under one secret and opens them again. encrypt picks a random IV, encrypts with
 * AES-128-CBC, and appends an HMAC-SHA256 over the IV and ciphertext. decrypt checks that HMAC
 * before decrypting and returns null on any mismatch or crypto failure. Both hash the secret with
 * a purpose label to get separate cipher and MAC keys. The Base64 helpers only encode and decode.
 */
package utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypt-then-MAC with AES-128-CBC and HMAC-SHA256 under keys derived from one secret, and the
 * plain Base64 helpers that go with it.
 */
public final class AesHmacCrypt {
    private static final int IV_LENGTH = 16;
    /**
     * Size of an HMAC-SHA256 result.
     */
    private static final int MAC_LENGTH = 32;
    private static final SecureRandom s_random = new SecureRandom();

    private AesHmacCrypt() {
    }

    /**
     * IV, then the ciphertext, then the HMAC of both.
     */
    public static byte[] encrypt(byte[] secret, byte[] plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV per call, so sealing the same plain bytes twice gives different output.
            s_random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(secret), new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(plain);

            // Example: 20 plain bytes pad to 32 ciphertext bytes, so out is 16 + 32 + 32 = 80
            // bytes.
            byte[] out = new byte[IV_LENGTH + cipherText.length + MAC_LENGTH];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
            // The MAC covers only the IV and ciphertext, not the tag slot that is still zero.
            byte[] mac = mac(secret, out, IV_LENGTH + cipherText.length);
            System.arraycopy(mac, 0, out, IV_LENGTH + cipherText.length, MAC_LENGTH);
            return out;
        } catch (GeneralSecurityException e) {
            // An unchecked exception here, where decrypt gives null.
            throw new IllegalStateException("AES/HMAC encryption is not available", e);
        }
    }

    /**
     * The plain bytes, or null when the data is too short or its HMAC does not match.
     */
    public static byte[] decrypt(byte[] secret, byte[] sealed) {
        // 64 bytes at least: IV, one AES block (padding always adds at least one), and the tag.
        if (sealed == null || sealed.length < IV_LENGTH + MAC_LENGTH + 16) {
            return null;
        }
        try {
            int macStart = sealed.length - MAC_LENGTH;
            // Checked before decrypting, so altered data never reaches the cipher.
            byte[] expected = mac(secret, sealed, macStart);
            if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(sealed, macStart, sealed.length))) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(secret), new IvParameterSpec(sealed, 0, IV_LENGTH));
            // Decrypts the bytes between IV and tag; bad padding throws and ends as null.
            return cipher.doFinal(sealed, IV_LENGTH, macStart - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * The bytes as Base64 text (ASCII bytes); no encryption.
     */
    public static byte[] encodeToBase64Only(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    /**
     * The Base64 text decoded, read as UTF-8; no decryption.
     */
    public static String decodeFromBase64Only(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey(byte[] secret) throws GeneralSecurityException {
        // The first 16 of the 32 digest bytes make the AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(derive("enc", secret), 16), "AES");
    }

    private static byte[] mac(byte[] secret, byte[] data, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(derive("mac", secret), "HmacSHA256"));
        mac.update(data, 0, length);
        return mac.doFinal();
    }

    private static byte[] derive(String purpose, byte[] secret) throws GeneralSecurityException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // The label goes in first, so "enc" and "mac" give different keys from one secret.
        sha.update(purpose.getBytes(StandardCharsets.US_ASCII));
        sha.update(secret);
        return sha.digest();
    }
}
