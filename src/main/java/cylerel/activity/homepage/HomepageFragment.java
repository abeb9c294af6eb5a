/*
 * Runs the homepage web app and places a native account chooser above it. While resumed, it
 * listens for feature toggles and web-app descriptor changes. If the homepage is then no longer
 * allowed, it replaces itself with the portfolio page, either by switching pages inside a root
 * container or by finishing the activity and starting a new one. The subscription's configure-menu
 * model is the shared state that decides the toolbar title, title layout, navigation icon and
 * chooser visibility, and whether back and nav-menu presses close the menu instead of leaving the
 * page.
 */
package cylerel.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.connection.util.BaseUtils;

import control.AllowedFeatures;
import control.Control;
import control.IFeaturesListener;

import cylerel.activity.base.BackPressAction;
import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.IAccountChooserProvider;
import cylerel.activity.base.ITwsToolbarAccessor;
import cylerel.activity.crypto.IHomePageNavigationActivity;
import cylerel.activity.melneno.WebAppConfigureMenuModel;
import cylerel.activity.melneno.WebDrivenFragment;
import cylerel.activity.melneno.WebDrivenSubscription;
import cylerel.activity.melneno.WebappConfigureMenuState;
import cylerel.activity.melneno.restapiwebapp.Gen2BaseWebAppProcessor;
import cylerel.app.Client;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.activity.root.IRootContainer;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.recurringinvestment.RecurringInvestmentManager;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.component.AccountChoicerView;
import cylerel.shared.ui.component.AccountChooserAdapter;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.BaseUIUtil;
import cylerel.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import utils.SharedNavigationUtilsKt;

import melneno.RestWebAppDescriptor;
import melneno.WebAppType;

public class HomepageFragment<SubsT extends WebDrivenSubscription> extends WebDrivenFragment<SubsT> implements IAccountChooserProvider {

    /**
     * Key of the single focus-responder option given to the web app processor; it is always mapped
     * to TRUE.
     */
    private static String SUPPORTS_SHORTCUTS_OPTION = "supportsHomeShortcutsConfig";
    /**
     * Reacts only when a feature is being enabled. A feature being disabled never triggers the
     * redirect here.
     */
    private final IFeaturesListener m_featureListener = (f, enabled)  -> {
        if (enabled && !isHomePageAllowed()) {
            finishAndOpenPortfolio();
        }
    };
    /**
     * Unlike the feature listener, this checks allowance on every descriptor change, with no
     * enabled filter.
     */
    private final Runnable m_webAppDescriptorListener = () -> {
        if (!isHomePageAllowed()) {
            finishAndOpenPortfolio();
        }
    };

    /**
     * Both are assigned in setAccountChooser. The adapter stays null until the chooser is set up,
     * which is why later uses null-check it.
     */
    private ViewGroup m_accountChooserContainer;
    private AccountChooserAdapter m_accountChooserAdapter;

    @Override
    public boolean privacyModeSupport() {
        return true;
    }

    public static boolean isHomePageAllowed() {
        return Client.instance().isHomePageAllowed();
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.IServer_AccountSupport_SSO_JSI;
    }

