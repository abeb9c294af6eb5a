/*
 * Adapts an ok/fail command to an order-description preview processor. A reply is wrapped in
 * OrderDescriptionPreviewResponse, which extracts the request id and JSON payload. A failure text
 * is handed on unchanged.
 */
package orders.preview;

import command.BaseOkFailCommand;

import messages.MessageProxy;

public class OrderDescriptionPreviewCommand extends BaseOkFailCommand {
    public final IOrderDescriptionPreviewDataProcessor m_processor;

    public OrderDescriptionPreviewCommand(IOrderDescriptionPreviewDataProcessor processor) {
        m_processor = processor;
    }

    @Override
    public void ok(MessageProxy reply) {
        m_processor.onOrderPreviewData(new OrderDescriptionPreviewMessage.OrderDescriptionPreviewResponse(reply));
    }

    @Override
    public void fail(String failMsg) {
        m_processor.fail(failMsg);
    }
}
