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

    /**
     * Puts the 4-byte big-endian length in front of a message body, the framing the
     * authentication handler reads messages in.
     */
    public static byte[] extendForAuthHandler(byte[] body) {
        byte[] ret = new byte[body.length + 4];
        int length = body.length;
        ret[0] = (byte) (length >>> 24);
        ret[1] = (byte) (length >>> 16);
        ret[2] = (byte) (length >>> 8);
        ret[3] = (byte) length;
        System.arraycopy(body, 0, ret, 4, body.length);
        return ret;
    }
}
