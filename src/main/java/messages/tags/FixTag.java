package messages.tags;

/**
 * A tag with a typed value, as the tag descriptions in FixTags build it. A tag read from the wire
 * keeps the text it came as.
 */
public class FixTag<T> implements IFixTag<T> {
    private final FixTags.FixTagDescription<T> m_description;
    private final T m_value;
    private final String m_text;

    public FixTag(FixTags.FixTagDescription<T> description, T value) {
        this(description, value, null);
    }

    /** @param text the wire text the value was read from, or null for a value made here */
    public FixTag(FixTags.FixTagDescription<T> description, T value, String text) {
        m_description = description;
        m_value = value;
        m_text = text;
    }

    @Override
    public int fixId() {
        return m_description.fixId();
    }

    @Override
    public T value() {
        return m_value;
    }

    @Override
    public FixTags.FixTagDescription<T> tagDescription() {
        return m_description;
    }

    /** The value as it goes on the wire: the text it was read from, if it was. */
    public String stringValue() {
        return m_text != null ? m_text : m_description.toString(m_value);
    }

    @Override
    public String toString() {
        return fixId() + "=" + stringValue();
    }
}
