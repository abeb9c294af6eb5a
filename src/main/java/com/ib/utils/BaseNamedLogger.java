/*
 * Wraps another log: each message call puts the logger's name and a space in front of the text and
 * forwards it to the log that target() returns, while the queries pass straight through. target()
 * is asked again on every call, so a subclass decides each time where lines go.
 */
package com.ib.utils;

import com.connection.util.ILog;

/**
 * A logger that puts its name in front of every line and hands the line to a target log.
 */
public abstract class BaseNamedLogger implements ILog {
    private final String m_name;

    protected BaseNamedLogger(String name) {
        m_name = name;
    }

    public String name() {
        return m_name;
    }

    /**
     * Where the named lines are written.
     */
    protected abstract ILog target();

    /**
     * For the name "net", "started" becomes "net started"; a null name gives "null started".
     */
    protected String named(String message) {
        return m_name + " " + message;
    }

    @Override public void log(String message) { target().log(named(message)); }

    @Override public void log(String message, boolean show) { target().log(named(message), show); }

    @Override public void debug(String message) { target().debug(named(message)); }

    @Override public void warning(String message) { target().warning(named(message)); }

    @Override public void err(String message) { target().err(named(message)); }

    @Override public void err(String message, Throwable ex) { target().err(named(message), ex); }

    /**
     * The exception's own text, or "null" for a null exception, becomes the named message, and the
     * exception itself goes along for the details.
     */
    @Override public void err(Exception ex) { target().err(named(String.valueOf(ex)), ex); }

    /**
     * Queries carry no text, so they go to the target unnamed.
     */
    @Override public String getErrorDetails(Throwable ex) { return target().getErrorDetails(ex); }

    @Override public boolean extLogEnabled() { return target().extLogEnabled(); }

    @Override public boolean logAll() { return target().logAll(); }

    @Override
    public String toString() {
        return m_name;
    }
}
