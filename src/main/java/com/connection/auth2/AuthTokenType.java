package com.connection.auth2;

/**
 * The kinds of auth token the client keeps, by the code of their session token type.
 */
public enum AuthTokenType {
    NONE(0),
    K_IN_MEMORY(1),
    SOFT_TOKEN(2),
    PERM_TOKEN(3),
    SST_TOKEN(4),
    ZENITH_KEY(5),
    TST_TOKEN(6),
    TST_PIN_TOKEN(7);

    private final int m_code;

    AuthTokenType(int code) {
        m_code = code;
    }

    public int code() {
        return m_code;
    }

    /**
     * Null when no kind has the code.
     */
    public static AuthTokenType findByCode(Integer code) {
        for (AuthTokenType type : values()) {
            if (code != null && type.m_code == code) {
                return type;
            }
        }
        return null;
    }
}
