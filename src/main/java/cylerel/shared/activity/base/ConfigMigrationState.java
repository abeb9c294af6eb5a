package cylerel.shared.activity.base;

import com.connection.util.BaseUtils;

import cylerel.shared.persistent.Config;

/**
 * What the stored configuration holds from earlier runs of the app.
 */
public final class ConfigMigrationState {

    private ConfigMigrationState() {
    }

    /**
     * True once a user has logged in on this device, so the config carries that user's settings.
     */
    public static boolean hasUserSettings() {
        return BaseUtils.isNotNull(Config.INSTANCE.username());
    }
}
