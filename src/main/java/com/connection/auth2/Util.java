package com.connection.auth2;

import java.util.Arrays;

/** Byte helpers for the authentication code. */
public final class Util {
    private Util() {
    }

    /**
     * Drops the leading zero bytes, such as the sign byte BigInteger.toByteArray adds when the top
     * bit is set. Always returns a new array; all zeros give an empty one.
     */
    public static byte[] trim(byte[] bytes) {
        int start = 0;
        while (start < bytes.length && bytes[start] == 0) {
            start++;
        }
        return Arrays.copyOfRange(bytes, start, bytes.length);
    }
}
