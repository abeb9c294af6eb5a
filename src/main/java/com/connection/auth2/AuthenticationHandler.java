package com.connection.auth2;

import com.connection.util.BigInteger;

import java.util.Arrays;

/**
 * Process-wide state of the XYZ authentication: the session 'K' of the current login and the
 * server's pc value it is stored with, plus the switch that lets secrets into the logs.
 */
public class AuthenticationHandler {
    /** Every binary auth message starts with a 4-byte header. */
    public static final int MSG_HEADER_LENGTH = 4;

    private static volatile XYZSessionToken s_k;
    private static volatile BigInteger s_pc;
    private static volatile boolean s_logAuthSecrets;

    /** The 'K' of the current session, or null when no authentication has completed. */
    public static XYZSessionToken k() {
        return s_k;
    }

    /** Set by the login flow when authentication completes; null clears it on logout. */
    public static void k(XYZSessionToken k) {
        s_k = k;
    }

    /**
     * The pc value the server sent with the current 'K'. A stored session token is derived from
     * both, so without it no token can be produced for storage.
     */
    public static BigInteger pc() {
        return s_pc;
    }

    public static void pc(BigInteger pc) {
        s_pc = pc;
    }

    public static boolean logAuthSecrets() {
        return s_logAuthSecrets;
    }

    public static void logAuthSecrets(boolean logAuthSecrets) {
        s_logAuthSecrets = logAuthSecrets;
    }

    /**
     * The body of a message: bytes 4 to length-1 of msg. A message shorter than the header
     * throws.
     */
    public static byte[] removeMsgHeader(byte[] msg, int length) {
        if (length < MSG_HEADER_LENGTH) {
            throw new IllegalArgumentException("auth message of " + length + " bytes has no header");
        }
        return Arrays.copyOfRange(msg, MSG_HEADER_LENGTH, length);
    }
}
