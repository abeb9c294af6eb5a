package melneno;

import org.json.JSONObject;

/**
 * Data a web app gets right after its handshake, before anything else: the name of the data and
 * its JSON content.
 */
public class WebDrivenDownloadPayload {
    private final String m_name;
    private final JSONObject m_data;

    public WebDrivenDownloadPayload(String name, JSONObject data) {
        m_name = name;
        m_data = data;
    }

    public String name() {
        return m_name;
    }

    public JSONObject data() {
        return m_data;
    }
}
