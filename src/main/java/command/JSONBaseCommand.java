package command;

import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * A command whose reply carries one JSON text in JSON_PAYLOAD.
 */
public abstract class JSONBaseCommand extends BaseOkFailCommand {

    @Override
    public void ok(MessageProxy message) {
        onJSON(FixTags.JSON_PAYLOAD.get(message.idMap()));
    }

    public abstract void onJSON(String json);
}
