package cylerel.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.connection.util.ILog;
import com.google.android.material.appbar.AppBarLayout;

import control.AllowedFeatures;
import control.Control;
import control.LogoutState;
import cylerel.activity.navmenu.NavigationDrawer;
import cylerel.activity.navmenu.TwsNavigationDrawer;
import cylerel.activity.navmenu.accountmenu.AccountNavigationDrawer;
import com.google.android.material.snackbar.Snackbar;

import cylerel.app.R;
import cylerel.app.SubscriptionMgr;
import cylerel.impact.contractdetails3.components.ImpactSnapshotDialog;
import cylerel.shared.activity.base.ActivityStateMask;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.IRoRwSwitchContextProvider;
import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.activity.login.LanguageChangeDialogBuilder;
import cylerel.shared.activity.login.LanguageManager;
import cylerel.shared.app.LogoutManager;
import cylerel.shared.bulletin.INotificationsUIListener;
import cylerel.shared.app.ILoginSubscription;
import cylerel.shared.interfaces.SharedBaseActivityLogic;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.intro.FeedbackUtils;
import cylerel.shared.orderstrades.OrdersTradesIntentBuilder;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.persistent.Config;
import cylerel.shared.ui.CheckableImageView;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.component.IPrivacyModeHolder;
import cylerel.shared.ui.tooltip.Tooltip;
import cylerel.shared.util.BaseUIUtil;

