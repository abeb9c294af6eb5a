package messages;

/** One tag=value pair of a received message, in the order it came. */
public class FixToken {
    private final int m_tag;
    private final String m_value;

    public FixToken(int tag, String value) {
        m_tag = tag;
        m_value = value;
    }

    public int tag() {
        return m_tag;
    }

    public String getString() {
        return m_value;
    }

    @Override
    public String toString() {
        return m_tag + "=" + m_value;
    }
}
