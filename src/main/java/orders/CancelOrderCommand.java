/*
 * Passes the server's reply to a cancel request to the given processor: success as a
 * CancelOrderMessage built from the reply, failure as its text.
 */
package orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;

/**
 * Takes the reply to an order cancel request.
 */
public class CancelOrderCommand extends BaseOkFailCommand {
    private final ICancelOrderProcessor m_processor;

    public CancelOrderCommand(ICancelOrderProcessor processor) {
        m_processor = processor;
    }

    @Override
    public void ok(MessageProxy message) {
        // The message keeps the reply's text and the ids of orders not cancelled.
        m_processor.onOrderCancelled(new CancelOrderMessage(message));
    }

    @Override
    public void fail(String text) {
        m_processor.fail(text);
    }
}
