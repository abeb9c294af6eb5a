package cylerel.shared.fyi;

import android.os.Bundle;

import cylerel.shared.R;
import cylerel.shared.gcm.GcmAvailability;

/**
 * Logic of the FYI settings screen: shows the settings its subscription loaded in the screen's
 * rows, and saves what the user changed.
 */
public class FyiSettingsLogic {
    private final IFyiSettingsProvider m_provider;
    private final FyiSettingsAdapter m_adapter;
    private final Bundle m_savedState;

    /**
     * @param savedState the screen's saved state, null on first creation
     */
    public FyiSettingsLogic(IFyiSettingsProvider provider, Bundle savedState) {
        m_provider = provider;
        m_savedState = savedState;
        m_adapter = new FyiSettingsAdapter(provider, R.layout.fyi_settings_push_notifications);
        m_adapter.restore(null, savedState);
        if (provider.fyiSubscription().getData() != null) {
            updateFromFyiConfig();
        }
    }

    /** Builds the rows from the loaded settings. */
    public void updateFromFyiConfig() {
        m_adapter.restore(m_provider.fyiSubscription().getData(), m_savedState);
        m_adapter.applyDataToView();
    }

    /** Takes the rows' state into the settings and sends what changed. */
    public void saveConfig() {
        m_adapter.scrapeDataFromView(null);
        m_provider.fyiSubscription().saveFyiConfigIfChanged();
    }

    public void onResumeGuarded() {
        m_adapter.setupPushNotificationsRow();
    }

    public void onSaveInstanceStateGuarded(Bundle outState) {
        m_adapter.scrapeDataFromView(outState);
    }

    public void updateGcmAvailabilityInfo(GcmAvailability gcmAvailability) {
        m_adapter.setupPushNotificationsRow(gcmAvailability);
    }
}
