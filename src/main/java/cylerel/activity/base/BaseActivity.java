package cylerel.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.connection.util.ILog;

import cylerel.app.R;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.interfaces.SharedBaseActivityLogic;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

import utils.NamedLogger;

/**
 * Base of the app's activities. Subclasses override the "guarded" lifecycle methods, which run
 * only when the activity may show (the app was started correctly); otherwise the activity
 * finishes at once. The content gets the title bar of customTitleLayoutId() on top, and the
 * activity's subscription is bound while it is resumed.
 *
 * @param <T> type of the subscription
 */
public abstract class BaseActivity<T extends BaseSubscription> extends AppCompatActivity implements ISubscriptionProvider {

    private static final String COUNTER_KEY = "cylerel.intent.counter";

    private static final SharedBaseActivityLogic s_sharedLogic = new SharedBaseActivityLogic() {};

    private int m_activityCounter;
    private boolean m_showAllowed;
    private ILog m_logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeId());
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(COUNTER_KEY)) {
            m_activityCounter = savedInstanceState.getInt(COUNTER_KEY);
        } else if (getIntent().hasExtra(COUNTER_KEY)) {
            m_activityCounter = getIntent().getIntExtra(COUNTER_KEY, 0);
        } else {
            m_activityCounter = ISharedBaseActivity.getNextActivityCounter();
        }

        m_showAllowed = allowedToShow();
        if (!m_showAllowed) {
            logger().warning(".onCreate: not allowed to show, finishing");
            finish();
            finishedOnIncorrectStartup();
            return;
        }
        onCreateGuarded(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!m_showAllowed) {
            return;
        }
        SharedBaseActivityLogic.topMostActivity(this);
        SharedBaseActivityLogic.lastActivity(getClass());
        final T subscription = getSubscription();
        if (subscription != null) {
            subscription.bind(this);
        }
        onResumeGuarded();
    }

    @Override
    protected void onPause() {
        if (m_showAllowed) {
            onPauseGuarded();
            final T subscription = getSubscription();
            if (subscription != null) {
                subscription.unbind(this);
            }
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (m_showAllowed) {
            onNewIntentGuarded(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(COUNTER_KEY, m_activityCounter);
        if (m_showAllowed) {
            onSaveInstanceStateGuarded(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (m_showAllowed) {
            onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    /**
     * When the activity finishes for good, its subscription is cleaned up and dropped.
     */
    @Override
    protected void onDestroy() {
        if (m_showAllowed) {
            onDestroyGuarded();
            if (isFinishing()) {
                final T subscription = getSubscription();
                if (subscription != null) {
                    subscription.cleanup(this);
                    SubscriptionMgr.removeSubscription(subscription);
                }
            }
        }
        if (SharedBaseActivityLogic.topMostActivity() == this) {
            SharedBaseActivityLogic.topMostActivity(null);
        }
        super.onDestroy();
    }

    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    public void onResumeGuarded() {
    }

    public void onPauseGuarded() {
    }

    public void onNewIntentGuarded(Intent intent) {
    }

    public void onSaveInstanceStateGuarded(Bundle outState) {
    }

    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroyGuarded() {
    }

    /**
     * Whether the activity may show; by default only after a correct start of the app.
     */
    public boolean allowedToShow() {
        return SharedFactory.getTwsApp().correctStartUp();
    }

    /**
     * Called after the activity finished because it was not allowed to show.
     */
    public void finishedOnIncorrectStartup() {
    }

    boolean showAllowed() {
        return m_showAllowed;
    }

    /**
     * Whether the activity follows the user's theme choice (light or dark).
     */
    public boolean supportsTheming() {
        return false;
    }

    /**
     * The theme the activity is created with.
     */
    public int getThemeId() {
        return R.style.TwsLightTheme;
    }

    public boolean supportsTooltips() {
        return false;
    }

    /**
     * The title bar layout put above the content; 0 for none.
     */
    public int customTitleLayoutId() {
        return R.layout.window_title_default;
    }

    /**
     * Click on the title bar's navigation icon.
     */
    public void onNavMenuClick(View view) {
        onBackPressed();
    }

    @Override
    public void setContentView(int layoutResID) {
        final int titleLayoutId = customTitleLayoutId();
        if (titleLayoutId == 0) {
            super.setContentView(layoutResID);
        } else {
            final LinearLayout root = createTitledRoot(titleLayoutId);
            addContent(root, getLayoutInflater().inflate(layoutResID, root, false));
            super.setContentView(root);
        }
        setupToolbars();
    }

    @Override
    public void setContentView(View view) {
        final int titleLayoutId = customTitleLayoutId();
        if (titleLayoutId == 0) {
            super.setContentView(view);
        } else {
            final LinearLayout root = createTitledRoot(titleLayoutId);
            addContent(root, view);
            super.setContentView(root);
        }
        setupToolbars();
    }

    private LinearLayout createTitledRoot(int titleLayoutId) {
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(getLayoutInflater().inflate(titleLayoutId, root, false));
        return root;
    }

    private static void addContent(LinearLayout root, View content) {
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private void setupToolbars() {
        for (TwsToolbar toolbar : getTwsToolbars()) {
            final View navigationView = toolbar.getNavigationView();
            if (navigationView != null) {
                navigationView.setOnClickListener(this::onNavMenuClick);
            }
        }
    }

    /**
     * The activity's content view (android.R.id.content).
     */
    public View contentView() {
        return findViewById(android.R.id.content);
    }

    /**
     * All title bars of the activity, in layout order.
     */
    public List<TwsToolbar> getTwsToolbars() {
        final List<TwsToolbar> toolbars = new ArrayList<>();
        collectToolbars(contentView(), toolbars);
        return toolbars;
    }

    public TwsToolbar getTwsToolbar() {
        final List<TwsToolbar> toolbars = getTwsToolbars();
        return toolbars.isEmpty() ? null : toolbars.get(0);
    }

    private static void collectToolbars(View view, List<TwsToolbar> toolbars) {
        if (view instanceof TwsToolbar) {
            toolbars.add((TwsToolbar) view);
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectToolbars(group.getChildAt(i), toolbars);
            }
        }
    }

    public void setNavigationType(TwsToolbar.NavDefaultDrawable navigationType) {
        for (TwsToolbar toolbar : getTwsToolbars()) {
            toolbar.setNavigationType(navigationType);
        }
    }

    /**
     * Shows the tooltip over the content, pointing at the anchor, if this activity supports
     * tooltips.
     */
    public void showTooltip(Tooltip tooltip, View anchor) {
        if (tooltip == null || anchor == null) {
            return;
        }
        if (!supportsTooltips()) {
            logger().warning(".showTooltip: tooltips are not supported here");
            return;
        }
        tooltip.show((ViewGroup) contentView(), anchor);
    }

    /**
     * Identifies this activity instance, also across its recreation.
     */
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return new BaseSubscription.SubscriptionKey(getClass().getName() + "#" + m_activityCounter);
    }

    public BaseSubscription locateSubscription() {
        return SubscriptionMgr.getSubscriptionByKey(createSubscriptionKey());
    }

    /**
     * The subscription registered under this activity's key, if any.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getSubscription() {
        return (T) locateSubscription();
    }

    /**
     * The shared dialogs (see SharedBaseActivityLogic) come first, then the activity's own.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        final Dialog dialog = s_sharedLogic.onCreateDialog(id, args, this);
        return dialog != null ? dialog : super.onCreateDialog(id, args);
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
