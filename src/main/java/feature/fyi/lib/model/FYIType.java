package feature.fyi.lib.model;

import feature.fyi.lib.communication.FYIFields;
import feature.fyi.lib.configuration.FYIPropertyType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kind of FYI notice (e.g. "TP" for trade push), with the name and description the settings
 * screen shows. Types are equal when their codes are.
 */
public class FYIType extends FYIPropertyType {
    private final String m_description;

    public FYIType(String code, String name, String description) {
        super(code, name);
        m_description = description;
    }

    /**
     * Reads {"code", "name", "description"}.
     */
    public static FYIType fromJSON(JSONObject json) {
        return new FYIType(json.optString(FYIFields.CODE), json.optString(FYIFields.NAME), json.optString(FYIFields.DESCRIPTION));
    }

    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(FYIFields.CODE, code());
        json.put(FYIFields.NAME, name());
        json.put(FYIFields.DESCRIPTION, m_description);
        return json;
    }

    public String description() {
        return m_description;
    }
}
