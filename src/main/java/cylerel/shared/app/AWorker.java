package cylerel.shared.app;

import utils.BaseWorker;

/**
 * The app's background worker: one thread that runs the queued tasks in order, away from the UI
 * thread.
 */
public class AWorker extends BaseWorker {

    private static AWorker s_instance;

    private AWorker() {
        super("AWorker");
    }

    public static synchronized AWorker instance() {
        if (s_instance == null) {
            s_instance = new AWorker();
        }
        return s_instance;
    }

    /**
     * Queues the task behind those already queued.
     */
    public void addTask(Runnable task) {
        registerTask(task);
    }
}
