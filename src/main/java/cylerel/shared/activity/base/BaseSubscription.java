package cylerel.shared.activity.base;

import android.app.Activity;

import com.connection.util.ILog;

import control.Control;

import cylerel.activity.base.IBaseFragment;
import cylerel.shared.util.BaseUIUtil;

import utils.NamedLogger;

/**
 * The data side of a screen: it outlives the activity or fragment it is bound to, subscribes once
 * a screen binds it and unsubscribes on cleanup, when that screen is gone for good.
 */
public abstract class BaseSubscription {

    /**
     * Stands for "no subscription": it never subscribes and ignores binds.
     */
    public static final BaseSubscription NULL_SUBSCRIPTION = new BaseSubscription(new SubscriptionKey("NULL_SUBSCRIPTION")) {
        @Override public void bind(Activity activity) {}
        @Override public void unbind(Activity activity) {}
        @Override public void bind(IBaseFragment fragment) {}
        @Override public void unbind(IBaseFragment fragment) {}
        @Override protected void onSubscribe() {}
        @Override protected void onUnsubscribe() {}
    };

    /**
     * What happens to a subscription when the connection is lost.
     */
    public enum SurvivalLevel {
        /** It stays subscribed and gets its data again after the reconnect. */
        SURVIVE_DISCONNECT,
        /** It is unsubscribed, and subscribes again when a screen binds it. */
        UNSUBSCRIBE_ON_DISCONNECT
    }

    private final SubscriptionKey m_key;
    private final boolean m_subscribeWhenNotLoggedin;
    private volatile Activity m_activity;
    private volatile IBaseFragment m_fragment;
    private boolean m_subscribed;
    private ILog m_logger;

    public BaseSubscription(SubscriptionKey key) {
        this(key, true);
    }

    /**
     * @param subscribeWhenNotLoggedin false if the subscription may subscribe only after login
     */
    public BaseSubscription(SubscriptionKey key, boolean subscribeWhenNotLoggedin) {
        m_key = key;
        m_subscribeWhenNotLoggedin = subscribeWhenNotLoggedin;
    }

    public SubscriptionKey key() {
        return m_key;
    }

    protected abstract void onSubscribe();

    protected abstract void onUnsubscribe();

    /**
     * The bound screen may subscribe only when this is true; by default that needs a login unless
     * subscribeWhenNotLoggedin() allows otherwise.
     */
    public boolean isReadyToSubscribe() {
        return subscribeWhenNotLoggedin() || Control.instance().isLoggedIn();
    }

    public boolean subscribeWhenNotLoggedin() {
        return m_subscribeWhenNotLoggedin;
    }

    public SurvivalLevel survivalLevel() {
        return SurvivalLevel.SURVIVE_DISCONNECT;
    }

    public synchronized boolean subscribed() {
        return m_subscribed;
    }

    public synchronized void subscribe() {
        if (!m_subscribed && isReadyToSubscribe()) {
            m_subscribed = true;
            logger().log(".subscribe " + m_key);
            onSubscribe();
            for (BaseSubscription delegate : m_delegates) {
                delegate.subscribe();
            }
        }
    }

    public synchronized void unsubscribe() {
        if (m_subscribed) {
            m_subscribed = false;
            logger().log(".unsubscribe " + m_key);
            for (BaseSubscription delegate : m_delegates) {
                delegate.unsubscribe();
            }
            onUnsubscribe();
        }
    }

    public synchronized void resubscribe() {
        unsubscribe();
        subscribe();
    }

    public void bind(Activity activity) {
        preBind(activity);
        m_activity = activity;
        subscribe();
    }

    public void unbind(Activity activity) {
        if (m_activity == activity) {
            m_activity = null;
        }
        postUnbind(activity);
    }

    public void bind(IBaseFragment fragment) {
        m_fragment = fragment;
        preBind(fragment);
        subscribe();
    }

    public void unbind(IBaseFragment fragment) {
        if (m_fragment == fragment) {
            m_fragment = null;
        }
        postUnbind(fragment);
    }

    public void preBind(Activity activity) {}

    public void postUnbind(Activity activity) {}

    public void preBind(IBaseFragment fragment) {}

    public void postUnbind(IBaseFragment fragment) {}

    /**
     * Called when the activity that owns this subscription finishes for good.
     */
    public void cleanup(Activity activity) {
        unsubscribe();
    }

    /**
     * Called when the fragment that owns this subscription is destroyed for good.
     */
    public void cleanup(IBaseFragment fragment) {
        unsubscribe();
    }

    /**
     * The bound activity, or else the activity of the bound fragment; null when no screen is bound.
     */
    public Activity activity() {
        final Activity activity = m_activity;
        if (activity != null) {
            return activity;
        }
        final IBaseFragment fragment = m_fragment;
        return fragment != null ? fragment.getActivity() : null;
    }

    public IBaseFragment fragment() {
        return m_fragment;
    }

    public void runOnUIThread(Runnable runnable) {
        BaseUIUtil.invokeInUiThreadIfNeeded(runnable);
    }

    public String loggerName() {
        final String name = getClass().getSimpleName();
        return name.isEmpty() ? getClass().getName() : name;
    }

    public ILog logger() {
        if (m_logger == null) {
            m_logger = new NamedLogger(loggerName());
        }
        return m_logger;
    }

    @Override
    public String toString() {
        return loggerName() + "[" + m_key + "]";
    }

    /**
     * Names a subscription in SubscriptionMgr; a child key is prefixed by its parent's key.
     */
    public static class SubscriptionKey {
        private final String m_key;

        public SubscriptionKey(String key) {
            m_key = key;
        }

        public SubscriptionKey(String key, SubscriptionKey parent) {
            m_key = parent == null ? key : parent.m_key + "/" + key;
        }

        /**
         * The full key text; an activity passes it on so another screen can build a child key.
         */
        public String activityKey() {
            return m_key;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SubscriptionKey && m_key.equals(((SubscriptionKey) o).m_key);
        }

        @Override
        public int hashCode() {
            return m_key.hashCode();
        }

        @Override
        public String toString() {
            return m_key;
        }
    }

    /** Subscribes or unsubscribes now, as asked. */
    public void setSubscribed(boolean subscribed) {
        if (subscribed) {
            subscribe();
        } else {
            unsubscribe();
        }
    }

    private final java.util.List<BaseSubscription> m_delegates = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * A subscription that lives with this one: subscribed and unsubscribed with it (at once when
     * this one is already subscribed).
     */
    public void addDelegate(BaseSubscription delegate) {
        if (delegate != null && !m_delegates.contains(delegate)) {
            m_delegates.add(delegate);
            if (subscribed()) {
                delegate.subscribe();
            }
        }
    }

    public java.util.List<BaseSubscription> delegateSubscriptions() {
        return m_delegates;
    }

    /** The key of this subscription, as key() gives it. */
    public SubscriptionKey subscriptionKey() {
        return key();
    }
}
