package cylerel.shared.fyi;

import android.view.View;

import cylerel.shared.gcm.GcmAvailability;

/**
 * The FYI settings screen as its logic sees it: its views, its subscription, and what it is told.
 */
public interface IFyiSettingsProvider {
    View findViewById(int id);

    IFyiSettingsSubscription fyiSubscription();

    /** The FYI types and the user's settings of them arrived. */
    void onFyiSettings(FyiSettingsSubscriptionLogic.FYIConfigurationData configData);

    void gcmAvailabilityUpdated(GcmAvailability gcmAvailability);

    /** Whether the reason why push is unavailable is shown. */
    boolean showGcmUnavailabilityReason();

    void showGcmUnavailabilityReason(boolean show);
}
