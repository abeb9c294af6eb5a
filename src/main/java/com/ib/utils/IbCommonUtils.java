package com.ib.utils;

import android.os.Looper;

import java.security.SecureRandom;
import java.util.function.Function;

/**
 * Small helpers shared by the IB Key module and the app: random seeds, the UI-thread check, and
 * masking of user data in logs.
 */
public final class IbCommonUtils {
    private static final int SEED_LENGTH = 32;

    private IbCommonUtils() {
    }

    /**
     * 32 fresh bytes from SecureRandom.
     */
    public static byte[] createSecureSeed() {
        byte[] seed = new byte[SEED_LENGTH];
        new SecureRandom().nextBytes(seed);
        return seed;
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Keeps the first and the last character and stars the rest, so "jsmith" gives "j****h". Up
     * to two characters are all starred; "" stays "" and null gives "null".
     */
    public static String maskUserSensitiveData(String data) {
        if (data == null) {
            return "null";
        }
        int len = data.length();
        if (len <= 2) {
            return repeat('*', len);
        }
        return data.charAt(0) + repeat('*', len - 2) + data.charAt(len - 1);
    }

    /**
     * Calls the processor with 0, 1, 2, ... and joins what it returns, until it returns null.
     */
    public static String buildProcessedString(Function<Object, String> processor) {
        StringBuilder sb = new StringBuilder();
        int cursor = 0;
        String piece;
        while ((piece = processor.apply(cursor)) != null) {
            sb.append(piece);
            cursor++;
        }
        return sb.toString();
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
