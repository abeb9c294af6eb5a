package com.connection.util;

/**
 * An error reported by the server or the connection, with the text shown to the user.
 */
public class BaseError {
    private final String m_text;

    public BaseError() {
        this(null);
    }

    public BaseError(String text) {
        m_text = text;
    }

    public String text() {
        return m_text;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + text();
    }
}
