package utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A named one-shot timer: runs its task once after the delay, on a timer thread, unless stopped.
 */
public class Timer {
    private static final ScheduledExecutorService s_executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "utils.Timer");
        thread.setDaemon(true);
        return thread;
    });
    private final String m_name;
    private final ScheduledFuture<?> m_future;

    private Timer(String name, long delayMs, Runnable task) {
        m_name = name;
        m_future = s_executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Runs the task once after delayMs. */
    public static Timer runLater(String name, long delayMs, Runnable task) {
        return new Timer(name, delayMs, task);
    }

    /** The task does not run if it has not started yet. */
    public void stopTimer() {
        m_future.cancel(false);
    }

    @Override
    public String toString() {
        return "Timer[" + m_name + "]";
    }
}
