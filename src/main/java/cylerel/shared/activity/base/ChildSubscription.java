package cylerel.shared.activity.base;

import android.app.Activity;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import cylerel.activity.base.IBaseFragment;

import utils.NamedLogger;

/**
 * A part of a screen's data (a chart, say) owned by a ParentSubscription. The parent subscribes it
 * with a key (what is shown) and params (the data needed for it) and binds it to the parent's
 * screens; subclasses do the work in doSubscribe and doUnSubscribe.
 */
public abstract class ChildSubscription {

    private Object m_key;
    private Object m_params;
    private boolean m_subscribed;
    private ILog m_logger;

    public abstract void doSubscribe();

    public abstract void doUnSubscribe(Object key);

    /**
     * Subscribes for the key; a subscription for another key is dropped first.
     */
    public void subscribe(Object key, Object params) {
        if (m_subscribed) {
            if (BaseUtils.equals(m_key, key)) {
                m_params = params;
                return;
            }
            doUnSubscribe(m_key);
        }
        m_key = key;
        m_params = params;
        m_subscribed = true;
        doSubscribe();
    }

    /**
     * Drops the subscription for the key, if that is the subscribed one.
     *
     * @param resetData true to forget the key and params as well, when that key was subscribed
     */
    public void unsubscribe(Object key, boolean resetData) {
        if (m_subscribed && BaseUtils.equals(m_key, key)) {
            m_subscribed = false;
            doUnSubscribe(key);
        }
        if (resetData && !m_subscribed) {
            m_key = null;
            m_params = null;
        }
    }

    /**
     * Drops and makes again the subscription for the same key and params.
     */
    public void resubscribe() {
        if (m_subscribed) {
            doUnSubscribe(m_key);
            doSubscribe();
        }
    }

    public boolean subscribed() {
        return m_subscribed;
    }

    public Object key() {
        return m_key;
    }

    public Object params() {
        return m_params;
    }

    public void bind(Activity activity) {
    }

    public void unbind(Activity activity) {
    }

    public void bind(IBaseFragment fragment) {
    }

    public void unbind(IBaseFragment fragment) {
    }

    /**
     * Called when the parent is destroyed.
     */
    public void cleanup() {
    }

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public ILog logger() {
        if (m_logger == null) {
            m_logger = new NamedLogger(loggerName());
        }
        return m_logger;
    }
}
