package portfolio;

import control.Control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import messages.BaseMessage;

/**
 * The counters of the trade pages (open orders, alerts) for the screens that show them. The
 * server is asked for them while anyone listens, and the last values are kept.
 */
public class TradeLaunchpadDataManager {
    private static final TradeLaunchpadDataManager s_instance = new TradeLaunchpadDataManager();

    private final List<IRecentQuoteCountersProcessor> m_listeners = new CopyOnWriteArrayList<>();
    private volatile RecentQuoteCountersCommand.CounterValuesHolder m_counterValueHolder;
    private String m_requestId;

    private final IRecentQuoteCountersProcessor m_processor = new IRecentQuoteCountersProcessor() {
        @Override
        public void onCounterValues(RecentQuoteCountersCommand.CounterValuesHolder holder) {
            m_counterValueHolder = holder;
            for (IRecentQuoteCountersProcessor listener : m_listeners) {
                listener.onCounterValues(holder);
            }
        }

        @Override
        public void fail(String errorString) {
            m_counterValueHolder = null;
            for (IRecentQuoteCountersProcessor listener : m_listeners) {
                listener.fail(errorString);
            }
        }
    };

    public static TradeLaunchpadDataManager instance() {
        return s_instance;
    }

    /**
     * The first listener starts the subscription; a later one gets the current counters at once.
     * A listener added twice is kept once.
     */
    public synchronized void addListener(IRecentQuoteCountersProcessor listener) {
        if (m_listeners.contains(listener)) {
            return;
        }
        m_listeners.add(listener);
        if (m_requestId == null) {
            subscribe();
        } else if (m_counterValueHolder != null) {
            listener.onCounterValues(m_counterValueHolder);
        }
    }

    /**
     * A new session (a login, or the login again after a lost connection) knows no subscription of
     * the one before: the listeners' counters are asked for again.
     */
    public synchronized void resubscribe() {
        m_requestId = null;
        m_counterValueHolder = null;
        if (!m_listeners.isEmpty()) {
            subscribe();
        }
    }

    private void subscribe() {
        BaseMessage msg = new BaseMessage(RecentQuoteCountersCommand.TYPE);
        msg.addRequestId();
        m_requestId = Control.instance().sendMessage(msg, new RecentQuoteCountersCommand(m_processor));
    }

    /** With the last listener gone, later replies are dropped. */
    public synchronized void removeListener(IRecentQuoteCountersProcessor listener) {
        m_listeners.remove(listener);
        if (m_listeners.isEmpty() && m_requestId != null) {
            Control.instance().removeCommand(m_requestId);
            m_requestId = null;
        }
    }

    /** The last counters received; null before any came or after a failure. */
    public RecentQuoteCountersCommand.CounterValuesHolder getCounterValueHolderWithSimulation() {
        return m_counterValueHolder;
    }
}
