package com.ib.factory;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * A string parameter (a challenge, a URL) that is not kept as plain text in memory: its UTF-8
 * bytes are masked with a random pad made for each value.
 */
public class EncryptedStringParam {
    private static final SecureRandom s_random = new SecureRandom();
    private byte[] m_pad;
    private byte[] m_masked;

    /** Keeps the value; null clears it. */
    public void set(String value) {
        if (value == null) {
            m_pad = null;
            m_masked = null;
            return;
        }
        byte[] plain = value.getBytes(StandardCharsets.UTF_8);
        m_pad = new byte[plain.length];
        s_random.nextBytes(m_pad);
        m_masked = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) {
            m_masked[i] = (byte) (plain[i] ^ m_pad[i]);
        }
    }

    /** The value, or null. */
    public String get() {
        if (m_masked == null) {
            return null;
        }
        byte[] plain = new byte[m_masked.length];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (m_masked[i] ^ m_pad[i]);
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** True when there is no value or it is empty. */
    public boolean empty() {
        return m_masked == null || m_masked.length == 0;
    }
}
