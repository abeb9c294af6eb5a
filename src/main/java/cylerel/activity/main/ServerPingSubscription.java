/*
 * Sends a ping message on a daemon Timer thread at a fixed rate and measures how long the server
 * takes to answer it. Each ping's request id is recorded twice: in this instance's map of send
 * times, and in a static map from id to sender. That lets the static onPingReply find the sender
 * and turn the elapsed time into a PingStats sample. Stopping the timer drops both entries of
 * every unanswered ping, so their late answers are ignored. Status texts and stats updates are
 * posted to the UI thread and reach only a bound DebugPingFragment.
 */
package cylerel.activity.main;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import control.Control;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.debug.DebugPingFragment;
import cylerel.shared.activity.base.BaseSubscription;

import messages.BaseMessage;

/**
 * Debug ping of the trading server: while started, it sends a ping message every interval and
 * times the server's answer, which repeats the request id. Status and statistics go to the bound
 * DebugPingFragment. Pinging stops when the fragment unbinds.
 */
public class ServerPingSubscription extends BaseSubscription {

    /** Message type of a ping; the server answers with the same type and request id. */
    public static final String TYPE = "PG";

    /**
     * Shared by all instances and keyed by request id, so a reply handed to the static onPingReply
     * can find the instance that sent it.
     */
    private static final Map<String, ServerPingSubscription> s_pending = new ConcurrentHashMap<>();

    /**
     * Send time in ms for each unanswered request id; kept in step with s_pending and cleared
     * whenever the timer stops.
     */
    private final Map<String, Long> m_sentTimes = new ConcurrentHashMap<>();
    private final PingStats m_stats = new PingStats();
    /**
     * Null while not pinging; startPing and stopPing change it only while holding this object's
     * lock.
     */
    private Timer m_timer;

    public ServerPingSubscription() {
        super(new SubscriptionKey("ServerPingSubscription"));
    }

    @Override
    protected void onSubscribe() {
    }

    @Override
    protected void onUnsubscribe() {
        // Unsubscribing stops the timer as well, so no pings go out after the subscription ends.
        stopPing();
    }

    @Override
    public void postUnbind(IBaseFragment fragment) {
        stopPing();
    }

    /**
     * Starts pinging every intervalMs; a running ping is restarted and the statistics reset.
     */
    public synchronized void startPing(long intervalMs) {
        // Cancelling first also forgets pings still pending from the previous run, so their late
        // answers can't enter the freshly reset statistics.
        stopTimer();
        m_stats.reset();
        // A cancelled Timer can't be scheduled again, so each start makes a new one; as a daemon
        // thread it does not keep the process alive.
        m_timer = new Timer("ServerPing", true);
        // Delay 0 sends the first ping at once, then one every intervalMs: 1000 gives pings at 0,
        // 1000 and 2000 ms. A period that is not positive makes schedule throw.
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendPing();
            }
        }, 0, intervalMs);
        status("Ping started, every " + intervalMs + " ms");
    }

    public synchronized void stopPing() {
        // Reports a stop only when pinging was running, so a stop from both unbind and unsubscribe
        // logs once.
        if (m_timer != null) {
            stopTimer();
            status("Ping stopped");
        }
    }

    private void stopTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        for (String requestId : m_sentTimes.keySet()) {
            // Removes only this instance's ids from the shared map, leaving the pending pings of
            // other instances in place.
            s_pending.remove(requestId);
        }
        m_sentTimes.clear();
    }

    private void sendPing() {
        final BaseMessage msg = new BaseMessage(TYPE);
        final String requestId = msg.addRequestId();
        // Both entries are made before sending, so even a very fast reply finds them.
        m_sentTimes.put(requestId, System.currentTimeMillis());
        s_pending.put(requestId, this);
        // When the send fails, the entries are undone at once, since no reply can come for that
        // id.
        if (!Control.instance().sendMessage(msg)) {
            m_sentTimes.remove(requestId);
            s_pending.remove(requestId);
            status("Not connected");
        }
    }

    /**
     * The server's answer to a ping: handed to the subscription that sent it.
     */
    public static void onPingReply(BaseMessage reply) {
        // Remove rather than get: each id is claimed once, so a second reply with the same id, or
        // one arriving after a stop, is dropped.
        final ServerPingSubscription subscription = s_pending.remove(reply.requestId());
        if (subscription != null) {
            subscription.onReply(reply.requestId());
        }
    }

    private void onReply(String requestId) {
        final Long sent = m_sentTimes.remove(requestId);
        // Null when a stop or restart already cleared this ping.
        if (sent == null) {
            return;
        }
        // Sent at 1000 and answered at 1042 gives a 42 ms sample.
        m_stats.add(System.currentTimeMillis() - sent);
        runOnUIThread(() -> {
            final DebugPingFragment fragment = pingFragment();
            if (fragment != null) {
                // The live PingStats object is passed; its getters are synchronized because the UI
                // reads it while the timer thread adds samples.
                fragment.statsUpdated(m_stats);
            }
        });
    }

    private void status(String text) {
        logger().log(".status " + text);
        runOnUIThread(() -> {
            final DebugPingFragment fragment = pingFragment();
            if (fragment != null) {
                fragment.status(text);
            }
        });
    }

    private DebugPingFragment pingFragment() {
        final IBaseFragment fragment = fragment();
        // Null when no fragment is bound or it is of another type, in which case updates are
        // dropped.
        return fragment instanceof DebugPingFragment ? (DebugPingFragment) fragment : null;
    }

    /**
     * Round-trip times of the answered pings, in ms.
     */
    public static class PingStats {
        private int m_msgReceived;
        private long m_totalTime;
        private long m_minTime;
        private long m_maxTime;
        private long m_lastTime;

        synchronized void reset() {
            m_msgReceived = 0;
            m_totalTime = 0;
            m_minTime = 0;
            m_maxTime = 0;
            m_lastTime = 0;
        }

        synchronized void add(long time) {
            // The first sample sets the minimum outright, because m_minTime starts at 0 and
            // Math.min would otherwise keep that 0.
            m_minTime = m_msgReceived == 0 ? time : Math.min(m_minTime, time);
            m_maxTime = Math.max(m_maxTime, time);
            m_msgReceived++;
            m_totalTime += time;
            m_lastTime = time;
        }

        public synchronized int msgReceived() {
            return m_msgReceived;
        }

        public synchronized long avgProcessingTime() {
            // Integer division rounds down: samples 10, 15 and 21 give 46 / 3 = 15. Before any
            // answer it returns 0 instead of dividing by zero.
            return m_msgReceived == 0 ? 0 : m_totalTime / m_msgReceived;
        }

        public synchronized long minTimeMsg() {
            return m_minTime;
        }

        public synchronized long maxTimeMsg() {
            return m_maxTime;
        }

        public synchronized long lastTime() {
            return m_lastTime;
        }
    }
}
