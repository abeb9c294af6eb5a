package messages;

/** One tag=value pair of a wire message: the numeric tag and its value as text. */
public class FixTag {
    private final int m_fixId;
    private final String m_value;

    public FixTag(int fixId, String value) {
        m_fixId = fixId;
        m_value = value;
    }

    public int fixId() {
        return m_fixId;
    }

    public String value() {
        return m_value;
    }

    @Override
    public String toString() {
        return m_fixId + "=" + m_value;
    }
}
