/*
 * Hosts the direct-debit flow in an IbKeyDdHostFragment, launched by intents that carry a
 * controller-built argument Bundle under ARGUMENTS along with a transparent flag. On first
 * creation it clones those arguments and keeps that copy and a reinit flag across saved state. A
 * later rebuild can then start from a fresh clone of the launch arguments. When startup runs in
 * direct-debit mode before login, request flag 1 sends pending income transactions to a new
 * instance of this activity, and flag 2 marks the host fragment for rebuilding on the next resume.
 */
package cylerel.activity.ibkey.directdebit;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cylerel.activity.ibkey.IbKeyActivity;
import cylerel.app.R;
import cylerel.shared.app.AppStartupParamsMgr;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.DirectDebitUtils;

public class IbKeyDdActivity extends IbKeyActivity<IbKeyDdHostFragment> {

    private static final String ARGUMENTS = "cylerel.activity.ibkey.directdebit.Arguments";
    private static final String ORIG_ARGS = "cylerel.activity.ibkey.directdebit.Arguments.orig";
    private static final String REINIT_ON_RESUME = "cylerel.activity.ibkey.directdebit.reInitOnResume";

    /**
     * Kept apart from the Bundle given to fragments; each rebuild with new arguments receives its
     * own clone of it.
     */
    private Bundle m_originalArgs;
    /**
     * Set by processNotLoggedInStartupMode for flag 2 and used once in onResumeGuarded, which
     * clears it.
     */
    private boolean m_reInitFragmentOnResume = false;

    public static void startDirectDebitActivity(Context context, int accountConfigToRequestFlag, boolean isStartedFromNotification) {
        context.startActivity(createStartIntent(context, accountConfigToRequestFlag, isStartedFromNotification));
    }

    public static void startDirectDebitActivity(Fragment fragment, int accountConfigToRequestFlag, boolean isStartedFromNotification) {
        fragment.startActivity(createStartIntent(fragment.requireContext(), accountConfigToRequestFlag, isStartedFromNotification));
    }

    public static Intent createStartIntent(Context context, int accountConfigToRequestFlag, boolean isStartedFromNotification) {
        return createStartIntent(context, IbKeyDdController.createBundle(accountConfigToRequestFlag, false, isStartedFromNotification));
    }

    public static Intent createStartIntent(Context context, DirectDebitUtils.DDTransactionsData directDebitTransactionsData) {
        return createStartIntent(context, IbKeyDdController.createBundle(directDebitTransactionsData));
    }

    public static Intent createStartIntent(Context context, Bundle dirrectDebitArgsBundle) {
        Intent intent = new Intent(context, IbKeyDdActivity.class);
        intent.putExtra(ARGUMENTS, dirrectDebitArgsBundle);
        intent.putExtra("cylerel.activity.transparent", true);
        return intent;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra(ARGUMENTS);
            if (args == null) {
                throw new IllegalStateException("Mandatory argument missing. Arg. name: " + ARGUMENTS);
            }
            // Cloned so the saved copy stays separate from the intent's bundle, which
            // createHostFragment(false) hands to the fragment as is.
            m_originalArgs = (Bundle) args.clone();
            m_reInitFragmentOnResume = false;
        } else {
            m_reInitFragmentOnResume = savedInstanceState.getBoolean(REINIT_ON_RESUME);
            // API 33 and up use the typed getParcelable; older versions fall back to the untyped
            // call.
            m_originalArgs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? savedInstanceState.getParcelable(ORIG_ARGS, Bundle.class) : savedInstanceState.getParcelable(ORIG_ARGS);
        }

        // Both fields are restored before the base call, so they are already set if that call
        // leads to createHostFragment.
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public void onSaveInstanceStateGuarded(@NonNull Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        outState.putParcelable(ORIG_ARGS, m_originalArgs);
        outState.putBoolean(REINIT_ON_RESUME, m_reInitFragmentOnResume);
    }

    @Override
    public IbKeyDdHostFragment createHostFragment() {
        return createHostFragment(false);
    }

    @Override
    public IbKeyDdHostFragment createHostFragment(boolean useNewArgs) {
        IbKeyDdHostFragment result = new IbKeyDdHostFragment();
        // With false the fragment gets the intent's bundle itself; with true it gets a new clone
        // of the original arguments.
        result.setArguments(useNewArgs ? (Bundle) m_originalArgs.clone() : getIntent().getBundleExtra(ARGUMENTS));
        // requireViewById throws if the current layout has no view with that id.
        result.setConfigBtn(requireViewById(R.id.configure));
        return result;
    }

    @Override
    public void onResumeGuarded() {
        if (m_reInitFragmentOnResume) {
            // Cleared before the replacement, so one request causes only one rebuild.
            m_reInitFragmentOnResume = false;
            createAndReplaceHostFragment(getSupportFragmentManager(), true);
        }

        super.onResumeGuarded();
    }

    @Override
    public void processNotLoggedInStartupMode(AppStartupParamsMgr.StartupMode mode) {
        if (mode == AppStartupParamsMgr.StartupMode.DIRECT_DEBIT) {
            Bundle args = getIntent().getBundleExtra(ARGUMENTS);
            if (args == null) {
                throw new IllegalStateException("Mandatory argument missing. Arg. name: " + ARGUMENTS);
            }
            // Same API-level split as in onCreateGuarded.
            IbKeyDdController.AccountListInfo accountListInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? args.getParcelable("ACCOUNT_LIST_INFO", IbKeyDdController.AccountListInfo.class) : args.getParcelable("ACCOUNT_LIST_INFO");
            if (accountListInfo == null) {
                throw new IllegalStateException("Mandatory argument missing. Arg. name: ACCOUNT_LIST_INFO");
            }

            // 1 - income transactions, 2 - regular account configuration
            switch (accountListInfo.getTypeFlagsToRequest()) {
                // Income transactions from the app-open parameters go to handleIncomeTransData,
                // and the startup mode is reset. It returns early, so the base startup handling is
                // skipped.
                case 1:
                    handleIncomeTransData(DirectDebitUtils.getTransactionData(AppStartupParamsMgr.instance().appOpenParams()));
                    AppStartupParamsMgr.resetMode();
                    return;

                case 2:
                    // Only marks the rebuild and still falls through to the base handling; any
                    // other flag value reaches it unchanged as well.
                    m_reInitFragmentOnResume = true;
                    break;
            }
        }
        super.processNotLoggedInStartupMode(mode);
    }

    // opens a new instance for the transactions, or rebuilds the host fragment when there are none
    public void handleIncomeTransData(DirectDebitUtils.DDTransactionsData transactionsData) {
        if (transactionsData != null) {
            // The transactions are sent to a new instance of this activity, started for a result
            // with the direct-debit auth request code.
            startActivityForResult(createStartIntent(this, transactionsData), ActivityRequestCodes.DIRECT_DEBIT_REQ_AUTH);
        } else {
            createAndReplaceHostFragment(getSupportFragmentManager(), true);
        }
    }

    @Override
    public boolean bindToLoginSubscription() {
        return true;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_directdebit;
    }

}
