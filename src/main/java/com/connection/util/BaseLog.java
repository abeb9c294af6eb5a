/*
 * Adapts the static S logger to ILog through one shared instance, so code written against ILog
 * logs process-wide.
 */
package com.connection.util;

import utils.Log;
import utils.S;

/**
 * The unnamed process-wide log target: every call goes to the static logger S.
 */
public class BaseLog implements ILog {
    private static final BaseLog s_instance = new BaseLog();

    public static BaseLog instance() {
        return s_instance;
    }

    @Override public void log(String message) { S.log(message); }

    @Override public void log(String message, boolean show) { S.log(message, show); }

    @Override public void debug(String message) { S.debug(message); }

    @Override public void warning(String message) { S.warning(message); }

    @Override public void err(String message) { S.err(message); }

    @Override public void err(String message, Throwable ex) { S.err(message, ex); }

    @Override public void err(Exception ex) { S.err(ex); }

    /**
     * Goes to Log rather than S, and only builds the text without logging it.
     */
    @Override public String getErrorDetails(Throwable ex) { return Log.errorDetails(ex); }

    @Override public boolean extLogEnabled() { return S.extLogEnabled(); }

    /**
     * Debug mode is what turns on logging of everything.
     */
    @Override public boolean logAll() { return S.debugEnabled(); }
}
