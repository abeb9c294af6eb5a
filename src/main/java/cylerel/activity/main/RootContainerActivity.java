package cylerel.activity.main;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import control.AllowedFeatures;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseFragment;
import cylerel.activity.base.IBaseFragment;
import cylerel.activity.base.IConditionalNavigationRootActivity;
import cylerel.activity.homepage.HomepageFragment;
import cylerel.activity.portfolio.IPortfolioContainer;
import cylerel.activity.portfolio.PortfolioPageNames;
import cylerel.app.R;
import cylerel.impact.navigation.ImpactBottomNavigationMenuAdapter;
import cylerel.shared.activity.alerts.AlertsDialogFactory;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.mta.MtaInvitingDialog;
import cylerel.shared.activity.base.ISingleFragmentActivity;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.root.IRootContainer;
import cylerel.shared.app.AppStartupParamsMgr;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.FeatureIntro;
import cylerel.shared.ui.TwsToolbar;

/**
 * The main screen after login: it shows one root page (a fragment implementing
 * IRootContainerFragment) at a time and switches between them in place. It opens on the first
 * bottom-navigation page: the homepage when it is allowed, else the portfolio.
 */
public class RootContainerActivity extends BaseActivity<BaseSubscription>
        implements IRootContainer, ISingleFragmentActivity, IConditionalNavigationRootActivity,
        AlertsDialogFactory.IFeatureIntroAwareActivity, IPageConfigurable, IPortfolioContainer {
    private ImpactBottomNavigationMenuAdapter m_bottomNavigation;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        if (AllowedFeatures.impactBuild()) {
            // Impact builds: the pages above the bottom navigation (Home, Portfolio, Watchlist...)
            final View root = getLayoutInflater().inflate(R.layout.impact_root_container, null);
            ((ViewGroup) root.findViewById(R.id.impact_root_content)).addView(container);
            setContentView(root);
            m_bottomNavigation = new ImpactBottomNavigationMenuAdapter(root, this);
        } else {
            setContentView(container);
        }

        // After a recreation the fragment manager has restored the page already.
        if (getFragment() == null) {
            switchPage(defaultPageClass(), getIntent().getExtras());
        }
        // A start-up mode that waited for the login runs now.
        final AppStartupParamsMgr.StartupMode mode = AppStartupParamsMgr.currentMode();
        if (mode != null && mode.loginMode() == AppStartupParamsMgr.LoginMode.LOGIN_REQUIRED) {
            mode.proceedInMode(this);
        }
        checkFeatureIntro();
    }

    /**
     * The trading assistant's invitation (dialog 55), offered once: "Remind me later" makes it due
     * again at the next start of the main screen.
     */
    @Override
    public void checkFeatureIntro() {
        if (!FeatureIntro.MTA.isShown()) {
            FeatureIntro.MTA.markShown();
            showDialog(55);
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        return id == 55 ? new MtaInvitingDialog(this) : super.onCreateDialog(id, args);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Fragment> defaultPageClass() {
        final Class<?> homepage = SharedFactory.getClassProvider().getHomepageFragment();
        return (Class<? extends Fragment>) (HomepageFragment.isHomePageAllowed()
                ? homepage
                : SharedFactory.getClassProvider().getPortfolioContainerFragment());
    }

    /**
     * Shows the page of the given class. When that page is shown already and can take the new
     * arguments in place (reconfigureIfNeeded), it stays; otherwise a new page replaces it.
     */
    @Override
    public void switchPage(Class<? extends Fragment> fragmentClass, Bundle args) {
        final Fragment current = getFragment();
        if (current != null && current.getClass() == fragmentClass
                && current instanceof IBaseFragment
                && ((IBaseFragment) current).reconfigureIfNeeded(this, args)) {
            return;
        }
        final Fragment page = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), fragmentClass.getName());
        page.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, page)
                .commitNowAllowingStateLoss();
        if (m_bottomNavigation != null) {
            m_bottomNavigation.refreshMenuItems();
        }
    }

    /** A portfolio link (tws://prt): the portfolio page shown here selects the named tab. */
    @Override
    public void switchToPortfolioPage(PortfolioPageNames pageName, boolean smoothScroll) {
        final Fragment page = getFragment();
        if (page instanceof IPortfolioContainer) {
            ((IPortfolioContainer) page).switchToPortfolioPage(pageName, smoothScroll);
        }
    }

    /** The page's configuration menu items (the title bar's three dots), if it has any. */
    @Override
    public java.util.List<?> configItemsList() {
        final Fragment page = getFragment();
        return page instanceof IPageConfigurable ? ((IPageConfigurable) page).configItemsList() : null;
    }

    @Override
    public boolean configItemsPresent() {
        final Fragment page = getFragment();
        return page instanceof IPageConfigurable && ((IPageConfigurable) page).configItemsPresent();
    }

    /**
     * The page shown now; null before the first one.
     */
    @Override
    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Called by a root page when it resumes: the title bar then shows that page's title and
     * navigation icon.
     */
    public void onFragmentResumed(Fragment fragment) {
        if (fragment != getFragment()) {
            return;
        }
        final TwsToolbar toolbar = getTwsToolbar();
        if (toolbar == null) {
            return;
        }
        if (fragment instanceof BaseFragment) {
            final String title = ((BaseFragment<?>) fragment).getTitle();
            if (title != null) {
                toolbar.setTitleText(title);
            }
        }
        if (fragment instanceof IBaseFragment) {
            final TwsToolbar.NavDefaultDrawable navigationType = ((IBaseFragment) fragment).navigationType(toolbar);
            if (navigationType != null) {
                toolbar.setNavigationType(navigationType);
            }
        }
    }

    @Override
    public boolean isNavigationRoot() {
        final Fragment page = getFragment();
        return !(page instanceof IRootContainerFragment) || ((IRootContainerFragment) page).isNavigationRoot();
    }

    /**
     * The page handles the navigation icon first.
     */
    @Override
    public void onNavMenuClick(View view) {
        final Fragment page = getFragment();
        if (page instanceof IRootContainerFragment && Boolean.TRUE.equals(((IRootContainerFragment) page).onNavMenuClick(view))) {
            return;
        }
        super.onNavMenuClick(view);
    }

    /**
     * The page handles back first.
     */
    @Override
    public void onBackPressed() {
        final Fragment page = getFragment();
        if (page instanceof IRootContainerFragment && ((IRootContainerFragment) page).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A page the root container can show. The defaults suit a page with no navigation of its own.
     */
    public interface IRootContainerFragment {

        /**
         * Whether the page is at its own top, so that the container acts as navigation root.
         */
        default boolean isNavigationRoot() {
            return true;
        }

        /**
         * Click on the title bar's navigation icon; true when the page handled it.
         */
        default Boolean onNavMenuClick(View view) {
            return false;
        }

        /**
         * Back press; true when the page handled it.
         */
        default boolean onBackPressed() {
            return false;
        }

        default boolean isPrivacyModeToggleEnabled() {
            return true;
        }
    }
}
