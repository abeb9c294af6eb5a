package utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background thread that runs the tasks given to it one at a time, in the order they came.
 */
public class BaseWorker {
    private final String m_name;
    private final ExecutorService m_executor;

    public BaseWorker(String name) {
        m_name = name;
        m_executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public String name() {
        return m_name;
    }

    /**
     * Queues the task; a task that throws is logged and the next one still runs.
     */
    public void registerTask(Runnable task) {
        m_executor.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                S.err(m_name + " task failed: " + task, t);
            }
        });
    }
}
