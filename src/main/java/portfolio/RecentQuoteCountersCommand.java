package portfolio;

import command.IContinuousCommand;

import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

/** Reads each counters reply of the subscription and hands it to the processor. */
public class RecentQuoteCountersCommand implements IContinuousCommand {
    /** Message type of the counters subscription. */
    public static final String TYPE = "RC";

    private final IRecentQuoteCountersProcessor m_processor;

    /** The counters as the server formats them; null for a counter it did not send. */
    public static class CounterValuesHolder {
        private final String m_orders;
        private final String m_alertsCount;

        public CounterValuesHolder(String orders, String alertsCount) {
            m_orders = orders;
            m_alertsCount = alertsCount;
        }

        /** The number of open orders. */
        public String orders() {
            return m_orders;
        }

        /** The number of triggered alerts. */
        public String alertsCount() {
            return m_alertsCount;
        }

        @Override
        public String toString() {
            return "CounterValuesHolder[orders=" + m_orders + ", alerts=" + m_alertsCount + "]";
        }
    }

    public RecentQuoteCountersCommand(IRecentQuoteCountersProcessor processor) {
        m_processor = processor;
    }

    /** A reply with only a text is a failure, the text being the reason. */
    @Override
    public void process(MessageProxy message) {
        MapIntToString values = message.idMap();
        String orders = FixTags.ORDERS_COUNT.fromStream(values);
        String alerts = FixTags.ALERTS_COUNT.fromStream(values);
        String text = FixTags.TEXT.fromStream(values);
        if (orders == null && alerts == null && text != null) {
            m_processor.fail(text);
        } else {
            m_processor.onCounterValues(new CounterValuesHolder(orders, alerts));
        }
    }

    @Override
    public void fail(String reason) {
        m_processor.fail(reason);
    }
}
