package messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import messages.tags.FixTags;

/**
 * A message to or from the trading server: a type plus tag=value pairs with numeric tags. Typed
 * reads go through the descriptors in FixTags. A request carries a request id so that the reply,
 * which repeats it, can be matched to the command that sent it.
 */
public class BaseMessage {
    private static final AtomicLong s_lastRequestId = new AtomicLong();

    private final String m_type;
    /** Tag id to value, in the order the tags were added. A repeated tag keeps its last value. */
    private final Map<Integer, String> m_values = new LinkedHashMap<>();

    public BaseMessage(String type) {
        m_type = type;
    }

    public String type() {
        return m_type;
    }

    public BaseMessage add(FixTag tag) {
        synchronized (m_values) {
            m_values.put(tag.fixId(), tag.value());
        }
        return this;
    }

    /** Raw text of the tag, or null when the message does not carry it. */
    public String value(int fixId) {
        synchronized (m_values) {
            return m_values.get(fixId);
        }
    }

    public boolean has(int fixId) {
        synchronized (m_values) {
            return m_values.containsKey(fixId);
        }
    }

    /** All tags in the order they were added. */
    public List<FixTag> tags() {
        synchronized (m_values) {
            List<FixTag> ret = new ArrayList<>(m_values.size());
            for (Map.Entry<Integer, String> e : m_values.entrySet()) {
                ret.add(new FixTag(e.getKey(), e.getValue()));
            }
            return Collections.unmodifiableList(ret);
        }
    }

    /**
     * Gives the message a new request id, unique within the process, and returns it. The reply to
     * this request carries the same id.
     */
    public String addRequestId() {
        String id = Long.toString(s_lastRequestId.incrementAndGet());
        add(FixTags.REQUEST_ID.mkTag(id));
        return id;
    }

    public String requestId() {
        return FixTags.REQUEST_ID.get(this);
    }

    /** Text used when the message is logged; subclasses hide secrets here. */
    public String obfuscateForLog(String text) {
        return text;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(m_type);
        for (FixTag tag : tags()) {
            sb.append('|').append(tag);
        }
        return obfuscateForLog(sb.toString());
    }
}
