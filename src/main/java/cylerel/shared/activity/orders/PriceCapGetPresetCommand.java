package cylerel.shared.activity.orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;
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
        m_callback.done(new PriceCapGetPresetResponse());
    }

    @Override
    public void fail(String text) {
        m_callback.fail(text);
    }
}
