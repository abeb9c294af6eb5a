package control;

import android.app.Activity;

import messages.BaseMessage;
import messages.tags.FixTags;

import org.json.JSONException;
import org.json.JSONObject;

import utils.S;

/**
 * Sends usage events to the server. An event is JSON text in a telemetry message; while there is
 * no connection it is dropped.
 */
public class TelemetryManager {
    /** Message type of a telemetry event. */
    public static final String TYPE = "TE";

    /** A combo builder was opened, from the given place, for the contract. */
    public void sendComboBuilderEvent(String source, String conidEx) {
        sendEvent("combo_builder", "source", source, "conidex", conidEx);
    }

    /** The user switched to, or back from, the legacy contract details screen. */
    public void onLegacyContractDetails(boolean legacy) {
        sendEvent("legacy_contract_details", "legacy", Boolean.toString(legacy));
    }

    /** A mobile tool was opened through its link. */
    public void sendMobileToolOpenEvent(String uri) {
        sendEvent("mobile_tool_open", "uri", uri);
    }

    /** The user chose to see, or no longer see, the post-trade screen, on the given screen. */
    public void sendPostTradeVisibilityEvent(Activity activity, boolean visible) {
        sendEvent("post_trade_visibility", "visible", Boolean.toString(visible),
                "screen", activity == null ? null : activity.getClass().getSimpleName());
    }

    /** Sends the event with its key/value pairs; a null value leaves its key out. */
    public void sendEvent(String event, String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            S.err("TelemetryManager: can't build event " + event, e);
            return;
        }
        BaseMessage msg = new BaseMessage(TYPE);
        msg.add(FixTags.TELEMETRY_EVENT.mkTag(json.toString()));
        if (!Control.instance().sendMessage(msg) && Control.logAll()) {
            S.log("TelemetryManager: not connected, dropped " + json);
        }
    }
}
