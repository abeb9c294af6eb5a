package http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import utils.ICallback;

/**
 * Runs HTTP request tasks on background threads and hands each answer to its callback on that
 * thread.
 */
public class HTTPRequester {
    public static final int CONNECT_TIMEOUT_MS = 30_000;
    public static final int READ_TIMEOUT_MS = 30_000;

    private static final HTTPRequester s_instance = new HTTPRequester();

    private final AtomicInteger m_threadCounter = new AtomicInteger();
    private final ExecutorService m_executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HTTPRequester-" + m_threadCounter.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    public static HTTPRequester getInstance() {
        return s_instance;
    }

    public int connectTimeout() {
        return CONNECT_TIMEOUT_MS;
    }

    public int readTimeout() {
        return READ_TIMEOUT_MS;
    }

    /**
     * Sends the request in the background; the callback gets the response body, or the reason
     * of the failure.
     */
    public void sendRequest(BaseHTTPRequestTask task, ICallback<? super byte[]> callback) {
        m_executor.execute(() -> task.execute(callback));
    }
}
