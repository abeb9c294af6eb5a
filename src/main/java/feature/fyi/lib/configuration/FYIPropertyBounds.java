package feature.fyi.lib.configuration;

/**
 * The range of a property as the server encodes it: "min|max|step" for the allowed range of a
 * type, "min|max" for the range the user chose.
 */
public class FYIPropertyBounds {
    private final String m_encode;

    public FYIPropertyBounds(String encode) {
        m_encode = encode;
    }

    /**
     * A chosen range.
     */
    public FYIPropertyBounds(float min, float max) {
        this(format(min) + "|" + format(max));
    }

    private static String format(float value) {
        // whole numbers without a fraction, e.g. "5" rather than "5.0"
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    public String encode() {
        return m_encode;
    }

    @Override
    public String toString() {
        return m_encode;
    }
}
