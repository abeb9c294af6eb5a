package links;

/**
 * One link the server offers for a link type: its id, the URL and the title to show. A link the
 * server could not resolve comes back with success false.
 */
public class LinkData {
    private final String m_id;
    private final String m_url;
    private final String m_header;
    private final String m_subType;
    private final boolean m_success;

    /** @param subType the link type the link was delivered for */
    public LinkData(String id, String url, String header, String subType, boolean success) {
        m_id = id;
        m_url = url;
        m_header = header;
        m_subType = subType;
        m_success = success;
    }

    public String id() {
        return m_id;
    }

    public String url() {
        return m_url;
    }

    public String header() {
        return m_header;
    }

    public String subType() {
        return m_subType;
    }

    public boolean isSuccess() {
        return m_success;
    }

    /** The server could not resolve the link. */
    public boolean isFail() {
        return !m_success;
    }

    @Override
    public String toString() {
        return "LinkData[" + m_subType + "/" + m_id + ", " + m_url + "]";
    }
}
