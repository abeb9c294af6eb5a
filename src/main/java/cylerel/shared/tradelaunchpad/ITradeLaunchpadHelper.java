package cylerel.shared.tradelaunchpad;

import android.app.Activity;

/**
 * Shows the trade launchpad over the given activity.
 */
public interface ITradeLaunchpadHelper {

    void showTradeLaunchpadFragment(Activity activity);
}