    @Override
    public SubsT createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return (SubsT)new HomepageSubscription(key);
    }

    @Override
    public Gen2BaseWebAppProcessor createWebDrivenWebAppProcessor() {
        Map<String, Object> focusResponders = new HashMap<>();
        focusResponders.put(SUPPORTS_SHORTCUTS_OPTION, Boolean.TRUE);
        return Gen2BaseWebAppProcessor.createProcessor(this, focusResponders, null);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        // A retained instance keeps this fragment, including its chooser adapter and listener
        // fields, across activity recreation instead of building a new one.
        setRetainInstance(true);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateViewGuarded(inflater, container, savedInstanceState);
        // The chooser is set up only after the base view exists, because its container is looked
        // up inside that view.
        setupAccountChooser(rootView);
        IUserPersistentStorage storage = UserPersistentStorage.instance();
        // If storage is unavailable, the shown flag is simply not recorded.
        if (storage != null) {
            storage.setHomepageShown(true);
        }
        return rootView;
    }

    @Override
    public void onConfigureMenu(WebAppConfigureMenuModel model) {
        // The open state is read from the subscription's model, not from the parameter. When the
        // menu is open, the icon is CLOSE and the chooser is hidden; when it is closed, the
        // default opener and the chooser are shown.
        boolean isConfigureMenuOpen = subscription().configureMenuModel().isOpen();
        ITwsToolbarAccessor twsToolbarAccessor = twsToolbarAccessor();
        if (twsToolbarAccessor != null) {
            twsToolbarAccessor.setTitle(getTitle(), getTitleView());
            twsToolbarAccessor.setNavigationType(isConfigureMenuOpen ? TwsToolbar.NavDefaultDrawable.CLOSE : TwsToolbar.defaultMenuOpener());
            twsToolbarAccessor.refreshToolbar();
        }
        // Chooser visibility is applied before the base class processes the model.
        showAccountChooserInGUI(!isConfigureMenuOpen);
        super.onConfigureMenu(model);
    }

    @Override
    public boolean subscribeOnActivityResume() {
        return false;
    }

    private void setupAccountChooser(View rootView) {
        // The chooser is rebuilt only when its container should be visible and a web view exists.
        // Any previous adapter is paused and dropped first, so the replaced one does not stay
        // resumed.
        if (accountChoicerContainerVisible() && webView() != null) {
            if (m_accountChooserAdapter != null) {
                m_accountChooserAdapter.onPause();
                m_accountChooserAdapter = null;
            }
            setAccountChooser(rootView);
            resumeAccChooserAdapter();
        }
    }

    @Override
    public void onThemeChange() {
        super.onThemeChange();
        // A theme change rebuilds the chooser from scratch using the current root view.
        setupAccountChooser(rootView());
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // Coming back from lens settings or the orders/trades leaf sends a refresh action to the
        // web app. The base class still handles every result afterwards.
        if (requestCode == ActivityRequestCodes.LENS_SETTING ||
                requestCode == ActivityRequestCodes.ORDERS_TRADES_LEAF) {
            sendToWebApp("{\"action\":\"refresh\"}");
        }
        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    public void setAccountChooser(View rootView) {
        // The container id must exist in the layout returned by getWebDrivenLayout. removeAllViews
        // discards any earlier adapter's views before the new adapter adds its own.
        m_accountChooserContainer = (ViewGroup) rootView.findViewById(R.id.account_selector_container);
        m_accountChooserContainer.removeAllViews();
        m_accountChooserAdapter = AccountChooserAdapter.createGeneralAccountChooserAdapter(getContext());
        m_accountChooserAdapter.addIntoContainer(m_accountChooserContainer);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        resumeAccChooserAdapter();
        // These listeners are added on each resume and removed in onPauseGuarded, so the redirect
        // to portfolio can only fire while the fragment is resumed.
        Control.instance().allowedFeatures().addListener(m_featureListener);
        RestWebAppDescriptor.addListener(m_webAppDescriptorListener);
        RecurringInvestmentManager.instance().updateRecurringInvestmentsDataIfNeeded(requireContext());
    }

    private void resumeAccChooserAdapter() {
        if (m_accountChooserAdapter != null) {
            m_accountChooserAdapter.onResume();
        }
    }

    @Override
    public void onPauseGuarded() {
        // Listeners are removed before the base pause runs; the adapter is paused after it.
        Control.instance().allowedFeatures().removeListener(m_featureListener);
        RestWebAppDescriptor.removeListener(m_webAppDescriptorListener);
        super.onPauseGuarded();
        if (m_accountChooserAdapter != null) {
            m_accountChooserAdapter.onPause();
        }
    }

    @Override
    public void showAccountChooserInGUI(final boolean show) {
        Activity activity = activity();
        if (activity != null) {
            // The change runs on the UI thread no matter which thread calls this method. show is
            // ANDed with accountChoicerContainerVisible, so passing true cannot reveal a chooser
            // that should stay hidden.
            activity.runOnUiThread(() -> BaseUIUtil.visibleOrGone(m_accountChooserContainer, show && accountChoicerContainerVisible()));
        }
        else {
            logger().err("HomepageFragment.showAccountChooserInGUI can't hide/show account chooser. Activity destroyed");
        }
    }

    @Override
    public boolean webAppHasConfigPage() {
        return true;
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        List<PageConfigContext> res = new ArrayList<>();
        boolean isImpactBuild = AllowedFeatures.impactBuild();
        boolean showHomepageSettings = Control.instance().allowedFeatures().allowHomepageConfigScreen();
        boolean showWhatsNewScreen = SharedNavigationUtilsKt.allowWhatsNew();
        boolean showFeedbackScreen = allowFeedback();

        // The customize item is added only when the config screen is allowed and the configure
        // menu is currently closed.
        if (showHomepageSettings) {
            SubsT subscription = subscription();
            if (!subscription.configureMenuModel().isOpen()) {
                res.add(new PageConfigContext(R.string.CUSTOMIZE_HOME,
                        PageConfigContext.PageConfigType.ACTION,
                        () -> {
                            // The action opens HOME_GENERAL only when a web view exists and the
                            // page has loaded, but it dismisses the dialog in every case.
                            if (webView() != null) {
                                if (pageLoaded()) {
                                    subscription.configureMenuModel().tryOpen(WebappConfigureMenuState.HOME_GENERAL);
                                }
                            }
                            dismissPageConfigurationDialog();
                        }, null, "HomepageSettings", R.drawable.ic_settings));
            }
        }

        if (!isImpactBuild) {
            UIUtil.setupPrivacyModeMenuItem((BaseActivity) getActivity(), res);
        }

        // Only a separator is added here. Example: with what's new allowed, an impact build and
        // homepage settings off, no separator is added; the same case in a non-impact build adds
        // one.
        if ((showWhatsNewScreen || showFeedbackScreen) && (showHomepageSettings || !isImpactBuild)) {
            res.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
        }

        return res;
    }

    private void finishAndOpenPortfolio() {
        // A null activity means nothing happens, so no redirect takes place.
        Activity activity = getActivityIfSafe();
        if (activity != null) {
            Class<?> portfolioActivity = SharedFactory.getClassProvider().getPortfolioActivity();
            final Intent intent = new Intent(activity, portfolioActivity);
            intent.putExtra("open_in_root", true);
            // A root container switches to the portfolio page in place using the intent's extras.
            // Any other activity finishes itself and then starts the portfolio activity.
            if (activity instanceof IRootContainer) {
                ((IRootContainer) activity).switchPage(SharedFactory.getClassProvider().getPortfolioContainerFragment(), intent.getExtras());
            } else {
                activity.finish();
                startActivity(intent);
            }
        }
    }

    @Override
    public String getTitle() {
        // White-labeled builds always get the fixed homepage string. Otherwise HOME_GENERAL gives
        // CUSTOMIZE_HOME, HOME_SHORTCUTS gives the subscription's header title when it is not
        // null, and every other case returns an empty string.
        if (Control.whiteLabeled()) {
            return L.getString(R.string.HOMEPAGE);
        }
        // The cast relies on createSubscription always building a HomepageSubscription.
        HomepageSubscription subscription = (HomepageSubscription) subscription();
        if (subscription.configureMenuModel().currentConfigureMenuState() == WebappConfigureMenuState.HOME_GENERAL) {
            return L.getString(R.string.CUSTOMIZE_HOME);
        } else if (subscription.configureMenuModel().currentConfigureMenuState() == WebappConfigureMenuState.HOME_SHORTCUTS) {
            String headerTitle = subscription.nativeHeaderTitle();
            if (BaseUtils.isNotNull(headerTitle)) {
                return headerTitle;
            }
        }
        return "";
    }

    @Override
    public AccountChoicerView getAccountChoicerView() {
        if (m_accountChooserAdapter != null) {
            return m_accountChooserAdapter.accountChooser();
        }
        return null;
    }

    @Override
    public int getTitleView() {
        WebDrivenSubscription subscription = subscription();
        // The home_screen_title layout is used only when the build is not white-labeled and the
        // configure menu is closed.
        if (Control.whiteLabeled() || subscription.configureMenuModel().isOpen()) {
            return super.getTitleView();
        }
        return R.layout.home_screen_title;
    }

    @Override
    public String loggerName() {
        return "HomepageFragment";
    }

    public void onNewIntent() {
        // The activity calls this after swapping in the new intent's extras as arguments.
        subscription().resubscribe();
    }

    public void scrollToSection(IHomePageNavigationActivity.HomepageSection section) {
        HomepageSubscription subscription = (HomepageSubscription) subscription();
        logger().log("HomepageFragment.scrollToSection: " + section);
        subscription.scrollToSection(section);
    }

    /**
     * sendBackMsg is true only while the configure menu is open; processNativeBackPress is always
     * true.
     */
    private final BackPressAction m_backPressAction = new BackPressAction() {
        @Override
        public boolean sendBackMsg() {
            return HomepageFragment.this.subscription().configureMenuModel().isOpen();
        }

        @Override
        public boolean processNativeBackPress() {
            return true;
        }
    };

    @Override
    public BackPressAction backPressActionForLoadedWebApp() {
        return m_backPressAction;
    }

    @Override
    public Boolean onNavMenuClick(View view) {
        // While the menu is open, the tap only asks the model to close it and is reported as
        // handled; otherwise the base class decides.
        if (subscription().configureMenuModel().isOpen()) {
            subscription().configureMenuModel().tryClose();
            return Boolean.TRUE;
        }
        return super.onNavMenuClick(view);
    }

    @Override
    public boolean onBackPressed() {
        // Back follows the same rule as the nav menu: an open configure menu is closed and the
        // press is consumed.
        if (subscription().configureMenuModel().isOpen()) {
            subscription().configureMenuModel().tryClose();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public int getWebDrivenLayout() {
        // This layout must contain account_selector_container, which setAccountChooser looks up.
        return R.layout.web_driven_layout_with_acc_chooser;
    }
}
