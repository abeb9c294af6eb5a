package orders;

import command.BaseOkFailCommand;
import command.IContinuousCommand;

import java.util.Map;

import messages.MessageProxy;

/**
 * Takes the replies to an order status request: the status, then each change of it. Warnings the
 * server adds to a status reply go to the processor when it asked for them.
 */
public class OrderStatusCommand extends BaseOkFailCommand implements IContinuousCommand {
    private final IOrderStatusProcessor m_processor;
    private final boolean m_showWarnings;
    private boolean m_first = true;

    public OrderStatusCommand(IOrderStatusProcessor processor, boolean showWarnings) {
        m_processor = processor;
        m_showWarnings = showWarnings;
    }

    @Override
    public void ok(MessageProxy message) {
        boolean first;
        synchronized (this) {
            first = m_first;
            m_first = false;
        }
        OrderStatusMessage status = new OrderStatusMessage(message, first);
        m_processor.onOrderStatus(status);
        if (m_showWarnings) {
            OrderSubmitMessage submitMessage = new OrderSubmitMessage(message);
            Map warnings = submitMessage.getWarnings();
            if (warnings != null) {
                m_processor.submitWarnings(warnings, submitMessage.orderId(), submitMessage.parentOrderId(),
                        submitMessage.ocaGroupId(), submitMessage.orderStatus());
            }
        }
    }

    @Override
    public void fail(String text) {
        m_processor.fail(text);
    }

    @Override
    public void failOnTimeout() {
        m_processor.failOnTimeout();
    }
}
