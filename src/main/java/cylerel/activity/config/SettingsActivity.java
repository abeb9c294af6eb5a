package cylerel.activity.config;

import android.app.Activity;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.config.SettingScreen;

/**
 * The settings screen (the account menu's "Configuration" entry).
 */
public class SettingsActivity extends BaseActivity<BaseSubscription> {

    /** Extra with the name of the settings sub screen to open. */
    public static final String SUB_SCREEN = "cylerel.activity.config.subScreen";

    /**
     * Opens the settings on the given sub screen.
     */
    public static void startConfigurationActivityWithSubScreen(Activity activity, SettingScreen subScreen) {
        final Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra(SUB_SCREEN, subScreen.name());
        activity.startActivity(intent);
    }
}
