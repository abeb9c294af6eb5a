/*
 * Turns the server's answer to a price cap preset request into a PriceCapGetPresetResponse for the
 * callback, or passes a failure's text on to it.
 */
package cylerel.shared.activity.orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ICallback;
import utils.S;

/**
 * Takes the answer to a price cap preset request.
 */
public class PriceCapGetPresetCommand extends BaseOkFailCommand {
    private final ICallback<PriceCapGetPresetResponse> m_callback;

    public PriceCapGetPresetCommand(ICallback<PriceCapGetPresetResponse> callback) {
        m_callback = callback;
    }

    @Override
    public void ok(MessageProxy message) {
        // {"values": {"priceCap": value}}; no values, no price cap
        JSONObject values = null;
        try {
            final String payload = FixTags.JSON_PAYLOAD.get(message.idMap());
            // optJSONObject gives null when "values" is absent or is not an object.
            values = payload != null ? new JSONObject(payload).optJSONObject("values") : null;
        } catch (JSONException e) {
            // Unreadable JSON is only logged, so the callback still gets done, with no price cap.
            S.err("Price cap preset not read: " + e.getMessage());
        }
        // A key holding a non-number comes out as NaN from optDouble.
        m_callback.done(new PriceCapGetPresetResponse(new PriceCapData(values != null && values.has("priceCap") ? values.optDouble("priceCap") : null)));
    }

    @Override
    public void fail(String text) {
        m_callback.fail(text);
    }
}
