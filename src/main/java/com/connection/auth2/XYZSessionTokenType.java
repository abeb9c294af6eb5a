package com.connection.auth2;

/**
 * Kinds of XYZ session tokens. Each has a numeric id and a one-bit mask (none for NONE), which is
 * how token kinds are named in bit masks and in launch extras.
 */
public enum XYZSessionTokenType {
    NONE(0),
    K_IN_MEMORY(1),
    SOFT_TOKEN(2),
    PERM_TOKEN(3),
    SST_TOKEN(4),
    ZENITH_KEY(5),
    TST_TOKEN(6),
    TST_PIN_TOKEN(7);

    private final int m_id;

    XYZSessionTokenType(int id) {
        m_id = id;
    }

    public int id() {
        return m_id;
    }

    /** Id 1 is bit 0x1, id 2 is 0x2, id 3 is 0x4 and so on; NONE has no bit. */
    public long xyzMaskId() {
        return m_id == 0 ? 0L : 1L << (m_id - 1);
    }

    /** Null for 0 or a mask that is not exactly one type's bit. */
    public static XYZSessionTokenType byXyzMaskId(long maskId) {
        if (maskId == 0L) {
            return null;
        }
        for (XYZSessionTokenType type : values()) {
            if (type.xyzMaskId() == maskId) {
                return type;
            }
        }
        return null;
    }

    public boolean isZenith() {
        return this == ZENITH_KEY;
    }

    /** Soft tokens are the ones kept as the ST for reconnecting without a password. */
    public boolean isSoft() {
        return this == SOFT_TOKEN || this == SST_TOKEN;
    }

    /**
     * The fingerprint/PIN tokens must stay in the key store, and the in-memory 'K' is never
     * stored, so only the other kinds may fall back to the weaker cipher.
     */
    public boolean isFallbackEncryptionAllowed() {
        return this != TST_TOKEN && this != TST_PIN_TOKEN && this != K_IN_MEMORY;
    }
}
