package cylerel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cylerel.activity.ibkey.directdebit.IbKeyDdActivity;
import cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import cylerel.activity.ibkey.enableuser.IbKeyRecoveryActivity;
import cylerel.activity.ibkey.enableuser.IbKeyUuidRecoveryActivity;
import cylerel.activity.ibkey.landing.IbKeyLandingActivity;
import cylerel.shared.interfaces.IIbKeyHelper;
import cylerel.shared.util.DirectDebitUtils;

/**
 * Opens the IB Key screens for shared code: enabling a user, registration and direct debit.
 */
public class IbKeyHelper implements IIbKeyHelper {
    /** The direct debit screen's request flag for the accounts' configuration. */
    private static final int ACCOUNT_CONFIGURATION = 2;

    @Override
    public void startIbKeyEnableUserActivity(Fragment fragment, boolean preferGrid) {
        IbKeyEnableUserActivity.startIbKeyEnableUserActivity(fragment.requireContext(), preferGrid);
    }

    /**
     * Its callers hand whether the device id changed since IB Key was activated and whether IB
     * Key can be recovered from the keys on the device: the matching recovery, else the landing.
     */
    @Override
    public void startIbKeyRegistration(Context context, boolean uuidChanged, boolean recoveryPossible) {
        if (uuidChanged) {
            IbKeyUuidRecoveryActivity.startIbKeyUuidRecoveryActivity(context, false);
        } else if (recoveryPossible) {
            IbKeyRecoveryActivity.startIbKeyRecoveryActivity(context, false);
        } else {
            context.startActivity(new Intent(context, IbKeyLandingActivity.class));
        }
    }

    @Override
    public Intent createDdStartIntent(Context ctx, DirectDebitUtils.DDTransactionsData params) {
        return IbKeyDdActivity.createStartIntent(ctx, params);
    }

    /**
     * Opens the direct debit screen on the accounts' configuration.
     */
    @Override
    public Intent createDdStartIntent(Context ctx) {
        return IbKeyDdActivity.createStartIntent(ctx, ACCOUNT_CONFIGURATION, false);
    }

    @Override
    public void handleIncomeTransData(Activity activity, DirectDebitUtils.DDTransactionsData transData) {
        ((IbKeyDdActivity) activity).handleIncomeTransData(transData);
    }

    @Override
    public boolean isDDActivity(Activity activity) {
        return activity instanceof IbKeyDdActivity;
    }
}
