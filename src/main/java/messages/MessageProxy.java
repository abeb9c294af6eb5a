package messages;

import messages.tags.FixTags;

/**
 * A message received from the trading server, as the commands that handle it read it: the wire
 * text, and its values grouped by tag id.
 */
public class MessageProxy {
    private final String m_message;
    private MapIntToString m_idMap;

    public MessageProxy(String message) {
        m_message = message;
    }

    /** The wire text. */
    public String message() {
        return m_message;
    }

    /** The values by tag id, parsed on first use. */
    public synchronized MapIntToString idMap() {
        if (m_idMap == null) {
            m_idMap = FixParsingHelper.splitToGroups(m_message);
        }
        return m_idMap;
    }

    public String type() {
        return FixTags.MSG_TYPE.fromStream(idMap());
    }

    /** The request id the reply repeats, or null for a message the server sends on its own. */
    public String requestId() {
        return FixTags.REQUEST_ID.fromStream(idMap());
    }

    @Override
    public String toString() {
        return m_message == null ? "null" : m_message.replace(FixParsingHelper.FIELD_SEP, '|');
    }
}
