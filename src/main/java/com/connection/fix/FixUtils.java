package com.connection.fix;

/**
 * Separators for values that carry lists inside one tag, and cleaning of text written into
 * "tag=value;" fields.
 */
public final class FixUtils {
    /**
     * Between the fields of one group (ASCII unit separator).
     */
    public static final String FLD_SEP = "\u001f";

    /**
     * Between groups (ASCII group separator).
     */
    public static final String GRP_SEP = "\u001d";

    private FixUtils() {
    }

    /**
     * Drops the characters that would break a "tag=value;" field (';', '=' and control
     * characters) and cuts the rest to maxLen when maxLen is positive. Null gives "".
     */
    public static String normalizeString(String value, int maxLen) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c != ';' && c != '=' && !Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        if (maxLen > 0 && sb.length() > maxLen) {
            sb.setLength(maxLen);
        }
        return sb.toString();
    }
}
