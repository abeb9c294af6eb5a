package feature.fyi.lib.model;

import org.json.JSONObject;

/**
 * A part of an FYI request that writes itself as JSON.
 */
public interface IJSONMessage {

    enum EncodeTypeValue {
        JSON_ENCODING
    }

    JSONObject createJSONObject(EncodeTypeValue encodeType);
}
