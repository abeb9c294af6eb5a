package com.connection.auth2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Helpers for naming session tokens without revealing them. */
public final class AuthTokenUtilities {
    private static final int SHORT_HASH_BYTES = 4;

    private AuthTokenUtilities() {
    }

    /**
     * The first 4 bytes of SHA-256 over the token's magnitude bytes (Util.trim of toByteArray), as
     * 8 lower-case hex digits. Client and server name a token by this value.
     */
    public static String computeShortTokenHash(BigInteger token) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(Util.trim(token.toByteArray()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
        StringBuilder sb = new StringBuilder(SHORT_HASH_BYTES * 2);
        for (int i = 0; i < SHORT_HASH_BYTES; i++) {
            sb.append(String.format("%02x", digest[i] & 0xff));
        }
        return sb.toString();
    }
}
