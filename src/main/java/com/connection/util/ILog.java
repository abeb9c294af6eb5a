package com.connection.util;

/**
 * A log target: plain, debug, warning and error lines, plus the switches that tell callers
 * whether extended or full logging is on.
 */
public interface ILog {
    void log(String message);

    /**
     * Writes the line when {@code show} is true, or when extended logging is on.
     */
    void log(String message, boolean show);

    void debug(String message);

    void warning(String message);

    void err(String message);

    void err(String message, Throwable ex);

    void err(Exception ex);

    String getErrorDetails(Throwable ex);

    boolean extLogEnabled();

    boolean logAll();
}
