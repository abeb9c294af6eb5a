package cylerel.shared.activity.orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ICallback;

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
        final String json = FixTags.JSON_PAYLOAD.get(message.idMap());
        try {
            m_callback.done(new PriceCapGetPresetResponse(json != null ? new JSONObject(json) : null));
        } catch (JSONException e) {
            m_callback.fail("invalid price cap preset: " + e.getMessage());
        }
    }

    @Override
    public void fail(String text) {
        m_callback.fail(text);
    }
}
