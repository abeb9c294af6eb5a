package com.connection.auth2;

import com.connection.util.BigInteger;

import java.util.Objects;

/**
 * A session token of the XYZ authentication: its kind, its value and its flag bits.
 */
public class XYZSessionToken {
    /** The stored entry is to be removed. */
    public static final long MARKED_FOR_REMOVE_FLAG = 0x8L;
    /** The value is the session 'K' itself rather than a token derived from it. */
    public static final long K_TOKEN_FLAG = 0x10L;
    /** The stored bytes were encrypted by the fallback cipher, not the key store. */
    public static final long FALLBACK_ENCRYPTED_FLAG = 0x20L;

    private final XYZSessionTokenType m_tokenType;
    private final BigInteger m_token;
    private final long m_flags;

    public XYZSessionToken(XYZSessionTokenType tokenType, BigInteger token, long flags) {
        m_tokenType = tokenType;
        m_token = token;
        m_flags = flags;
    }

    public XYZSessionTokenType tokenType() {
        return m_tokenType;
    }

    public BigInteger token() {
        return m_token;
    }

    public long flags() {
        return m_flags;
    }

    public static boolean isMarkedForRemove(long flags) {
        return (flags & MARKED_FOR_REMOVE_FLAG) != 0;
    }

    public static boolean isKtoken(long flags) {
        return (flags & K_TOKEN_FLAG) != 0;
    }

    public static boolean isFallBackEncrypted(long flags) {
        return (flags & FALLBACK_ENCRYPTED_FLAG) != 0;
    }

    public String logToken() {
        return m_tokenType + ":" + logToken(m_token) + (m_flags != 0 ? logFlags(m_flags) : "");
    }

    /**
     * The full hex value only while auth secrets may be logged; otherwise just the short hash.
     */
    public static String logToken(java.math.BigInteger token) {
        if (token == null) {
            return "null";
        }
        return AuthenticationHandler.logAuthSecrets()
                ? token.toString(16)
                : "#" + AuthTokenUtilities.computeShortTokenHash(token);
    }

    /** For example " flags=0x18[removed,K]", with a leading space so it can be appended. */
    public static String logFlags(long flags) {
        StringBuilder names = new StringBuilder();
        if (isMarkedForRemove(flags)) {
            names.append("removed,");
        }
        if (isKtoken(flags)) {
            names.append("K,");
        }
        if (isFallBackEncrypted(flags)) {
            names.append("fallback,");
        }
        if (names.length() > 0) {
            names.setLength(names.length() - 1);
        }
        return " flags=0x" + Long.toHexString(flags) + "[" + names + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        XYZSessionToken other = (XYZSessionToken) obj;
        return m_tokenType == other.m_tokenType && m_flags == other.m_flags && Objects.equals(m_token, other.m_token);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_tokenType, m_token, m_flags);
    }

    @Override
    public String toString() {
        return "XYZSessionToken[" + logToken() + "]";
    }
}
