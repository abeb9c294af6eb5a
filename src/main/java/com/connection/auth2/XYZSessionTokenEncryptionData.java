/*
 * Pairs token bytes with the EncryptionType they went through, so a reader can tell key-store
 * bytes from fallback-cipher bytes. The three factories only fix the type.
 */
package com.connection.auth2;

/**
 * Token bytes together with the kind of encryption they went through (or, after decryption, came
 * from).
 */
public class XYZSessionTokenEncryptionData {
    private final byte[] m_data;
    private final EncryptionType m_type;

    public XYZSessionTokenEncryptionData(byte[] data, EncryptionType type) {
        m_data = data;
        m_type = type;
    }

    /**
     * Same as the constructor, for a type chosen at run time.
     */
    public static XYZSessionTokenEncryptionData create(byte[] data, EncryptionType type) {
        return new XYZSessionTokenEncryptionData(data, type);
    }

    public static XYZSessionTokenEncryptionData createNative(byte[] data) {
        return new XYZSessionTokenEncryptionData(data, EncryptionType.NATIVE_API);
    }

    public static XYZSessionTokenEncryptionData createFallback(byte[] data) {
        return new XYZSessionTokenEncryptionData(data, EncryptionType.FALLBACK);
    }

    public byte[] data() {
        return m_data;
    }

    public EncryptionType type() {
        return m_type;
    }

    /**
     * False for FALLBACK and also for a null type.
     */
    public boolean isNativeEncryption() {
        return m_type == EncryptionType.NATIVE_API;
    }

    @Override
    public String toString() {
        // The bytes themselves stay out of logs.
        return "XYZSessionTokenEncryptionData[" + m_type + ", " + (m_data != null ? m_data.length : 0) + " bytes]";
    }
}
