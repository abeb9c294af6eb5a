/*
 * Passes the reply to an order rules request to the processor: a success is wrapped as an
 * OrderRulesResponse, and a failure's text is passed on unchanged.
 */
package orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;

/**
 * Takes the reply to an order rules request.
 */
public class OrderRulesCommand extends BaseOkFailCommand {
    private final IOrderRulesProcessor m_processor;

    public OrderRulesCommand(IOrderRulesProcessor processor) {
        m_processor = processor;
    }

    @Override
    public void ok(MessageProxy message) {
        m_processor.onOrderRules(new OrderRulesResponse(message));
    }

    @Override
    public void fail(String text) {
        m_processor.fail(text);
    }
}
