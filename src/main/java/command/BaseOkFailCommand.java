package command;

import lang.CL;

import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * A command that sorts each reply into success or failure. Like the login reply, a reply says
 * whether the request succeeded with IS_OK; a failed one gives the reason in TEXT.
 */
public abstract class BaseOkFailCommand implements ICommand {

    @Override
    public void process(MessageProxy message) {
        if (FixTags.IS_OK.isTrue(message.idMap())) {
            ok(message);
        } else {
            fail(FixTags.TEXT.get(message.idMap()), message);
        }
    }

    public abstract void ok(MessageProxy message);

    /**
     * A failed reply; subclasses that read more from it override this.
     */
    public void fail(String text, MessageProxy message) {
        fail(text);
    }

    @Override
    public abstract void fail(String text);

    @Override
    public void failOnTimeout() {
        fail(CL.get(CL.FAILED_BY_TIMEOUT));
    }
}
