package cylerel.activity.ibkey.enableuser;

import android.content.Context;
import android.content.Intent;

/**
 * The IB Key screen that recovers IB Key whose keys are still kept on this device while it is not
 * activated (the app's data came from another device): as the device id's recovery, it says that
 * IB Key is to be activated again and enables the user on this device.
 */
public class IbKeyRecoveryActivity extends IbKeyUuidRecoveryActivity {
    private static final String FROM_WELCOME = "cylerel.ibkey.recovery.fromWelcome";

    public static void startIbKeyRecoveryActivity(Context context, boolean fromWelcome) {
        context.startActivity(new Intent(context, IbKeyRecoveryActivity.class).putExtra(FROM_WELCOME, fromWelcome));
    }
}
