package cylerel.push;

import org.json.JSONException;
import org.json.JSONObject;

import utils.S;

/**
 * Reads the payloads of push messages (and of the deep links that carry the same JSON).
 */
public class PushManager {
    /** The payload field with the seamless-auth URL of an IB Key authentication request. */
    private static final String AUTH_URL = "authUrl";

    /** The JSON object of the text, or null (logged) when it is not one. */
    public static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            S.err("PushManager.parseJson: not a JSON object: " + e);
            return null;
        }
    }

    /** The seamless-auth URL of the payload, or null. */
    public static String getAuthUrl(JSONObject json) {
        return json.optString(AUTH_URL, null);
    }
}
