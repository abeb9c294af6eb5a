package cylerel.activity.ibkey.enableuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import AlvoVik.KeyCallbackError;

/**
 * The IB Key screen that recovers IB Key after the device id it was activated with changed: it
 * says so and enables the user on this device again, which keeps the new id.
 */
public class IbKeyUuidRecoveryActivity extends IbKeyEnableUserActivity {
    private static final String FROM_WELCOME = "cylerel.ibkey.uuidrecovery.fromWelcome";

    public static void startIbKeyUuidRecoveryActivity(Fragment fragment, boolean fromWelcome) {
        startIbKeyUuidRecoveryActivity(fragment.requireContext(), fromWelcome);
    }

    public static void startIbKeyUuidRecoveryActivity(Context context, boolean fromWelcome) {
        context.startActivity(new Intent(context, IbKeyUuidRecoveryActivity.class).putExtra(FROM_WELCOME, fromWelcome));
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        showReason(KeyCallbackError.UUID_CHANGED, true);
    }
}
