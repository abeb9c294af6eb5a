package com.connection.connect;

/** Why the connection to the server was lost: a text and, when there was one, the exception. */
public class CommunicationFailure {
    private final String m_reason;
    private final Throwable m_cause;

    public CommunicationFailure(String reason, Throwable cause) {
        m_reason = reason;
        m_cause = cause;
    }

    public CommunicationFailure(String reason) {
        this(reason, null);
    }

    public String reason() {
        return m_reason;
    }

    public Throwable cause() {
        return m_cause;
    }

    @Override
    public String toString() {
        return "CommunicationFailure[" + m_reason + (m_cause != null ? ", " + m_cause : "") + "]";
    }
}
