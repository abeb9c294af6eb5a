/*
 * Entry points for IbKey and direct-debit screens. Two methods start screens directly, and two
 * overloads build direct-debit Intents, with or without transaction data. The remaining methods
 * handle incoming transaction data on an activity and test whether an activity is the direct-debit
 * one.
 */
package cylerel.shared.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cylerel.shared.util.DirectDebitUtils;

public interface IIbKeyHelper {
    void startIbKeyEnableUserActivity(Fragment fragment, boolean preferGrid);

    void startIbKeyRegistration(Context context, boolean uuidChanged, boolean recoveryPossible);

    Intent createDdStartIntent(Context ctx, DirectDebitUtils.DDTransactionsData params);

    Intent createDdStartIntent(Context ctx);

    void handleIncomeTransData(Activity activity, DirectDebitUtils.DDTransactionsData transData);

    boolean isDDActivity(Activity activity);
}
