package messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of a received message grouped by tag id, in the order they came. A tag that repeats
 * (one per order of a multi-order reply, say) keeps all its values.
 */
public class MapIntToString {
    private final Map<Integer, List<String>> m_values = new LinkedHashMap<>();

    public void put(int tag, String value) {
        m_values.computeIfAbsent(tag, k -> new ArrayList<>()).add(value);
    }

    /** The first value of the tag, or null when the message does not carry it. */
    public String get(Integer tag) {
        List<String> values = m_values.get(tag);
        return values == null ? null : values.get(0);
    }

    /** Every value of the tag in arrival order, or null when the message does not carry it. */
    public List<String> getArr(Integer tag) {
        List<String> values = m_values.get(tag);
        return values == null ? null : Collections.unmodifiableList(values);
    }

    public boolean containsKey(Integer tag) {
        return m_values.containsKey(tag);
    }

    @Override
    public String toString() {
        return m_values.toString();
    }
}
