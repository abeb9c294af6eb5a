package com.ib.ibkey;

import AlvoVik.KeyCallbackError;

/**
 * An IB Key error as shown to the user: the code plus the title, text and final flag the app
 * gives it. A final error ends the flow; otherwise the user may retry.
 */
public abstract class BaseIbKeyError {
    private final KeyCallbackError m_code;

    public BaseIbKeyError(KeyCallbackError code) {
        m_code = code;
    }

    public abstract String createUiDescription(KeyCallbackError keyCode);

    public abstract String createTitle(KeyCallbackError keyCode);

    public abstract boolean createFinal(KeyCallbackError keyCode);

    public KeyCallbackError code() {
        return m_code;
    }

    public String description() {
        return createUiDescription(m_code);
    }

    public String title() {
        return createTitle(m_code);
    }

    public boolean isFinal() {
        return createFinal(m_code);
    }

    @Override
    public String toString() {
        return "[" + m_code + "]";
    }
}
