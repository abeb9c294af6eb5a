package cylerel.shared.fyi;

/**
 * The subscription of the FYI settings screen: the settings it loaded, and their saving.
 */
public interface IFyiSettingsSubscription {
    /** The loaded settings, or null before they arrive. */
    FyiSettingsSubscriptionLogic.FYIConfigurationData getData();

    /** Sends the user's changes, if any, to the server. */
    void saveFyiConfigIfChanged();
}
