package utils;

import android.os.SystemClock;

/**
 * Counts taps and runs its action when the given number of taps fall within the period (counted
 * from the first tap of the burst); then, or when the period has passed, it starts counting anew.
 */
public class TimedCounter {
    private final int m_count;
    private final Runnable m_action;
    private final long m_periodMs;
    private int m_counter;
    private long m_startTime;

    public TimedCounter(int count, Runnable action, long periodMs) {
        m_count = count;
        m_action = action;
        m_periodMs = periodMs;
    }

    /**
     * One more tap: runs the action when it is the count-th tap of the period.
     */
    public void increment() {
        final long now = SystemClock.elapsedRealtime();
        if (m_counter == 0 || now - m_startTime > m_periodMs) {
            m_counter = 0;
            m_startTime = now;
        }
        m_counter++;
        if (m_counter >= m_count) {
            m_counter = 0;
            m_action.run();
        }
    }

    /**
     * The taps counted in the current period.
     */
    public int counter() {
        return m_counter;
    }
}
