package cylerel.activity.melneno;

import account.Account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.connection.util.BaseUtils;

import cylerel.activity.base.BackPressAction;
import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseFragment;
import cylerel.activity.base.IConditionalNavigationRootActivity;
import cylerel.activity.base.INavigationRootActivity;
import cylerel.activity.base.ITwsToolbarAccessor;
import cylerel.activity.base.IWebAppBackButtonProcessor;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.melneno.restapiwebapp.Gen2BaseWebAppProcessor;
import cylerel.app.R;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.activity.root.IRootContainer;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Optional;

import melneno.WebAppType;

/**
 * A page showing a web app in a WebView. It inflates getWebDrivenLayout() (a WebView
 * tws_web_view inside web_app_content, and a loading sign with a progress bar and a text), makes
 * the Gen2BaseWebAppProcessor that drives the WebView, and is the context provider of its
 * subscription, which loads and talks to the web app. Back, the navigation icon, the page
 * configuration menu and account changes go to the web app as the page says. It can be a page of
 * the root container.
 *
 * @param <S> type of the subscription
 */
public abstract class WebDrivenFragment<S extends WebDrivenSubscription> extends BaseFragment<S>
        implements IWebDrivenContextProvider, IPageConfigurable, IWebAppBackButtonProcessor, RootContainerActivity.IRootContainerFragment {

    /**
     * Turns on the web app debug lines in the log.
     */
    public static boolean DEBUG_WEB_APPS = false;

    public static final String SCROLL_UP_ACTION = "cylerel.SCROLL_UP_ACTION";

    private Gen2BaseWebAppProcessor m_processor;
    private WebView m_webView;
    private View m_contentView;
    private View m_loadingSign;
    private TextView m_loadingText;
    private View m_progressBar;

    private final BroadcastReceiver m_scrollUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResumed()) {
                scrollToTopInternal();
            }
        }
    };

    @Override
    public abstract WebAppType webappType();

    /**
     * Makes the processor of this page's WebView; pages override it to pass options and params
     * to the web app.
     */
    public Gen2BaseWebAppProcessor createWebDrivenWebAppProcessor() {
        return Gen2BaseWebAppProcessor.createProcessor(this);
    }

    public int getWebDrivenLayout() {
        return R.layout.web_driven_layout;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getWebDrivenLayout(), container, false);
        m_webView = root.findViewById(R.id.tws_web_view);
        m_contentView = root.findViewById(R.id.web_app_content);
        m_loadingSign = root.findViewById(R.id.web_app_loading_sign);
        m_loadingText = root.findViewById(R.id.web_app_loading_text);
        m_progressBar = root.findViewById(R.id.web_app_progress_bar);
        if (m_processor == null) {
            m_processor = createWebDrivenWebAppProcessor();
        } else {
            m_processor.contextProvider(this);
        }
        if (m_webView != null) {
            m_processor.setupWebView(m_webView);
            m_processor.startLoadingAnimation();
            onWebViewInstanceUpdated(m_webView);
        }
        return root;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        S subscription = getSubscription();
        if (subscription != null) {
            if (subscribeOnActivityResume() && activitySubscribesOnResume() && !subscription.subscribed()) {
                subscription.subscribe();
            }
            if (pageLoaded()) {
                subscription.sendPrivacyModeMessage();
            }
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(m_scrollUpReceiver, new IntentFilter(SCROLL_UP_ACTION));
    }

    @Override
    public void onPauseGuarded() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(m_scrollUpReceiver);
        super.onPauseGuarded();
    }

    @Override
    public void onDestroyViewGuarded() {
        if (m_webView != null) {
            m_webView.destroy();
            m_webView = null;
        }
        super.onDestroyViewGuarded();
    }

    @Override
    public void onDestroyGuarded() {
        if (m_processor != null) {
            m_processor.destroy();
            m_processor = null;
        }
        super.onDestroyGuarded();
    }

    private boolean activitySubscribesOnResume() {
        Activity activity = getActivity();
        return !(activity instanceof WebDrivenFragmentActivity) || ((WebDrivenFragmentActivity<?>) activity).subscribeOnResumeEvent();
    }

    /**
     * Whether the page makes sure, on resume, that its subscription is subscribed (it may have
     * been dropped meanwhile, e.g. on disconnect).
     */
    public boolean subscribeOnActivityResume() {
        return true;
    }

    /**
     * Called when the page's WebView is created or replaced.
     */
    public void onWebViewInstanceUpdated(WebView webView) {
    }

    // ---- IWebDrivenContextProvider ----

    @Override
    public FragmentActivity activity() {
        return getActivity();
    }

    @Override
    public S subscription() {
        S subscription = getSubscription();
        return subscription != null ? subscription : getOrCreateSubscription();
    }

    @Override
    public WebView webView() {
        return m_webView;
    }

    /**
     * A new WebView, set up like the first, takes the place of the old one, which is destroyed.
     */
    @Override
    public WebView renewWebView() {
        WebView old = m_webView;
        if (old == null || !(old.getParent() instanceof ViewGroup)) {
            return old;
        }
        View inflated = LayoutInflater.from(old.getContext()).inflate(getWebDrivenLayout(), null, false);
        WebView fresh = inflated.findViewById(R.id.tws_web_view);
        ((ViewGroup) fresh.getParent()).removeView(fresh);
        ViewGroup parent = (ViewGroup) old.getParent();
        int index = parent.indexOfChild(old);
        ViewGroup.LayoutParams params = old.getLayoutParams();
        parent.removeView(old);
        parent.addView(fresh, index, params);
        old.destroy();
        m_webView = fresh;
        if (m_processor != null) {
            m_processor.setupWebView(fresh);
        }
        onWebViewInstanceUpdated(fresh);
        return fresh;
    }

    @Override
    public View contentView() {
        return m_contentView;
    }

    @Override
    public View loadingSign() {
        return m_loadingSign;
    }

    @Override
    public TextView loadingText() {
        return m_loadingText;
    }

    @Override
    public View loadingProgressBar() {
        return m_progressBar;
    }

    @Override
    public boolean contentIsEmpty() {
        return m_webView == null || BaseUtils.isNull(m_webView.getUrl());
    }

    @Override
    public void onWebappReady(String url, Integer httpErr) {
        BaseUIUtil.visibleOrGone(m_contentView, true);
    }

    @Override
    public void onAttemptToLoadEmptyURL() {
        IWebDrivenContextProvider.processError(0, L.getString(R.string.WEB_APP_NOT_AVAILABLE), this);
    }

    @Override
    public void sendHandshakeIfNeeded() {
        S subscription = getSubscription();
        if (subscription != null && webappType().iServerInteraction() && !subscription.isHandshakeSent()) {
            subscription.doHandshake();
        }
    }

    @Override
    public Gen2BaseWebAppProcessor webAppProcessor() {
        return m_processor;
    }

    @Override
    public boolean handlesSSO() {
        return webappType().needSSO();
    }

    @Override
    public boolean pageLoaded() {
        return m_processor != null && m_processor.pageLoaded();
    }

    @Override
    public void sendToWebApp(String data) {
        if (m_processor != null) {
            m_processor.sendToWebApp(data);
        }
    }

    // ---- page ----

    /**
     * Whether the web app gets the privacy mode and hides values with it.
     */
    public boolean privacyModeSupport() {
        return false;
    }

    /**
     * Whether the web app has a configure page of its own (opened from the configuration menu).
     */
    public boolean webAppHasConfigPage() {
        return false;
    }

    public boolean supportsBottomSheetConfigMenu() {
        return false;
    }

    /**
     * Whether a change of the app's account goes to this web app.
     */
    public boolean supportsAccountChange() {
        return webappType().supportAccountChooser();
    }

    /**
     * Whether the navigation icon closes the screen.
     */
    public boolean closeOnNavMenuClick() {
        return false;
    }

    public boolean showWaterMark() {
        return true;
    }

    public String screenNameForFeedback() {
        String title = getTitle();
        return BaseUtils.isNotNull(title) ? title : loggerName();
    }

    /**
     * The layout of the custom title view of the title bar; 0 for the plain title.
     */
    public int getTitleView() {
        return 0;
    }

    public ITwsToolbarAccessor twsToolbarAccessor() {
        return accessor();
    }

    /**
     * The web app opened or closed a configure menu, or changed the header title: the title bar
     * and its items are refreshed.
     */
    public void onConfigureMenu(WebAppConfigureMenuModel model) {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) {
            ITwsToolbarAccessor.refreshToolbars(activity.getTwsToolbars(), activity, this);
        }
    }

    /**
     * The theme changed: the web app gets the new dynamic parameters.
     */
    public void onThemeChange() {
        if (m_processor != null && m_webView != null && pageLoaded()) {
            m_processor.jsInjectionsOnPageLoaded(m_webView);
        }
    }

    /**
     * The user chose another account for this page.
     */
    public void accountSelected(Account account) {
        S subscription = getSubscription();
        if (subscription == null || account == null || !supportsAccountChange()) {
            return;
        }
        try {
            subscription.sendSimpleMessageToWebApp(new JSONObject().put("action", "account_selected")
                    .put("data", new JSONObject().put("acctId", account.allocationId())));
        } catch (JSONException e) {
            logger().err(".accountSelected: " + e.getMessage());
        }
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * The activity content changed its layout.
     */
    public void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    public void scrollToTopInternal() {
        if (m_webView != null) {
            m_webView.scrollTo(0, 0);
        }
    }

    @Override
    public void storagePermissionsChanged(boolean storagePermissionsGiven) {
        if (storagePermissionsGiven && m_processor != null) {
            m_processor.restartDownload();
        }
    }

    // ---- configuration menu ----

    @Override
    public List<PageConfigContext> configItemsList() {
        return new ArrayList<>();
    }

    @Override
    public boolean allowThreeDotMenu() {
        return webAppHasConfigPage() || configItemsPresent();
    }

    @Override
    public void dismissPageConfigurationDialog() {
        Activity activity = getActivity();
        if (activity instanceof IPageConfigurable) {
            ((IPageConfigurable) activity).dismissPageConfigurationDialog();
        }
    }

    // ---- back and navigation ----

    /**
     * What back does while the web app is loaded.
     */
    public BackPressAction backPressActionForLoadedWebApp() {
        return BackPressAction.NATIVE_BACK;
    }

    @Override
    public Optional backPressAction() {
        return pageLoaded() ? Optional.of(backPressActionForLoadedWebApp()) : Optional.empty();
    }

    /**
     * Handles back; returns true when it was consumed here.
     */
    @Override
    public boolean onBackPressed() {
        if (!pageLoaded() || m_webView == null) {
            return false;
        }
        BackPressAction action = backPressActionForLoadedWebApp();
        if (action == BackPressAction.HISTORY_BACK) {
            return historyGoBackImpl(m_webView);
        }
        if (action.sendBackMsg()) {
            S subscription = getSubscription();
            if (subscription != null) {
                subscription.sendSimpleActionToWebapp("back");
            }
        }
        return !action.processNativeBackPress();
    }

    /**
     * Goes back in the WebView history; returns false when there is nothing to go back to.
     */
    public boolean historyGoBackImpl(WebView webView) {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Handles a click on the navigation icon; TRUE when consumed here.
     */
    @Override
    public Boolean onNavMenuClick(View view) {
        if (closeOnNavMenuClick()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * A page of the root container is at its top; otherwise the screen decides.
     */
    @Override
    public boolean isNavigationRoot() {
        Activity activity = getActivity();
        if (activity instanceof IRootContainer) {
            return true;
        }
        if (activity instanceof IConditionalNavigationRootActivity) {
            return ((IConditionalNavigationRootActivity) activity).isNavigationRoot();
        }
        return activity instanceof INavigationRootActivity;
    }
}
