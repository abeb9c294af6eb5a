package cylerel.shared.activity.orders;

import messages.BaseMessage;
import messages.tags.FixTags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's price cap of a contract and side as the preset ("PC", the JSON
 * {"action": "save", "conid", "side", "values"}).
 */
public class PriceCapSavePresetRequest extends BaseMessage {

    public PriceCapSavePresetRequest(PriceCapData priceCapData, int conid, char side) throws JSONException {
        super(PriceCapGetPresetRequest.TYPE);
        addRequestId();
        add(FixTags.JSON_PAYLOAD.mkTag(new JSONObject().put("action", "save").put("conid", conid)
                .put("side", String.valueOf(side)).put("values", priceCapValuesObj(priceCapData)).toString()));
    }

    /** The price cap's values as they go to the server. */
    public static JSONObject priceCapValuesObj(PriceCapData priceCapData) throws JSONException {
        return priceCapData.toJson();
    }
}
