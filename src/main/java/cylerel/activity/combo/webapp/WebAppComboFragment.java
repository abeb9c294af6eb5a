/*
 * Runs the option-chain and combo web app screen, configured by a start-params parcelable stored
 * in the fragment arguments. Those params feed both the processor's application params and
 * facades, and the subscription that loads the web app. After the view is created, the fragment
 * shows the privacy-mode snackbar if needed. Once that snackbar is dismissed, or straight away
 * when it is not shown, the fragment shows a disclaimer bottom sheet, with the shown-state kept on
 * the subscription. A new intent swaps in fresh params and resubscribes, and the page menu may
 * offer a switch back to the legacy chain screen.
 */
package cylerel.activity.combo.webapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.connection.util.BaseUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import contract.ConidEx;

import control.AllowedFeatures;

import cylerel.activity.contractdetails4.OptionChainDisclaimerBottomSheet;
import cylerel.activity.melneno.WebDrivenFragment;
import cylerel.activity.melneno.restapiwebapp.Gen2BaseWebAppProcessor;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.options.OptionsUtils;
import cylerel.shared.persistent.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.TwsPrivacyModeSnackbar;

import melneno.WebAppType;

public class WebAppComboFragment<SubsT extends WebAppComboSubscription> extends WebDrivenFragment<SubsT> implements IPageConfigurable {
    /**
     * Bundle key shared by prepareStartArgs, which writes the params, and webappStartParams, which
     * reads them back.
     */
    private final static String INTENT_START_PARAM_KEY = "WebAppComboFragment.startParams";

    /**
     * Puts the params into the caller's bundle and returns that same bundle, so args must not be
     * null.
     */
    public static Bundle prepareStartArgs(Bundle args, OptionsUtils.ComboWebAppStartParams startParams) {
        args.putParcelable(INTENT_START_PARAM_KEY, startParams);
        return args;
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.IServer_SSO_JSI;
    }

    @Override
    public Gen2BaseWebAppProcessor createWebDrivenWebAppProcessor() {
        // Facades select the processor's chain logic, while params carry contract data and
        // settings; both maps go to Gen2BaseWebAppProcessor.createProcessor.
        Map<String, String> applicationLogicFacades = new HashMap<>();
        Map<String, Object> applicationParams = new HashMap<>();

        // requireArguments throws IllegalStateException when there are no arguments, and
        // webappStartParams throws IllegalArgumentException when the parcel is absent.
        final OptionsUtils.ComboWebAppStartParams startParams = webappStartParams(requireArguments());
        applicationParams.put("underlyingConid", startParams.underlyingConidEx().conid());
        applicationParams.put("underlyingType", startParams.underlyingSecType().key());
        applicationParams.put("optionType", startParams.secType().key());

        Pair<ConidEx, Double> contractToRoll = startParams.contractToRoll();

        // ROLLOVER adds its three keys only when a contract to roll is present; for example, a
        // pair of (conid 123, -2.0) yields rolloverMode true, rolloverPosition -2.0 and
        // rolloverConid 123. Without that pair, no rollover key is set.
        switch (startParams.startupMode()) {
            case ROLLOVER:
                if (contractToRoll != null) {
                    applicationParams.put("rolloverMode", true);
                    applicationParams.put("rolloverPosition", contractToRoll.second);
                    applicationParams.put("rolloverConid", contractToRoll.first.conid());
                }
                break;
            // The two selection modes differ only in the facade value; any other mode leaves the
            // facades map empty.
            case MULTIPLE_SELECTION:
                applicationLogicFacades.put("option_chain_facade", "multi_selection");
                break;
            case SINGLE_SELECTION:
                applicationLogicFacades.put("option_chain_facade", "single_selection");
                break;
            default:
                break;
        }

        WebAppComboSubscription subs = getOrCreateSubscription();
        String settingsStr = subs.localSettings();
        // When the JSON parse fails, the raw string is passed under the same "settings" key, so
        // the web app still receives the settings as text.
        if (BaseUtils.isNotNull(settingsStr)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(settingsStr);
                applicationParams.put("settings", jsonObject);
            } catch (JSONException e) {
                logger().err("WebAppComboFragment.createWebDrivenWebAppProcessor can't parse local settings as JSON. Local settings: " + settingsStr);
                applicationParams.put("settings", settingsStr);
            }
        }

