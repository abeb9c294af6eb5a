package feature.fyi.lib.configuration;

import feature.fyi.lib.communication.FYIFields;
import feature.fyi.lib.model.FYIType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The setting of one FYI type: whether it is on, whether the user may switch it off, whether its
 * disclaimer was read, an optional SSO action, and the bounds of its properties. The server sends
 * a "meta" list (every type with its allowed bounds) and a "user" list (the user's choices).
 */
public class FYIConfiguration implements Cloneable {
    private final FYIType m_type;
    private boolean m_disclaimerRead;
    private boolean m_enabled;
    private boolean m_canDisable = true;
    private String m_ssoAction;
    private Map<FYIPropertyType, FYIPropertyBounds> m_propertyBounds = new LinkedHashMap<>();

    public FYIConfiguration(FYIType type, boolean disclaimerRead) {
        m_type = type;
        m_disclaimerRead = disclaimerRead;
    }

    /**
     * Reads {"type": {..}, "enabled", "canDisable", "disclaimerRead", "ssoAction",
     * "properties": {code: {"name", "bounds"}}}.
     */
    public static FYIConfiguration fromJSON(JSONObject json) throws JSONException {
        final FYIConfiguration config = new FYIConfiguration(FYIType.fromJSON(json.getJSONObject(FYIFields.TYPE)),
                json.optBoolean(FYIFields.DISCLAIMER_READ_FLAG));
        config.m_enabled = json.optBoolean(FYIFields.ENABLED);
        config.m_canDisable = json.optBoolean(FYIFields.CAN_DISABLE, true);
        config.m_ssoAction = json.has(FYIFields.SSO_ACTION) ? json.getString(FYIFields.SSO_ACTION) : null;
        final JSONObject properties = json.optJSONObject(FYIFields.PROPERTIES);
        if (properties != null) {
            final Iterator<String> codes = properties.keys();
            while (codes.hasNext()) {
                final String code = codes.next();
                final JSONObject property = properties.getJSONObject(code);
                config.m_propertyBounds.put(new FYIPropertyType(code, property.optString(FYIFields.NAME, code)),
                        new FYIPropertyBounds(property.getString(FYIFields.BOUNDS)));
            }
        }
        return config;
    }

    /**
     * The type, the flags and the bounds, as sent with a set-configuration request.
     */
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(FYIFields.TYPE, m_type.toJSON());
        json.put(FYIFields.ENABLED, m_enabled);
        json.put(FYIFields.DISCLAIMER_READ_FLAG, m_disclaimerRead);
        final JSONObject properties = new JSONObject();
        for (Map.Entry<FYIPropertyType, FYIPropertyBounds> entry : m_propertyBounds.entrySet()) {
            final JSONObject property = new JSONObject();
            property.put(FYIFields.NAME, entry.getKey().name());
            property.put(FYIFields.BOUNDS, entry.getValue().encode());
            properties.put(entry.getKey().code(), property);
        }
        json.put(FYIFields.PROPERTIES, properties);
        return json;
    }

    public FYIType type() {
        return m_type;
    }

    public boolean disclaimerRead() {
        return m_disclaimerRead;
    }

    public void disclaimerRead(boolean disclaimerRead) {
        m_disclaimerRead = disclaimerRead;
    }

    public boolean enabled() {
        return m_enabled;
    }

    public void enabled(boolean enabled) {
        m_enabled = enabled;
    }

    public boolean canDisable() {
        return m_canDisable;
    }

    /**
     * The SSO action that opens the type's settings in the browser, or null.
     */
    public String ssoAction() {
        return m_ssoAction;
    }

    /**
     * The bounds by property; the map is the configuration's own and may be changed.
     */
    public Map<FYIPropertyType, FYIPropertyBounds> propertyBounds() {
        return m_propertyBounds;
    }

    /**
     * A copy with its own bounds map, so that editing the copy leaves this one as it is.
     */
    @Override
    public FYIConfiguration clone() {
        try {
            final FYIConfiguration copy = (FYIConfiguration) super.clone();
            copy.m_propertyBounds = new LinkedHashMap<>(m_propertyBounds);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "FYIConfiguration[" + m_type + ", enabled=" + m_enabled + ", bounds=" + m_propertyBounds + "]";
    }
}
