package utils;

/** A record a storage keeps, under the key of the message it came from. */
public abstract class BaseDataRecord {
    public abstract Object key();

    /** The number the text holds, or null for null or text that is not a whole number. */
    public static Long stringToLong(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