        return Gen2BaseWebAppProcessor.createProcessor(this, applicationLogicFacades, applicationParams);
    }

    @Override
    public SubsT createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... params) {
        // The extra params are ignored, and the subscription is always built from the fragment
        // arguments.
        return createSubscriptionInstance(subscriptionKey, requireArguments());
    }

    @Override
    public String loggerName() {
        return "WebAppComboFragment";
    }

    @Override
    public boolean privacyModeSupport() {
        return true;
    }

    /**
     * Static so that subscription creation and onNewIntent parse bundles the same way; a null
     * bundle or a missing parcel both raise IllegalArgumentException.
     */
    public static OptionsUtils.ComboWebAppStartParams webappStartParams(Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("Bundle with parameters is missed");
        }

        OptionsUtils.ComboWebAppStartParams comboWebAppStartParams;

        // The typed getParcelable overload exists only from API 33, so older devices use the
        // untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            comboWebAppStartParams = bundle.getParcelable(INTENT_START_PARAM_KEY, OptionsUtils.ComboWebAppStartParams.class);
        } else {
            comboWebAppStartParams = bundle.getParcelable(INTENT_START_PARAM_KEY);
        }

        if (comboWebAppStartParams == null) {
            throw new IllegalArgumentException("Mandatory param missed in fragment arguments");
        }

        return comboWebAppStartParams;
    }

    public SubsT createSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, Bundle bundle) {
        // Always constructs the base WebAppComboSubscription, whatever SubsT is bound to.
        return (SubsT) new WebAppComboSubscription(subscriptionKey, webappStartParams(bundle));
    }


    @Override
    public void onViewCreatedGuarded(View v, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(v, savedInstanceState);

        // LiveData re-delivers its latest value to a new observer, so the flag is reset to false
        // after handling. This stops a recreated view from showing the disclaimer again for an old
        // dismissal.
        getOrCreateSubscription().addHasPrivacyModeSnackBarDismissedEventObserver(getViewLifecycleOwner(),  privacyModeSnackbarDismissed -> {
            if (privacyModeSnackbarDismissed) {
                showDisclaimerIfNeeded();
                getOrCreateSubscription().setHasPrivacyModeSnackBarDismissedEvent(false);
            }
        });

        TwsPrivacyModeSnackbar twsPrivacyModeSnackbar = new TwsPrivacyModeSnackbar();
        // When showIfNeeded returns false, the disclaimer is shown at once. Otherwise the
        // snackbar's onDismissed sets the event, and the observer above shows the disclaimer
        // later.
        if(!twsPrivacyModeSnackbar.showIfNeeded(this, findViewById(R.id.tws_web_view),new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                getOrCreateSubscription().setHasPrivacyModeSnackBarDismissedEvent(true);
            }
        })){
            showDisclaimerIfNeeded();
        }

    }

    private void showDisclaimerIfNeeded(){
        // isAdded guards the child fragment manager, because this also runs from the LiveData
        // callback.
        if (isAdded() && showDisclaimer()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // The tag lookup keeps a second sheet from stacking on one already attached, and the
            // flag set afterwards makes showDisclaimer return false from then on.
            if (fragmentManager.findFragmentByTag(OptionChainDisclaimerBottomSheet.getTAG()) == null) {
                OptionChainDisclaimerBottomSheet.newInstance().show(fragmentManager, OptionChainDisclaimerBottomSheet.getTAG());
                getOrCreateSubscription().isDisclaimerShown(true);
            }
        }
    }

    public boolean showDisclaimer(){
        return !getOrCreateSubscription().isDisclaimerShown();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only an existing, subscribed subscription is reconfigured; otherwise the intent is
        // ignored here.
        SubsT s = getSubscription();
        if (s != null && s.subscribed()) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                logger().err(".onNewIntent extras is null. Screen will not be reconfigured");
                return;
            }

            // Stores the new params first, so resubscribe loads the web app and sends the
            // handshake with them; extras without the parcel throw IllegalArgumentException.
            s.reConfigure(webappStartParams(extras));
            // restart screen
            s.resubscribe();
        }
    }

    @Override
    public boolean configItemsPresent() {
        return Config.INSTANCE.switchToLegacyOptionsChainEnabled() || AllowedFeatures.allowFeedback();
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        List<PageConfigContext> res = new ArrayList<>();
        if (Config.INSTANCE.switchToLegacyOptionsChainEnabled()) {
            // The action opens the legacy screen only when the host activity is a
            // WebAppComboActivity, but it always dismisses the configuration dialog.
            res.add(new PageConfigContext(R.string.REVERT_TO_LEGACY, PageConfigContext.PageConfigType.ACTION, () -> {
                FragmentActivity activity = getActivity();
                if (activity instanceof WebAppComboActivity) {
                    ((WebAppComboActivity) activity).openOptionsChainScreen();
                }

                dismissPageConfigurationDialog();
            }, null, "RevertToLegacy", null));
            // A separator follows the legacy action, and it is added only under the same config
            // switch.
            res.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
        }
        return res;
    }

}
