/*
 * Runs the balances web app inside its container: it names the web-app type, creates the matching
 * BalancesWebAppSubscription and answers the host about back handling, layout, navigation-menu
 * closing and privacy mode. Account-chooser requests are not handled here but passed up the
 * fragment hierarchy through static helpers on IAccountChooserProvider, and the config menu gains
 * a privacy-mode item.
 */
package cylerel.activity.melneno.restapiwebapp.balances;

import android.os.Bundle;

import control.AllowedFeatures;

import cylerel.activity.base.BackPressAction;
import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.IAccountChooserProvider;
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.persistent.Config;
import cylerel.shared.ui.component.AccountChoicerView;
import cylerel.shared.web.RestWebAppDataHolder;
import cylerel.util.UIUtil;

import java.util.List;

import org.json.JSONException;

import melneno.WebAppType;

public class BalancesWebAppFragment extends RestWebAppFragment<BalancesWebAppSubscription> implements IPageConfigurable, IAccountChooserProvider {

    public static BalancesWebAppFragment getInstance(Bundle args) {
        BalancesWebAppFragment fragment = new BalancesWebAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BackPressAction backPressActionForLoadedWebApp() {
        return BackPressAction.NATIVE_BACK;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        // Retained so the fragment object, and what it holds, survives configuration changes;
        // super runs first so the base setup is done before that.
        setRetainInstance(true);
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.IServer_AccountSupport_SSO_JSI;
    }

    @Override
    public BalancesWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder holder) {
        return new BalancesWebAppSubscription(key, holder);
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        List<PageConfigContext> result = super.configItemsList();
        // The base list is extended in place with the privacy-mode item before being returned.
        UIUtil.setupPrivacyModeMenuItem((BaseActivity) getActivity(), result);
        return result;
    }

    @Override
    public boolean configItemsPresent() {
        // The config menu is offered when privacy mode is allowed or extended logging is on,
        // regardless of what the base list holds.
        return AllowedFeatures.s_allowPrivacyMode.simulated(true) || Config.INSTANCE.extendedLog();
    }

    @Override
    public void showAccountChooserInGUI(boolean show) {
        // Delegated upward so the ancestor that owns the chooser view shows or hides it.
        IAccountChooserProvider.upwardAccountChoicerViewVisibilityControl(this, show);
    }

    @Override
    public AccountChoicerView getAccountChoicerView() {
        return IAccountChooserProvider.upwardAccountChoicerViewSearch(this);
    }

    @Override
    public boolean closeOnNavMenuClick() {
        return true;
    }

    @Override
    public int getWebDrivenLayout() {
        return R.layout.scrolling_web_driven_layout;
    }

    @Override
    public boolean privacyModeSupport() {
        return true;
    }
}
