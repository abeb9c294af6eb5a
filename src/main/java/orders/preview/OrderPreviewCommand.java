/*
 * Routes order preview command outcomes to an IOrderPreviewDataProcessor. A success reply becomes
 * an OrderPreviewMessageResponse. A failure without a reply passes null as the fail response. A
 * timeout reports the localized FAILED_BY_TIMEOUT text from CL.
 */
package orders.preview;

import command.BaseOkFailCommand;

import lang.CL;

import messages.MessageProxy;

import orders.OrderFailResponse;

public class OrderPreviewCommand extends BaseOkFailCommand {
    public final IOrderPreviewDataProcessor m_processor;

    public OrderPreviewCommand(IOrderPreviewDataProcessor processor) {
        m_processor = processor;
    }

    @Override
    public void ok(MessageProxy reply) {
        m_processor.onOrderPreviewData(new OrderPreviewMessage.OrderPreviewMessageResponse(reply));
    }

    @Override
    public void fail(String failMsg, MessageProxy reply) {
        m_processor.fail(failMsg, new OrderFailResponse(reply));
        // After the failure is reported, the same reply is also parsed as preview data through ok.
        // The processor therefore receives both fail and onOrderPreviewData for a single reply.
        ok(reply);
    }

    @Override
    public void fail(String failMsg) {
        m_processor.fail(failMsg, null);
    }

    @Override
    public void failOnTimeout() {
        m_processor.failOnTimeout(CL.get(CL.FAILED_BY_TIMEOUT));
    }
}
