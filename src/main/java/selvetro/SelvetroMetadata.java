package selvetro;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The scanner metadata the scanner service gives for one request (SelvetroManager).
 */
public class SelvetroMetadata {
    private final JSONObject m_json;

    public SelvetroMetadata(JSONObject json) {
        m_json = json;
    }

    public JSONObject json() {
        return m_json;
    }

    /**
     * What the metadata is asked for: the query parameters of the request. Equal requests share
     * the cached metadata.
     */
    public static class Request {
        private final Map<String, String> m_params;

        public Request(Map<String, String> params) {
            m_params = new HashMap<>(params);
        }

        public Map<String, String> encodeToMap() {
            return new HashMap<>(m_params);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Request && m_params.equals(((Request) o).m_params);
        }

        @Override
        public int hashCode() {
            return m_params.hashCode();
        }
    }
}
