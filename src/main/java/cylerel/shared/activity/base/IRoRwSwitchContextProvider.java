package cylerel.shared.activity.base;

import android.app.Activity;

/**
 * A screen (activity or fragment) from which RoRwSwitchLogic starts screens that need read-write
 * access.
 */
public interface IRoRwSwitchContextProvider {

    /**
     * The activity to start from; null when the screen is gone.
     */
    Activity activity();
}
