package com.ib.utils;

/**
 * A Runnable that carries a name, shown in logs and thread dumps.
 */
public abstract class NamedRunnable implements Runnable {
    private final String m_name;

    public NamedRunnable(String name) {
        m_name = name;
    }

    public String name() {
        return m_name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
