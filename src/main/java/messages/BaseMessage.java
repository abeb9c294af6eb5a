package messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import messages.tags.FixTag;
import messages.tags.FixTags;

/**
 * A message to or from the trading server: a type plus tags with numeric ids, in the order they
 * were added; a tag may repeat (one per order of a multi-order reply). Typed reads go through the
 * descriptions in FixTags. A request carries a request id so that the reply, which repeats it,
 * can be matched to the command that sent it.
 */
public class BaseMessage {
    private static final AtomicLong s_lastRequestId = new AtomicLong();
    private static final Pattern ACCOUNT_FIELD = Pattern.compile("(^|[|\\u0001])(" + FixTags.ACCOUNT.fixId() + "=)([^|\\u0001]*)");

    private final String m_type;
    private final List<FixTag> m_tags = new ArrayList<>();
    private volatile Long m_timeout;

    public BaseMessage(String type) {
        m_type = type;
    }

    public String type() {
        return m_type;
    }

    /** Appends the tag; a null tag (a value that is not sent) is ignored. */
    public BaseMessage add(FixTag tag) {
        if (tag != null) {
            synchronized (m_tags) {
                m_tags.add(tag);
            }
        }
        return this;
    }

    /** The value of the first tag with the description's id, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T get(FixTags.FixTagDescription<T> description) {
        FixTag tag = firstTag(description.fixId());
        if (tag == null) {
            return null;
        }
        if (tag.tagDescription() == description) {
            return (T) tag.value();
        }
        return description.parse(tag.stringValue());
    }

    /** Every tag with the description's id, in the order they were added; empty when none. */
    public List<FixTag> getArray(FixTags.FixTagDescription<?> description) {
        List<FixTag> ret = new ArrayList<>();
        synchronized (m_tags) {
            for (FixTag tag : m_tags) {
                if (tag.fixId() == description.fixId()) {
                    ret.add(tag);
                }
            }
        }
        return ret;
    }

    /** Wire text of the first tag with the id, or null when the message does not carry it. */
    public String value(int fixId) {
        FixTag tag = firstTag(fixId);
        return tag == null ? null : tag.stringValue();
    }

    public boolean has(int fixId) {
        return firstTag(fixId) != null;
    }

    private FixTag firstTag(int fixId) {
        synchronized (m_tags) {
            for (FixTag tag : m_tags) {
                if (tag.fixId() == fixId) {
                    return tag;
                }
            }
        }
        return null;
    }

    /** All tags in the order they were added. */
    public List<FixTag> tags() {
        synchronized (m_tags) {
            return Collections.unmodifiableList(new ArrayList<>(m_tags));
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
        return get(FixTags.REQUEST_ID);
    }

    /** How long, in ms, the sender waits for the reply; null for the connection's default. */
    public Long timeout() {
        return m_timeout;
    }

    public void timeout(Long timeout) {
        m_timeout = timeout;
    }

    /** Whether the connection must encrypt the message; messages with secrets say so. */
    public boolean isEncryptRequired() {
        return false;
    }

    /** Subclasses that write more fields at send time append them here, as wire text. */
    public void addExtra(StringBuffer sb) {
    }

    /** The wire text: the type, each tag, then what addExtra writes. */
    public String toStream() {
        StringBuffer sb = new StringBuffer();
        FixParsingHelper.appendField(sb, FixTags.MSG_TYPE.fixId(), m_type);
        for (FixTag tag : tags()) {
            FixParsingHelper.appendField(sb, tag.fixId(), tag.stringValue());
        }
        addExtra(sb);
        return sb.toString();
    }

    /** Text used when the message is logged; subclasses hide secrets here. */
    public String obfuscateForLog(String text) {
        return text;
    }

    /** Hides the account ids in logged message text: each account value becomes stars. */
    public static String obfuscateForPiiMsg(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = ACCOUNT_FIELD.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String stars = m.group(3).replaceAll(".", "*");
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + stars));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(m_type);
        for (FixTag tag : tags()) {
            sb.append('|').append(tag);
        }
        StringBuffer extra = new StringBuffer();
        addExtra(extra);
        if (extra.length() > 0) {
            sb.append('|').append(extra.toString().replace(FixParsingHelper.FIELD_SEP, '|'));
            sb.setLength(sb.length() - 1);
        }
        return obfuscateForLog(sb.toString());
    }
}