import notify.AsyncToastMessage;
import notify.AsyncWizardMessage;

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
public abstract class BaseActivity<T extends BaseSubscription> extends AppCompatActivity implements ISubscriptionProvider,
        ITwsToolbarAccessor, IFeedbackActivity, INotificationsUIListener, IPrivacyModeHolder, IRoRwSwitchContextProvider,
        ISharedBaseActivity {

    private static final String COUNTER_KEY = "cylerel.intent.counter";

    private static final SharedBaseActivityLogic s_sharedLogic = new SharedBaseActivityLogic() {};

    /** Privacy mode (account values hidden) is one switch for the whole app. */
    private static volatile boolean s_privacyMode;

    /** Set once the process's first activity is created. */
    private static boolean s_firstActivityCreated;

    /**
     * The root of the activity's layout: LINEAR stacks the title bar over the content; IMPACT puts
     * the title bar in an app bar of a coordinator layout, so it can collapse as the content
     * scrolls.
     */
    public enum ContainerType {
        LINEAR,
        IMPACT
    }

    private final ActivityStateMask m_states = new ActivityStateMask();
    private final List<View> m_toolViews = new ArrayList<>();
    private int m_activityCounter;
    private boolean m_showAllowed;
    private boolean m_resumedGuarded;
    private ILog m_logger;
    private ContainerType m_rootContainerType = ContainerType.LINEAR;
    private RoRwSwitchLogic m_roRwSwitchLogic;
    private FeedbackLogic m_feedbackLogic;
    private NavigationDrawer m_navigationDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeId());
        if (!s_firstActivityCreated) {
            // the app's language is set up once a process, before its first screen shows
            s_firstActivityCreated = true;
            LanguageManager.onFirstActivity(this);
        }
        super.onCreate(savedInstanceState);
        LanguageManager.onCreateActivity(this);
        m_states.onCreate();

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
        // Each screen counts once towards the navigation survey.
        cylerel.impact.customereffortscore.CesConfigurationManager.INSTANCE.displayNavigationCESIfNeeded(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageManager.onResumeActivity(this);
        m_states.onResume();
        if (!m_showAllowed) {
            return;
        }
        SharedBaseActivityLogic.topMostActivity(this);
        SharedBaseActivityLogic.lastActivity(getClass());
        if (ActivityStackCollapser.instance().collapsingToActivity(this)) {
            return;
        }
        final T subscription = getSubscription();
        if (subscription != null) {
            subscription.bind(this);
        }
        m_resumedGuarded = true;
        onResumeGuarded();
        if (m_navigationDrawer != null) {
            m_navigationDrawer.onResume();
        }
        RoRwSwitchLogic.runPendingActionIfReadWrite(this);
    }

    @Override
    protected void onPause() {
        m_states.onPause();
        if (m_resumedGuarded) {
            m_resumedGuarded = false;
            if (m_navigationDrawer != null) {
                m_navigationDrawer.onPause();
            }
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
        m_states.onSaveInstanceState();
        outState.putInt(COUNTER_KEY, m_activityCounter);
        if (m_showAllowed) {
            onSaveInstanceStateGuarded(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (m_showAllowed) {
            onRestoreInstanceStateGuarded(savedInstanceState);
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
        m_states.onDestroy();
        if (m_navigationDrawer != null) {
            m_navigationDrawer.onDestroy();
        }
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

    public void onRestoreInstanceStateGuarded(Bundle savedInstanceState) {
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
        if (m_navigationDrawer != null && navigationType() != TwsToolbar.NavDefaultDrawable.BACK) {
            m_navigationDrawer.openDrawer();
        } else {
            onBackPressed();
        }
    }

    /**
     * Click on the title bar's search, which shows where the page allows it
     * (ITwsToolbarAccessor.refreshToolbars); a screen with a search opens it.
     */
    public void startSearch() {
    }

    /**
     * Back closes the open navigation drawer first.
     */
    @Override
    public void onBackPressed() {
        if (m_navigationDrawer != null && m_navigationDrawer.drawerLayout().isDrawerOpen(android.view.Gravity.START)) {
            m_navigationDrawer.closeDrawer();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Whether the content may use the whole width of a wide (tablet) screen.
     */
    public boolean supportsWideScreen() {
        return false;
    }

    /**
     * Whether the title bar shows the notifications (FYI) button.
     */
    public boolean showHeaderFyiButton() {
        return true;
    }

    /**
     * Whether the navigation menu may be opened from this activity.
     */
    public boolean allowShowNavMenu() {
        return true;
    }

    /**
     * Whether this activity offers the Impact trade launchpad.
     */
    public boolean enableImpactTradeLaunchpad() {
        return true;
    }

    /**
     * Whether this activity may show the ads that move SMS users to IB Key.
     */
    public boolean allowSmsToIbKeyAds() {
        return true;
    }

    /**
     * Whether the navigation customer-effort survey may show over this activity.
     */
    public boolean canShowNavigationCes() {
        return true;
    }

    /**
     * Opened as a root page (from the navigation menu or the bottom bar), not on top of another
     * page.
     */
    public boolean openInRoot() {
        return getIntent() != null && getIntent().getBooleanExtra("open_in_root", false);
    }

    /**
     * Opened over the screen below it (the "cylerel.activity.transparent" extra).
     */
    public boolean isTransparent() {
        return getIntent() != null && getIntent().getBooleanExtra("cylerel.activity.transparent", false);
    }

    /**
     * The action of the snackbar shown after an order was submitted: the orders page.
     */
    public void orderSubmitSnackbarAction() {
        startActivity(new OrdersTradesIntentBuilder(OrdersTradesPageType.ORDERS).build(this));
    }

    /**
     * The screen's name in the feedback form.
     */
    public String screenNameForFeedback() {
        return loggerName();
    }

    /**
     * A screen without the window title; call before the content is set.
     */
    public void setFeatureFullscreen() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The kind of layout root; set before the content is set.
     */
    public void setRootContainerType(ContainerType containerType) {
        m_rootContainerType = containerType;
    }

    /**
     * The lifecycle state of the activity.
     */
    public ActivityStateMask states() {
        return m_states;
    }

    @Override
    public Activity activity() {
        return this;
    }

    public RoRwSwitchLogic roRwSwitchLogic() {
        if (m_roRwSwitchLogic == null) {
            m_roRwSwitchLogic = createRoRwSwitchLogic();
        }
        return m_roRwSwitchLogic;
    }

    public RoRwSwitchLogic createRoRwSwitchLogic() {
        return new RoRwSwitchLogic(this);
    }

    /**
     * The navigation drawer of this activity, or null if it has none.
     */
    public NavigationDrawer navigationDrawer() {
        return m_navigationDrawer;
    }

    public void navigationDrawer(NavigationDrawer navigationDrawer) {
        m_navigationDrawer = navigationDrawer;
    }

    @Override
    public boolean privacyMode() {
        return s_privacyMode;
    }

    /**
     * Makes the view the privacy-mode switch: shown when allowed, checked while privacy mode is on,
     * and a tap toggles it.
     */
    public void setupPrivacyMode(boolean allowed, CheckableImageView view) {
        BaseUIUtil.visibleOrGone(view, allowed);
        view.setChecked(privacyMode());
        view.setOnClickListener(v -> togglePrivacyMode());
    }

    /**
     * Whether unread bulletins are waiting.
     */
    public boolean hasBulletins() {
        final ILoginSubscription loginSubscription = SharedFactory.getClient().loginSubscription();
        return loginSubscription != null
                && !loginSubscription.asyncNotificationManager().bulletinsMessageHandler().allBulletinsRead();
    }

    /**
     * Switches privacy mode for the whole app and refreshes this activity's screen.
     */
    public void togglePrivacyMode() {
        s_privacyMode = !s_privacyMode;
        logger().log(".togglePrivacyMode: " + s_privacyMode);
        recreate();
    }

    /**
     * A new intent for an activity that already shows the same kind of data; nothing by default.
     */
    public void onReconfigure(Intent changedIntent) {
    }

    /**
     * The FYI, bulletin or push message counts changed.
     */
    @Override
    public void onFyisUpdated() {
        updateToolbarNavigationView(this);
    }

    @Override
    public void onInNutshellFyiCountUpdated() {
        updateToolbarNavigationView(this);
    }

    /**
     * Navigation icon of the title bar: the menu on a navigation root, back elsewhere.
     */
    public TwsToolbar.NavDefaultDrawable navigationType() {
        final boolean root = this instanceof IConditionalNavigationRootActivity
                ? ((IConditionalNavigationRootActivity) this).isNavigationRoot()
                : this instanceof INavigationRootActivity;
        return root ? TwsToolbar.defaultMenuOpener() : TwsToolbar.NavDefaultDrawable.BACK;
    }

    /**
     * Sets the navigation icon of the activity's title bars for its current state.
     */
    public static void updateToolbarNavigationView(Activity activity) {
        if (activity instanceof BaseActivity) {
            final BaseActivity<?> baseActivity = (BaseActivity<?>) activity;
            if (baseActivity.getTwsToolbar() != null) {
                baseActivity.setNavigationType(baseActivity.navigationType());
            }
        }
    }

    @Override
    public boolean showFeedbackButton() {
        return allowFeedback();
    }

    @Override
    public void startFeedbackForm() {
        getOrCreateFeedbackLogic().startFeedbackForm(screenNameForFeedback());
    }

    /**
     * A click on the title bar's feedback button opens the feedback form.
     */
    @Override
    public void setupFeedbackListeners() {
        for (TwsToolbar toolbar : getTwsToolbars()) {
            final View feedbackView = toolbar.getFeedbackView();
            if (feedbackView != null) {
                feedbackView.setOnClickListener(v -> startFeedbackForm());
            }
        }
    }

    /**
     * Inflates a layout for setContentView(View); the content's layout params come from the
     * activity's root.
     */
    public View inflate(int layoutResID) {
        return getLayoutInflater().inflate(layoutResID, null);
    }

    /**
     * Whether a pending start-up mode (AppStartupParamsMgr) may run over this screen; the login
     * and second-factor screens say no.
     */
    public boolean isHandleStartupMode() {
        return true;
    }

    public FeedbackLogic getOrCreateFeedbackLogic() {
        if (m_feedbackLogic == null) {
            m_feedbackLogic = new FeedbackLogic(this);
        }
        return m_feedbackLogic;
    }

    @Override
    public void setContentView(int layoutResID) {
        final int titleLayoutId = customTitleLayoutId();
        if (titleLayoutId == 0) {
            super.setContentView(withNavigationDrawer(getLayoutInflater().inflate(layoutResID, null)));
        } else {
            final ViewGroup root = createTitledRoot(titleLayoutId);
            addContent(root, getLayoutInflater().inflate(layoutResID, root, false));
            super.setContentView(withNavigationDrawer(root));
        }
        setupToolbars();
    }

    @Override
    public void setContentView(View view) {
        final int titleLayoutId = customTitleLayoutId();
        if (titleLayoutId == 0) {
            super.setContentView(withNavigationDrawer(view));
        } else {
            final ViewGroup root = createTitledRoot(titleLayoutId);
            addContent(root, view);
            super.setContentView(withNavigationDrawer(root));
        }
        setupToolbars();
    }

    /**
     * On a navigation root of a logged-in session that allows the navigation menu, the content
     * goes into the navigation drawer: the Impact drawer in Impact builds, else the account menu,
     * or the legacy menu when Config asks for it.
     */
    private View withNavigationDrawer(View content) {
        if (!allowShowNavMenu() || !Control.instance().isLoggedIn()
                || navigationType() == TwsToolbar.NavDefaultDrawable.BACK) {
            return content;
        }
        m_navigationDrawer = AllowedFeatures.impactBuild() ? new cylerel.impact.navigation.ImpactNavigationDrawer(content, this)
                : Config.INSTANCE.showLegacyMenu()
                ? new TwsNavigationDrawer(content, this)
                : new AccountNavigationDrawer(content, this);
        return m_navigationDrawer.drawerLayout();
    }

    private ViewGroup createTitledRoot(int titleLayoutId) {
        if (m_rootContainerType == ContainerType.IMPACT) {
            final CoordinatorLayout root = new CoordinatorLayout(this);
            root.setId(R.id.coordinator);
            final AppBarLayout appBar = new AppBarLayout(this);
            final View title = getLayoutInflater().inflate(titleLayoutId, appBar, false);
            final AppBarLayout.LayoutParams titleParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            appBar.addView(title, titleParams);
            root.addView(appBar, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return root;
        }
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(getLayoutInflater().inflate(titleLayoutId, root, false));
        return root;
    }

    private static void addContent(ViewGroup root, View content) {
        if (root instanceof CoordinatorLayout) {
            final CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            root.addView(content, params);
        } else {
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private void setupToolbars() {
        for (TwsToolbar toolbar : getTwsToolbars()) {
            final View navigationView = toolbar.getNavigationView();
            if (navigationView != null) {
                navigationView.setOnClickListener(this::onNavMenuClick);
            }
            BaseUIUtil.visibleOrGone(toolbar.getNotificationView(), showHeaderFyiButton());
            final View optionsView = toolbar.getOptionsMenuView();
            if (optionsView != null) {
                optionsView.setOnClickListener(this::onPageConfigMenuClick);
            }
            final View searchView = toolbar.getSearchView();
            if (searchView != null) {
                searchView.setOnClickListener(v -> startSearch());
            }
        }
        if (getTwsToolbar() != null) {
            setNavigationType(navigationType());
        }
        setupFeedbackListeners();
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
        // The window's content, title bar included (subclasses may narrow contentView()).
        collectToolbars(findViewById(android.R.id.content), toolbars);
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

    @Override
    public void setNavigationType(TwsToolbar.NavDefaultDrawable navigationType) {
        for (TwsToolbar toolbar : getTwsToolbars()) {
            toolbar.setNavigationType(navigationType);
        }
    }

    /**
     * Adds the layout as a tool view to every title bar.
     *
     * @param hPos horizontal gravity (start or end)
     * @param index position among the title bar's children; out of range appends
     * @param vPos vertical gravity
     * @param managedFlags not used by the base title bar
     * @param width layout width of the tool view
     * @param tag tag of the tool views, for findViewInToolbar and removeToolbarToolView
     * @return the added views, one per title bar
     */
    @Override
    public List addToolbarCustomToolView(int layoutId, int hPos, int index, int vPos, int managedFlags, int width, String tag) {
        final List<View> added = new ArrayList<>();
        for (TwsToolbar toolbar : getTwsToolbars()) {
            final View view = getLayoutInflater().inflate(layoutId, toolbar, false);
            view.setTag(tag);
            final Toolbar.LayoutParams params = new Toolbar.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, hPos | vPos);
            final int position = index >= 0 && index <= toolbar.getChildCount() ? index : -1;
            toolbar.addView(view, position, params);
            m_toolViews.add(view);
            added.add(view);
        }
        return added;
    }

    @Override
    public List findViewInToolbar(int id) {
        final List<View> found = new ArrayList<>();
        for (TwsToolbar toolbar : getTwsToolbars()) {
            final View view = toolbar.findViewById(id);
            if (view != null) {
                found.add(view);
            }
        }
        return found;
    }

    @Override
    public List findViewInToolbar(String tag) {
        final List<View> found = new ArrayList<>();
        for (TwsToolbar toolbar : getTwsToolbars()) {
            final View view = toolbar.findViewWithTag(tag);
            if (view != null) {
                found.add(view);
            }
        }
        return found;
    }

    @Override
    public boolean toolViewPresent(String tag) {
        return !findViewInToolbar(tag).isEmpty();
    }

    @Override
    public void removeToolbarToolView(String tag) {
        removeToolbarToolView(findViewInToolbar(tag));
    }

    @Override
    public void removeToolbarToolView(List info) {
        if (info == null) {
            return;
        }
        for (Object o : info) {
            final View view = (View) o;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            m_toolViews.remove(view);
        }
    }

    /**
     * Removes every tool view added through addToolbarCustomToolView.
     */
    @Override
    public void clearToolbarToolViews() {
        removeToolbarToolView(new ArrayList<>(m_toolViews));
    }

    /**
     * Sets the title text of every title bar, and shows or hides the title.
     *
     * @param titleVisibility View.VISIBLE, View.INVISIBLE or View.GONE
     */
    @Override
    public void setTitle(String title, int titleVisibility) {
        for (TwsToolbar toolbar : getTwsToolbars()) {
            toolbar.setTitleText(title);
            final View titleView = toolbar.getTitleView();
            if (titleView != null) {
                titleView.setVisibility(titleVisibility);
            }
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
    public Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        if (id == 3) {
            // Log out, asked from the navigation menu.
            return BaseUIUtil.createDialogBuilder(this).setMessage(R.string.LOGOUT_CONFIRMATION)
                    .setPositiveButton(R.string.LOG_OUT, (d, which) -> LogoutManager.applicationLogOut(LogoutState.USER))
                    .setNegativeButton(R.string.CANCEL, null).create();
        }
        if (id == 218) {
            // The app's language was changed: the app restarts to show it (LanguageManager). The
            // name is the requested language's where the host hands no arguments.
            return new LanguageChangeDialogBuilder(this, args != null ? args.getString("LANGUAGE_NAME")
                    : LanguageManager.findLanguageItem(Config.INSTANCE.requestedLanguage()).displayName()).create();
        }
        if (id == 122 && AllowedFeatures.impactBuild()) {
            // Impact builds show the snapshot in their own form.
            return ImpactSnapshotDialog.createImpactDialog(this, args);
        }
        // Activity's own onCreateDialog(id, args) would come back here through onCreateDialog(id).
        return s_sharedLogic.onCreateDialog(id, args, this);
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

    /**
     * Opens the feedback form for a screen.
     */
    public static class FeedbackLogic {
        private final Activity m_activity;

        public FeedbackLogic(Activity activity) {
            m_activity = activity;
        }

        /**
         * @param screenName the screen the feedback is about; it goes in the form's query
         */
        public void startFeedbackForm(String screenName) {
            FeedbackUtils.startFeedback(m_activity, null, "screen=" + Uri.encode(screenName));
        }
    }

    /**
     * Sets the window's background drawable.
     */
    public void setWindowBackground(int drawableId) {
        getWindow().setBackgroundDrawableResource(drawableId);
    }

    // ISharedBaseActivity

    @Override
    public boolean isCollapsing() {
        return ActivityStackCollapser.instance().isCollapsing();
    }

    /** A message the server sent while the app runs, as a snackbar. */
    @Override
    public void showAsyncToastSnackbar(AsyncToastMessage message) {
        Snackbar.make(snackBarView(), message.text(), Snackbar.LENGTH_LONG).show();
    }

    /** A wizard message the server sent, as a dialog. */
    @Override
    public void showAsyncWizard(AsyncWizardMessage message) {
        BaseUIUtil.createDialogBuilder(this).setTitle(message.title()).setMessage(message.content())
                .setPositiveButton(R.string.OK, null).show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ViewGroup snackBarView() {
        return findViewById(android.R.id.content);
    }

    /** The title bar's three dots: a configurable page's menu (PageConfigurationDialog) opens. */
    @Override
    public void onPageConfigMenuClick(View v) {
        if (this instanceof cylerel.shared.activity.configmenu.IPageConfigurable) {
            m_pageConfigurationDialog = cylerel.shared.activity.configmenu.PageConfigurationDialog.show(this,
                    (cylerel.shared.activity.configmenu.IPageConfigurable) this);
        }
    }

    /** Whether the activity is paused or gone: updates for its views are dropped then. */
    public boolean isPausedOrDestroyed() {
        return m_states.paused() || m_states.destroyed();
    }

    /** The items of the page's configuration menu: none of the activity's own. */
    public java.util.List<?> configItemsList() {
        return new java.util.ArrayList<>();
    }

    /** Closes the page configuration menu that the three dots opened, if it is open. */
    public void dismissPageConfigurationDialog() {
        if (m_pageConfigurationDialog != null) {
            m_pageConfigurationDialog.dismiss();
            m_pageConfigurationDialog = null;
        }
    }

    private android.app.Dialog m_pageConfigurationDialog;

    /**
     * Shows a snackbar with the title (and the text under it), an action button (its word and what
     * a tap does) and what runs once the snackbar is gone, for the milliseconds given.
     */
    public void showSnackBar(String title, String text, androidx.core.util.Pair<String, java.util.function.BiConsumer<Snackbar, View>> action,
            Runnable onDismissed, int showSnackBarFor) {
        final Snackbar snackbar = Snackbar.make(snackBarView(), text == null ? title : title + "\n" + text, showSnackBarFor);
        if (action != null) {
            snackbar.setAction(action.first, v -> action.second.accept(snackbar, v));
        }
        if (onDismissed != null) {
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar bar, int event) {
                    onDismissed.run();
                }
            });
        }
        snackbar.show();
    }

    /** Colours the status bar; light icons for a dark colour. */
    public void tintStatusBar(int color, boolean lightIcons) {
        getWindow().setStatusBarColor(color);
        final View decor = getWindow().getDecorView();
        final int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightIcons ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The activity's page logic: the activity itself. */
    public BaseActivity<T> baseLogic() {
        return this;
    }

    /**
     * The page's menu items may have changed: the title bar's three dots show when the page has
     * items, and an open menu is built again.
     */
    public void refreshPageMenuDialogIfNeeded() {
        cylerel.shared.ui.component.VerticalEllipsisForConfig.showHidePageConfigurationIcon(getWindow().getDecorView(),
                cylerel.shared.interfaces.SharedBaseActivityLogic.isPageConfigurable(this));
        if (m_pageConfigurationDialog != null && m_pageConfigurationDialog.isShowing()) {
            dismissPageConfigurationDialog();
            onPageConfigMenuClick(null);
        }
    }
}
