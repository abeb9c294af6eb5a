package feature.fyi.lib.configuration;

import feature.fyi.lib.communication.FYIFields;

import java.util.Objects;

import org.json.JSONObject;

/**
 * A named item of the FYI configuration, identified by its code: a property of an FYI type that
 * has a range (e.g. a percentage), and the base of FYIType itself. Equal codes are the same item.
 */
public class FYIPropertyType {
    private final String m_code;
    private final String m_name;

    public FYIPropertyType(String code, String name) {
        m_code = code;
        m_name = name;
    }

    /**
     * Reads {"code": .., "name": ..}.
     */
    public static FYIPropertyType fromJSON(JSONObject json) {
        return new FYIPropertyType(json.optString(FYIFields.CODE), json.optString(FYIFields.NAME));
    }

    public String code() {
        return m_code;
    }

    public String name() {
        return m_name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o != null && getClass() == o.getClass() && Objects.equals(m_code, ((FYIPropertyType) o).m_code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_code);
    }

    @Override
    public String toString() {
        return m_code;
    }
}
