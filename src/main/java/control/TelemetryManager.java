package control;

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
        send("combo_builder", "source", source, "conidex", conidEx);
    }

    /** The user switched to, or back from, the legacy contract details screen. */
    public void onLegacyContractDetails(boolean legacy) {
        send("legacy_contract_details", "legacy", Boolean.toString(legacy));
    }

    private void send(String event, String... keysAndValues) {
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
