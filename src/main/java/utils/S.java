package utils;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import java.net.URLDecoder;

import cylerel.shared.persistent.Config;

/**
 * The static logger, plus the small null-safe helpers that go with it.
 */
public final class S {
    private S() {
    }

    public static void log(String message) {
        Log.info(message);
    }

    /**
     * Writes the line when {@code show} is true, or when extended logging is on.
     */
    public static void log(String message, boolean show) {
        if (show || extLogEnabled()) {
            Log.info(message);
        }
    }

    public static void debug(String message) {
        Log.debug(message);
    }

    public static void warning(String message) {
        Log.warning(message);
    }

    public static void err(String message) {
        Log.error(message, null);
    }

    public static void err(String message, Throwable ex) {
        Log.error(message, ex);
    }

    public static void err(Throwable ex) {
        Log.error(String.valueOf(ex), ex);
    }

    /**
     * Extended logging is the user's "extended log" setting.
     */
    public static boolean extLogEnabled() {
        return Config.INSTANCE.extendedLog();
    }

    /**
     * Debug detail is written whenever extended logging is on.
     */
    public static boolean debugEnabled() {
        return extLogEnabled();
    }

    /**
     * True for null, an empty string, collection, map or array.
     */
    public static boolean isNull(Object value) {
        return BaseUtils.isNull(value);
    }

    public static boolean isNotNull(Object value) {
        return BaseUtils.isNotNull(value);
    }

    public static CharSequence notNull(CharSequence value) {
        return value == null ? "" : value;
    }

    /**
     * Two nulls are equal; a null never equals a string.
     */
    public static boolean equalsIgnoreCase(String one, String two) {
        return one == null ? two == null : one.equalsIgnoreCase(two);
    }

    public static boolean safeUnbox(Boolean value, boolean defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static int safeUnbox(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static long safeUnbox(Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static double safeUnbox(Double value, double defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Null is not zero.
     */
    public static boolean isZero(Number value) {
        return value != null && value.doubleValue() == 0;
    }

    /**
     * Double.MAX_VALUE marks an unset price, so it is not valid; nor are NaN and the infinities.
     */
    public static boolean isValidValue(double value) {
        return value != Double.MAX_VALUE && !Double.isNaN(value) && !Double.isInfinite(value);
    }

    public static Integer safeDoubleToInt(Double value) {
        return value == null ? null : value.intValue();
    }

    public static Double safeIntToDouble(Integer value) {
        return value == null ? null : value.doubleValue();
    }

    /**
     * "true" in any case is true; anything else, null included, is false.
     */
    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    /**
     * The URL decoded as UTF-8; when it can't be decoded, the error is logged and the URL is
     * returned as it came.
     */
    public static String safeDecodeURL(String url, ILog log) {
        if (url == null) {
            return null;
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            log.err("can't decode URL: " + url, e);
            return url;
        }
    }

    /**
     * True for null and for Double.MAX_VALUE, which marks an unset price or size.
     */
    public static boolean isNull(Double value) {
        return value == null || value == Double.MAX_VALUE;
    }
}
