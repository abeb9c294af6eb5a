package feature.fyi.lib.json;

import org.json.JSONObject;

/**
 * One FYI message for the server: a JSON object with its type and request id. toString() is the
 * JSON text to send.
 */
public class JSONMessage {
    private final int m_requestId;
    private final String m_type;
    private final JSONObject m_json;

    public JSONMessage(int requestId, String type, JSONObject json) {
        m_requestId = requestId;
        m_type = type;
        m_json = json;
    }

    public int requestId() {
        return m_requestId;
    }

    public String type() {
        return m_type;
    }

    public JSONObject json() {
        return m_json;
    }

    @Override
    public String toString() {
        return m_json.toString();
    }
}
