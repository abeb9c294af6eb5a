package cylerel.activity.closeallpositions;

import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.RoRwSwitchLogic;

/**
 * The close-all-positions screen. Closing positions needs read-write access, so it is started
 * through RoRwSwitchLogic's read-write path.
 */
public class CloseAllPositionsActivity extends BaseActivity<BaseSubscription> {

    /**
     * Starts the screen from the given activity, switching a read-only session to read-write
     * first.
     */
    public static void startActivity(BaseActivity<?> activity) {
        final Intent intent = new Intent(activity, CloseAllPositionsActivity.class);
        RoRwSwitchLogic.startActivityRwMode(activity, intent, null);
    }
}
