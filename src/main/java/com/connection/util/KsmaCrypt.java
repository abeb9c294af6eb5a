package com.connection.util;

import java.nio.charset.StandardCharsets;

import utils.AesHmacCrypt;

/**
 * Encryption under a key the caller gives (the fallback when the key store can't be used), and
 * the hex form of bytes.
 */
public class KsmaCrypt {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] encrypt(String text, byte[] key) {
        return AesHmacCrypt.encrypt(key, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Null when the data was not made under this key.
     */
    public static String decrypt(byte[] data, byte[] key) {
        byte[] plain = AesHmacCrypt.decrypt(key, data);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
