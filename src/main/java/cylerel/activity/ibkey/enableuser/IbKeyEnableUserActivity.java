package cylerel.activity.ibkey.enableuser;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IB Key screen that enables a user on this device.
 */
public class IbKeyEnableUserActivity extends BaseActivity<BaseSubscription> {
    private static final String PREFER_GRID = "cylerel.ibkey.enableuser.preferGrid";

    public static void startIbKeyEnableUserActivity(Context context, boolean preferGrid) {
        context.startActivity(new Intent(context, IbKeyEnableUserActivity.class).putExtra(PREFER_GRID, preferGrid));
    }
}
