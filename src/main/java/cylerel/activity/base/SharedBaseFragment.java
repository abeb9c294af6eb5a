package cylerel.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.connection.util.ILog;

import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.IRoRwSwitchContextProvider;
import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.login.LanguageManager;
import cylerel.shared.util.BaseUIUtil;

import org.json.JSONException;

import utils.NamedLogger;

/**
 * Base of all fragments, shared and app ones. Subclasses override the "guarded" lifecycle
 * methods, which do not run when the host BaseActivity was not allowed to show. The fragment's
 * subscription, found or created under the fragment's key, is bound while the fragment is resumed.
 *
 * @param <T> type of the subscription
 */
public abstract class SharedBaseFragment<T extends BaseSubscription> extends Fragment implements IBaseFragment, ICreatorActivityHolder, IRoRwSwitchContextProvider {

    private static final String KEY_STATE = "cylerel.fragment.subscriptionKey";

    private BaseSubscription.SubscriptionKey m_subscriptionKey;
    private T m_subscription;
    private boolean m_resumed;
    private ILog m_logger;
    private Activity m_creatorActivity;
    private RoRwSwitchLogic m_roRwSwitchLogic;

    public abstract T createSubscription(BaseSubscription.SubscriptionKey key, Object... params);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageManager.onCreateFragment(this);
        if (savedInstanceState != null && savedInstanceState.getString(KEY_STATE) != null) {
            m_subscriptionKey = new BaseSubscription.SubscriptionKey(savedInstanceState.getString(KEY_STATE));
        }
        if (guardPassed()) {
            preOnCreateGuarded(savedInstanceState);
            try {
                onCreateGuarded(savedInstanceState);
            } catch (JSONException e) {
                logger().err(".onCreate: " + e, e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return guardPassed() ? onCreateViewGuarded(inflater, container, savedInstanceState) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (guardPassed()) {
            try {
                onViewCreatedGuarded(view, savedInstanceState);
            } catch (JSONException e) {
                logger().err(".onViewCreated: " + e, e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LanguageManager.onResumeFragment(this);
        m_resumed = true;
        if (guardPassed()) {
            getOrCreateSubscription();
            onResumeGuarded();
            onPostResumeGuarded();
            notifyRootContainerIfNeeded();
        }
    }

    /**
     * Closes the page configuration menu; the menu belongs to the host activity.
     */
    public void dismissPageConfigurationDialog() {
        final Activity activity = getActivity();
        if (activity instanceof IPageConfigurable) {
            ((IPageConfigurable) activity).dismissPageConfigurationDialog();
        }
    }

    /** The read-only/read-write switch of this page, made once. */
    public RoRwSwitchLogic roRwSwitchLogic() {
        return m_roRwSwitchLogic != null ? m_roRwSwitchLogic : (m_roRwSwitchLogic = createRoRwSwitchLogic());
    }

    public RoRwSwitchLogic createRoRwSwitchLogic() {
        return new RoRwSwitchLogic(this);
    }

    /** The activity that hosts this fragment, or null when detached. */
    public Activity activity() {
        return getActivity();
    }

    /** Runs after onResumeGuarded, once the screen is resumed. */
    public void onPostResumeGuarded() {
    }

    /** The subscription of this fragment, found by its key; null when there is none. */
    public BaseSubscription locateSubscription() {
        return getSubscription();
    }

    public void showDialog(int id) {
        showDialog(id, null);
    }

    /** Shows the dialog of this id, which the hosting activity asks this fragment to build. */
    @SuppressWarnings("deprecation")
    public void showDialog(int id, Bundle args) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.showDialog(id, args);
        }
    }

    @Override
    public void onPause() {
        m_resumed = false;
        if (guardPassed()) {
            onPauseGuarded();
            if (m_subscription != null) {
                m_subscription.unbind(this);
            }
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_STATE, createSubscriptionKey().activityKey());
        if (guardPassed()) {
            onSaveInstanceGuarded(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (guardPassed()) {
            onDestroyViewGuarded();
        }
        super.onDestroyView();
    }

    /**
     * Unless the fragment is only being recreated, its subscription is cleaned up and dropped.
     */
    @Override
    public void onDestroy() {
        if (guardPassed()) {
            onDestroyGuarded();
        }
        final FragmentActivity activity = getActivity();
        final boolean recreating = activity != null && activity.isChangingConfigurations();
        if (!recreating && m_subscription != null && m_subscription != BaseSubscription.NULL_SUBSCRIPTION) {
            m_subscription.cleanup(this);
            SubscriptionMgr.removeSubscription(m_subscription);
            m_subscription = null;
        }
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (guardPassed()) {
            onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    public void preOnCreateGuarded(Bundle savedInstanceState) {
    }

    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
    }

    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
    }

    public void onResumeGuarded() {
    }

    public void onPauseGuarded() {
    }

    public void onSaveInstanceGuarded(Bundle outState) {
    }

    public void onDestroyViewGuarded() {
    }

    public void onDestroyGuarded() {
    }

    /**
     * Called by a host activity that finished because it was not allowed to show.
     */
    public void finishedOnIncorrectStartup() {
    }

    private boolean guardPassed() {
        final Activity activity = getActivity();
        return !(activity instanceof BaseActivity) || ((BaseActivity<?>) activity).showAllowed();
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
     * The subscription registered under this fragment's key, created if there is none, and bound
     * to this fragment while it is resumed.
     */
    @SuppressWarnings("unchecked")
    public T getOrCreateSubscription() {
        final BaseSubscription.SubscriptionKey key = createSubscriptionKey();
        T subscription = (T) SubscriptionMgr.getSubscriptionByKey(key);
        if (subscription == null) {
            subscription = createSubscription(key);
            if (subscription != null && subscription != BaseSubscription.NULL_SUBSCRIPTION) {
                SubscriptionMgr.setSubscription(subscription);
            }
        }
        if (subscription != null && (subscription != m_subscription || subscription.fragment() != this) && m_resumed) {
            if (m_subscription != null && m_subscription != subscription) {
                m_subscription.unbind(this);
            }
            subscription.bind(this);
        }
        m_subscription = subscription;
        return subscription;
    }

    /**
     * The fragment's subscription, or null if there is none yet.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getSubscription() {
        return m_subscription != null ? m_subscription : (T) SubscriptionMgr.getSubscriptionByKey(createSubscriptionKey());
    }

    @Override
    public View findViewById(int id) {
        final View root = getView();
        return root != null ? root.findViewById(id) : null;
    }

    public <V extends View> V requireViewById(int id) {
        return requireView().requireViewById(id);
    }

    public ViewGroup rootView() {
        final View root = getView();
        return root instanceof ViewGroup ? (ViewGroup) root : null;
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
     * Runs the task on the UI thread: at once when called there, else posted.
     */
    public void runOnUiThread(Runnable task) {
        BaseUIUtil.invokeInUiThreadIfNeeded(task);
    }

    /**
     * By default a fragment does not need the activity that created it.
     */
    @Override
    public boolean requireCreatorActivity() {
        return false;
    }

    /**
     * Remembers the activity that created this fragment, before it is added.
     */
    @Override
    public void creatorActivity(Activity creatorActivity) {
        m_creatorActivity = creatorActivity;
    }

    public Activity creatorActivity() {
        return m_creatorActivity;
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

    /** The states of the host activity (paused, destroyed ...), or null outside a BaseActivity. */
    public cylerel.shared.activity.base.ActivityStateMask activityStateMask() {
        final FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? ((BaseActivity<?>) activity).states() : null;
    }

    /** Tells a root container host that this page resumed; nothing by default. */
    public void notifyRootContainerIfNeeded() {
    }

    /** Whether the page uses the width of a wide screen. */
    public boolean activitySupportsWideScreen() {
        return false;
    }
}
