package connect;

import feature.fyi.lib.json.JSONMessage;

import messages.BaseMessage;
import messages.tags.FixTags;

/** Carries one FYI request of the FYI engine to the trading server, as JSON text. */
public class FYIMessage extends BaseMessage {
    /** Message type of an FYI request. */
    public static final String TYPE = "FYI";

    public FYIMessage(JSONMessage jsonMessage) {
        super(TYPE);
        add(FixTags.JSON_PAYLOAD.mkTag(jsonMessage.toString()));
    }
}
