package utils;

import com.connection.util.ILog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of a source of A/B features: one request at a time (requestPending), whether features are
 * saved, and the callbacks waiting for the pending request, told once when it ends.
 */
public abstract class AbFeatures {
    private final ILog m_logger;
    private final AtomicBoolean m_requestPending = new AtomicBoolean(false);
    private volatile boolean m_featuresSaved;
    private final List<FeaturesHelper.IFeatureCallback> m_listeners = new ArrayList<>();

    protected AbFeatures(String logPrefix) {
        m_logger = new NamedLogger(logPrefix);
    }

    /**
     * Gets the features when they are older than the source allows, then calls the callback.
     */
    public abstract void requestFeaturesIfNeeded(FeaturesHelper.IFeatureCallback callback);

    public ILog logger() {
        return m_logger;
    }

    public AtomicBoolean requestPending() {
        return m_requestPending;
    }

    public boolean featuresSaved() {
        return m_featuresSaved;
    }

    public void featuresSaved(boolean saved) {
        m_featuresSaved = saved;
    }

    /** A request may start when none is pending. */
    public boolean shouldRequestFeatures() {
        return !m_requestPending.get();
    }

    public void addListener(FeaturesHelper.IFeatureCallback callback) {
        synchronized (m_listeners) {
            m_listeners.add(callback);
        }
    }

    public void clearListeners() {
        synchronized (m_listeners) {
            m_listeners.clear();
        }
    }

    /**
     * Tells the waiting callbacks that the request ended (received: features came) and forgets
     * them.
     */
    public void notifyListeners(boolean received) {
        final List<FeaturesHelper.IFeatureCallback> listeners;
        synchronized (m_listeners) {
            listeners = new ArrayList<>(m_listeners);
            m_listeners.clear();
        }
        m_logger.log(".notifyListeners: " + listeners.size() + (received ? " after a reply" : " after a failure"));
        for (FeaturesHelper.IFeatureCallback listener : listeners) {
            listener.onReceiveData();
        }
    }
}
