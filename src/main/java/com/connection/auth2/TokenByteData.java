package com.connection.auth2;

/**
 * The bytes of a session token and the form they are in: PC_READY bytes can be used for
 * authentication as they are, STORAGE bytes are encrypted for the token storage.
 */
public class TokenByteData {
    public enum ENCRYPTION {
        PC_READY,
        STORAGE
    }

    /** No bytes, as read for a disabled token entry. */
    public static final TokenByteData EMPTY_READ = new TokenByteData(new byte[0], ENCRYPTION.PC_READY);

    private final byte[] m_bytes;
    private final ENCRYPTION m_encryption;

    public TokenByteData(byte[] bytes, ENCRYPTION encryption) {
        m_bytes = bytes;
        m_encryption = encryption;
    }

    public byte[] bytes() {
        return m_bytes;
    }

    public ENCRYPTION encryption() {
        return m_encryption;
    }

    @Override
    public String toString() {
        // Only the form and the length are shown, never the token bytes.
        return m_encryption + "[" + (m_bytes != null ? m_bytes.length : 0) + "]";
    }
}
