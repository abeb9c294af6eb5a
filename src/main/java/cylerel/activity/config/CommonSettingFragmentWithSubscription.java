package cylerel.activity.config;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.connection.util.ILog;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.base.ISharedBaseActivity;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.IPageConfigurable;

import java.util.ArrayList;
import java.util.List;

import utils.NamedLogger;

/**
 * A settings (preference) page with a subscription: the subscription is found or created under
 * the fragment's key, bound while the fragment is resumed and cleaned up when the fragment is
 * destroyed for good. The preference list is shown inside the layout of layoutResId().
 *
 * @param <S> type of the subscription
 */
public abstract class CommonSettingFragmentWithSubscription<S extends BaseSubscription> extends PreferenceFragmentCompat
        implements IBaseFragment {

    private static final String KEY_STATE = "cylerel.settings.subscriptionKey";

    private BaseSubscription.SubscriptionKey m_subscriptionKey;
    private S m_subscription;
    private ILog m_logger;

    public abstract S createSubscription(BaseSubscription.SubscriptionKey key);

    /**
     * The page layout; the preference list goes into its view with id android:id/list_container.
     */
    public abstract int layoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getString(KEY_STATE) != null) {
            m_subscriptionKey = new BaseSubscription.SubscriptionKey(savedInstanceState.getString(KEY_STATE));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(layoutResId(), container, false);
        final ViewGroup listHolder = root.findViewById(android.R.id.list_container);
        listHolder.addView(super.onCreateView(inflater, listHolder, savedInstanceState));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        final S subscription = getOrCreateSubscription();
        if (subscription != null) {
            subscription.bind(this);
        }
    }

    @Override
    public void onPause() {
        if (m_subscription != null) {
            m_subscription.unbind(this);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_STATE, createSubscriptionKey().activityKey());
    }

    /**
     * Unless the fragment is only being recreated, its subscription is cleaned up and dropped.
     */
    @Override
    public void onDestroy() {
        final FragmentActivity activity = getActivity();
        final boolean recreating = activity != null && activity.isChangingConfigurations();
        if (!recreating && m_subscription != null) {
            m_subscription.cleanup(this);
            SubscriptionMgr.removeSubscription(m_subscription);
            m_subscription = null;
        }
        super.onDestroy();
    }

    /**
     * Identifies this fragment instance, also across its recreation.
     */
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        if (m_subscriptionKey == null) {
            m_subscriptionKey = new BaseSubscription.SubscriptionKey(getClass().getName() + "#" + ISharedBaseActivity.getNextActivityCounter());
        }
        return m_subscriptionKey;
    }

    /**
     * The subscription registered under this fragment's key, created and registered if there is
     * none.
     */
    @SuppressWarnings("unchecked")
    public S getOrCreateSubscription() {
        final BaseSubscription.SubscriptionKey key = createSubscriptionKey();
        S subscription = (S) SubscriptionMgr.getSubscriptionByKey(key);
        if (subscription == null) {
            subscription = createSubscription(key);
            if (subscription != null) {
                SubscriptionMgr.setSubscription(subscription);
            }
        }
        m_subscription = subscription;
        return subscription;
    }

    /**
     * The fragment's subscription, or null if there is none yet.
     */
    @Override
    @SuppressWarnings("unchecked")
    public S getSubscription() {
        return m_subscription != null ? m_subscription : (S) SubscriptionMgr.getSubscriptionByKey(createSubscriptionKey());
    }

    @Override
    public View findViewById(int id) {
        final View root = getView();
        return root != null ? root.findViewById(id) : null;
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        return false;
    }

    @Override
    public void storagePermissionsChanged(boolean storagePermissionsGiven) {
    }

    /**
     * The host activity while the fragment is added and the activity is not finishing, else null.
     */
    @Override
    public FragmentActivity getActivityIfSafe() {
        final FragmentActivity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing() ? activity : null;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * A settings page puts no items of its own in the page configuration menu.
     */
    public List<?> configItemsList() {
        return new ArrayList<>();
    }

    /**
     * The configuration menu belongs to the host activity, which closes it.
     */
    public void dismissPageConfigurationDialog() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof IPageConfigurable) {
            ((IPageConfigurable) activity).dismissPageConfigurationDialog();
        }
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
