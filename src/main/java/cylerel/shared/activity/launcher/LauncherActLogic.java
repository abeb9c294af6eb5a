package cylerel.shared.activity.launcher;

import android.content.Intent;

/**
 * Logic of the launcher screen: reads what the launching intent asks for.
 */
public final class LauncherActLogic {
    /**
     * Boolean extra of the launching intent: log in to the demo account right away.
     */
    public static final String DEMO_AUTO_LOGIN = "cylerel.demo.auto.login";

    private LauncherActLogic() {
    }

    public static boolean isDemoAutoLogin(Intent launchIntent) {
        return launchIntent != null && launchIntent.getBooleanExtra(DEMO_AUTO_LOGIN, false);
    }
}
