package com.connection.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import utils.AesHmacCrypt;

/**
 * Null-safe checks and comparisons used across the code, plus in-memory string encryption with
 * a caller's key.
 */
public final class BaseUtils {
    private BaseUtils() {
    }

    /**
     * True for null, an empty string, collection, map or array.
     */
    public static boolean isNull(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotNull(Object value) {
        return !isNull(value);
    }

    /**
     * Neither null nor empty nor the "N/A" placeholder.
     */
    public static boolean isNotEmptyNA(String value) {
        return isNotNull(value) && !"N/A".equalsIgnoreCase(value.trim());
    }

    public static boolean equals(Object one, Object two) {
        return Objects.equals(one, two);
    }

    public static boolean notEqual(Object one, Object two) {
        return !equals(one, two);
    }

    /**
     * The value's text, or "" for null.
     */
    public static String notNull(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * Encrypts the text (AES with an HMAC) under the given key; the result is Base64. Null stays
     * null. Only decrypt with the same key reads it back.
     */
    public static String encrypt(String text, byte[] key) {
        if (text == null) {
            return null;
        }
        byte[] sealed = AesHmacCrypt.encrypt(key, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sealed);
    }

    /**
     * Reads back what encrypt made with the same key; null for null or for data that fails the
     * HMAC check.
     */
    public static String decrypt(String encrypted, byte[] key) {
        if (encrypted == null) {
            return null;
        }
        byte[] plain = AesHmacCrypt.decrypt(key, Base64.getDecoder().decode(encrypted));
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }
}
