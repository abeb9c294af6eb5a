package trades;

import command.BaseOkFailCommand;
import command.IContinuousCommand;

import java.util.concurrent.atomic.AtomicBoolean;

import messages.MessageProxy;

/**
 * Takes the replies to a trades request, which keep coming (new trades) until the request is
 * unsubscribed. All trades commands are equal, so the one kept by Control can be found again.
 */
public class TradesCommand extends BaseOkFailCommand implements IContinuousCommand {
    private final ITradesProcessor m_processor;
    private final AtomicBoolean m_first = new AtomicBoolean(true);

    public TradesCommand(ITradesProcessor processor) {
        m_processor = processor;
    }

    @Override
    public void ok(MessageProxy message) {
        if (m_processor != null) {
            m_processor.onTrades(new TradesReplyMessage(message, m_first.getAndSet(false)));
        }
    }

    @Override
    public void fail(String text) {
        if (m_processor != null) {
            m_processor.fail(text);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TradesCommand;
    }

    @Override
    public int hashCode() {
        return TradesCommand.class.hashCode();
    }
}
