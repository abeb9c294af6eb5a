package cylerel.shared.activity.orders;

import messages.BaseMessage;
import messages.tags.FixTags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the user's saved price cap preset of a contract and side ("PC", the JSON
 * {"action": "get", "conid", "side"}).
 */
public class PriceCapGetPresetRequest extends BaseMessage {
    public static final String TYPE = "PC";

    public PriceCapGetPresetRequest(int conid, char side) throws JSONException {
        super(TYPE);
        addRequestId();
        add(FixTags.JSON_PAYLOAD.mkTag(new JSONObject().put("action", "get").put("conid", conid)
                .put("side", String.valueOf(side)).toString()));
    }
}
