package com.connection.auth2;

import java.util.Arrays;

/**
 * A decoded binary authentication message: the protocol it belongs to, the step of that protocol
 * (its kind) and the step's payload. On the wire the body is one protocol byte, one kind byte and
 * the payload.
 */
public abstract class AuthenticationMessage {
    private final int m_kind;
    private final byte[] m_payload;

    protected AuthenticationMessage(int kind, byte[] payload) {
        m_kind = kind;
        m_payload = payload;
    }

    public int kind() {
        return m_kind;
    }

    public byte[] payload() {
        return Arrays.copyOf(m_payload, m_payload.length);
    }
}
