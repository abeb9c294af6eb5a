package cylerel.activity.ibkey.enableuser;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IB Key screen that recovers IB Key after the device id it was activated with changed.
 */
public class IbKeyUuidRecoveryActivity extends BaseActivity<BaseSubscription> {
    private static final String FROM_WELCOME = "cylerel.ibkey.uuidrecovery.fromWelcome";

    public static void startIbKeyUuidRecoveryActivity(Fragment fragment, boolean fromWelcome) {
        fragment.startActivity(new Intent(fragment.requireContext(), IbKeyUuidRecoveryActivity.class).putExtra(FROM_WELCOME, fromWelcome));
    }
}
