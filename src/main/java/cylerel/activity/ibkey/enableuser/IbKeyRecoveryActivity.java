package cylerel.activity.ibkey.enableuser;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IB Key screen that recovers IB Key from the keys still kept on this device.
 */
public class IbKeyRecoveryActivity extends BaseActivity<BaseSubscription> {
    private static final String FROM_WELCOME = "cylerel.ibkey.recovery.fromWelcome";

    public static void startIbKeyRecoveryActivity(Context context, boolean fromWelcome) {
        context.startActivity(new Intent(context, IbKeyRecoveryActivity.class).putExtra(FROM_WELCOME, fromWelcome));
    }
}
