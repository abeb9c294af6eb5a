package notify;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of the client the server should know about (language, time zone ...), sent with the
 * login as its changeable capabilities. Kept in the order they were set.
 */
public class ClientSettings {
    private final Map<String, String> m_values = new LinkedHashMap<>();

    public ClientSettings set(String key, String value) {
        m_values.put(key, value);
        return this;
    }

    public Map<String, String> values() {
        return Collections.unmodifiableMap(m_values);
    }
}
