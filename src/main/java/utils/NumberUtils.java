package utils;

import java.math.BigDecimal;
import java.util.Locale;

/** Numbers read from and shown as text. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The number the text holds, or null for null or text that is not a number. */
    public static Double parseDouble(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The number in plain digits, never in exponent form, without trailing zeros: 2.5E7 gives
     * "25000000" and 0.00050 gives "0.0005". Null, NaN and infinities give null.
     */
    public static String toDisplayStringAvoidExponential(Double value) {
        if (value == null || value.isNaN() || value.isInfinite()) {
            return null;
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * The value with that many decimals (grouped thousands).
     */
    public static String toString(double value, int decimals) {
        return String.format(java.util.Locale.US, "%,." + decimals + "f", value);
    }

    /** Whether the text is a number equal to zero ("0", "0.00", "-0"); grouping commas are allowed. */
    public static boolean isZero(String text) {
        Double value = parseDouble(text != null ? text.replace(",", "") : null);
        return value != null && value == 0;
    }
    /** The locale numbers are formatted in when no other is asked for. */
    public static final Locale DEFAULT_LOCALE = Locale.US;

    /** The value kept within min..max (min wins when max is below it). */
    public static int limit(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /** The number a formatted text holds ("1,900.00 USD" gives 1900); 0 when it holds none. */
    public static double stringToDouble(String text) {
        final Double value = parseDouble(text == null ? null : StringUtils.removeNonNumericFormatting(text));
        return value != null ? value : 0;
    }
}
