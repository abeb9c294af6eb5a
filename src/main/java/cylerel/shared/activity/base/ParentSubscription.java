package cylerel.shared.activity.base;

import android.app.Activity;

import cylerel.activity.base.IBaseFragment;

/**
 * A subscription that owns one ChildSubscription, made by createChildSubscription on first use.
 * Once the parent's screen is gone for good, the parent counts as destroyed and its child is
 * cleaned up.
 */
public abstract class ParentSubscription extends StatefullSubscription {

    private ChildSubscription m_childSubscription;
    private volatile boolean m_destroyed;

    public ParentSubscription(SubscriptionKey key) {
        super(key);
    }

    /**
     * The child of this parent; null when it has none.
     */
    public ChildSubscription createChildSubscription() {
        return null;
    }

    public synchronized ChildSubscription childSubscription() {
        if (m_childSubscription == null) {
            m_childSubscription = createChildSubscription();
        }
        return m_childSubscription;
    }

    public boolean destroyed() {
        return m_destroyed;
    }

    @Override
    public void cleanup(Activity activity) {
        destroy();
        super.cleanup(activity);
    }

    @Override
    public void cleanup(IBaseFragment fragment) {
        destroy();
        super.cleanup(fragment);
    }

    private void destroy() {
        m_destroyed = true;
        final ChildSubscription child;
        synchronized (this) {
            child = m_childSubscription;
        }
        if (child != null) {
            child.cleanup();
        }
    }

    @Override
    protected void onUnsubscribe() {
    }
}
