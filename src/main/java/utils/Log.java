package utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The process log: writes lines to android.util.Log under one tag, and formats errors.
 */
public final class Log {
    public static final String TAG = "Trader";

    private Log() {
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void warning(String message) {
        android.util.Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable ex) {
        android.util.Log.e(TAG, String.valueOf(message), ex);
    }

    /**
     * The throwable with its full stack trace and causes, as printed by printStackTrace.
     */
    public static String errorDetails(Throwable ex) {
        if (ex == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
