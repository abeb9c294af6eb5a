/*
 * Settings screen for FYI notifications that hands its work to a FyiSettingsLogic built by the
 * subclass and is backed by a FyiSettingsSubscription. The logic is created in
 * onViewCreatedGuarded, and the back-press, resume, save and update callbacks all use it
 * afterwards. A back press saves the configuration before the activity handles the back press.
 * Whether the GCM unavailability reason is shown is kept across instance-state saves under the key
 * "show reason".
 */
package cylerel.activity.fyi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.fyi.FyiSettingsLogic;
import cylerel.shared.fyi.FyiSettingsSubscriptionLogic;
import cylerel.shared.fyi.IFyiSettingsProvider;
import cylerel.shared.fyi.IFyiSettingsSubscription;
import cylerel.shared.gcm.GcmAvailability;

import org.json.JSONException;

public abstract class BaseFyiSettingsFragment extends BaseFragment<FyiSettingsSubscription> implements IFyiSettingsProvider {

    private FyiSettingsLogic m_fyiLogic;
    /**
     * Written by showGcmUnavailabilityReason(boolean) and saved with the instance state.
     */
    private boolean m_showGcmUnavailabilityReason = false; // restored from saved state on view creation

    @Override
    public IFyiSettingsSubscription fyiSubscription() {
        return getOrCreateSubscription();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The callback saves, then disables itself before calling onBackPressed again, so the
        // second dispatch goes past it to the activity instead of looping back here.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                m_fyiLogic.saveConfig();
                setEnabled(false);
                requireActivity().onBackPressed();
            }
        };
        // Registered with this fragment as lifecycle owner, so the dispatcher only calls it while
        // the fragment is started and drops it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(this, callback);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fyi_settings, container, false);
        // Defaults to false on a first creation or when the key is absent.
        m_showGcmUnavailabilityReason = savedInstanceState != null && savedInstanceState.getBoolean("show reason", false);
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle bundle) throws JSONException {
        super.onViewCreatedGuarded(view, bundle);

        // m_fyiLogic stays null until this point.
        m_fyiLogic = createLogic(bundle);
    }

    abstract public FyiSettingsLogic createLogic(Bundle bundle);

    @Override
    public FyiSettingsSubscription createSubscription(BaseSubscription.SubscriptionKey name, Object... params) {
        return new FyiSettingsSubscription(name);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_fyiLogic.onResumeGuarded();
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        // The flag is written before the logic adds its own state and before the superclass saves.
        outState.putBoolean("show reason", m_showGcmUnavailabilityReason);
        m_fyiLogic.onSaveInstanceStateGuarded(outState);
        super.onSaveInstanceGuarded(outState);
    }

    @Override
    public void onFyiSettings(FyiSettingsSubscriptionLogic.FYIConfigurationData configData) {
        logger().log(".onFyiSettings FYI config received in FyiSettingsActivity: " + configData, true);
        // configData is only logged; updateFromFyiConfig takes no argument.
        m_fyiLogic.updateFromFyiConfig();
    }

    public boolean privacyMode() {
        BaseActivity activity = getBaseActivity();
        // False when there is no BaseActivity.
        return activity != null && activity.privacyMode();
    }

    public Activity activity() {
        return getActivity();
    }

    @Override
    public void gcmAvailabilityUpdated(GcmAvailability gcmAvailability) {
        m_fyiLogic.updateGcmAvailabilityInfo(gcmAvailability);
    }

    @Override
    public void showGcmUnavailabilityReason(boolean show) {
        m_showGcmUnavailabilityReason = show;
    }

    @Override
    public boolean showGcmUnavailabilityReason() {
        return m_showGcmUnavailabilityReason;
    }
}
