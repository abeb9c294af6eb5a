/*
 * Shows either a list of direct debit accounts or an approval form for one incoming debit, chosen
 * by whether the fragment's arguments carry debit data. Both views reach the IB Key server only
 * through inBackground, which runs a server call on a fresh IBKey instance off the UI thread. It
 * then hands the result to a UI-thread action, or shows the server error in a dialog. In the list,
 * a tap re-enrols or un-enrols the account and redraws the list from the accounts the call
 * returns. On the approval form, Approve or Deny asks for the PIN, authorizes the debit and
 * finishes the activity.
 */
package cylerel.activity.ibkey.directdebit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.ibkey.BaseIbKeyError;
import com.ib.ibkey.model.IbKeyBaseTransactionModel;
import com.ib.ibkey.model.challenge.IbKeyChallengeModel;
import com.ib.utils.NamedRunnable;

import java.util.ArrayList;
import java.util.List;

import AlvoVik.CheckScanAccount;
import AlvoVik.DirectDebitsAccount;
import AlvoVik.IBKey;
import AlvoVik.KeyCallbackError;
import AlvoVik.PhoneReportCallback;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.ibkey.challenge.IbKeyChallengeController;
import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.DirectDebitUtils;
import utils.S;
import cylerel.ibkey.model.directdebit.IbKeyDdAccount;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Host fragment of the direct debit screen; its arguments are the bundle IbKeyDdController made,
 * and the screen's "configure" title button is handed to it. It lists the accounts that the IB Key
 * report gives, with their enrolment (IbKeyDdAccountAdapter): a switch enrols its account at the
 * IB Key server, or ends its enrolment. With an incoming direct debit in the arguments, it asks to
 * approve or deny it, signed with the user's PIN, and closes with the result.
 */
public class IbKeyDdHostFragment extends BaseFragment<BaseSubscription> {

    private View m_configBtn;

    /** The title bar's configure button, which the direct debit flow uses. */
    public void setConfigBtn(View configBtn) {
        m_configBtn = configBtn;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        // The fragment needs no subscription, so it returns the shared empty one.
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final DirectDebitUtils.DDTransactionsData debit = DirectDebitUtils.getTransactionData(getArguments());
        // A non-null debit from the arguments picks the approval form; null (no debit data) picks
        // the account list.
        return debit != null ? authorizeView(inflater.getContext(), debit) : accountsView(inflater.getContext());
    }

    private View accountsView(Context context) {
        final RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        final IbKeyDdAccountAdapter adapter = new IbKeyDdAccountAdapter(context);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((a, data, view) -> {
            if (data instanceof IbKeyDdAccount) {
                final IbKeyDdAccount account = (IbKeyDdAccount) data;
                // The call passes the opposite of the account's current flag, so a tap toggles
                // enrolment. For example, an account with enrolled=false is sent (id, true), and
                // one with enrolled=true is sent (id, false). The action casts the call's result
                // to the account array and uses it to redraw the list.
                inBackground("IbKeyDdEnrol", ibKey -> ibKey.enrolDirectDebit(account.accountId(), !account.isDirectDebitsEnrolled()), accounts -> {
                    // The account object still holds the state from before the tap, so a false
                    // flag here means enrolment was just switched on. Only that case is reported
                    // as enabled.
                    if (!account.isDirectDebitsEnrolled()) {
                        DirectDebitUtils.reportDirectDebitEnabled();
                    }
                    adapter.setAccounts(ddAccounts((DirectDebitsAccount[]) accounts));
                });
            }
        });
        // Fills the list once when the view is built; until the report arrives the adapter shows
        // whatever it starts with.
        inBackground("IbKeyDdReport", IbKeyDdHostFragment::report, accounts -> adapter.setAccounts(ddAccounts((DirectDebitsAccount[]) accounts)));
        return list;
    }

    /** The accounts of the IB Key report. */
    private static DirectDebitsAccount[] report(IBKey ibKey) throws IBKey.IbKeyServerException {
        // A one-slot array lets the anonymous callback hand back either the account array or the
        // error. The read below assumes a callback has already run when reportToServer returns.
        final Object[] out = new Object[1];
        ibKey.reportToServer(IbKeyBaseTransactionModel.moreLogs(), null, new PhoneReportCallback() {
            @Override
            public void success(boolean hasAssociatedBankAccount, ArrayList debitCards, ArrayList dcMerchants,
                                boolean hasDirectDebitAvailable, boolean hasCheckScanAvailable,
                                DirectDebitsAccount[] directDebitsAccounts, boolean hasAssociatedDebitCard,
                                CheckScanAccount[] csAccounts, String reportID) {
                out[0] = directDebitsAccounts;
            }

            @Override
            public void fail(KeyCallbackError error) {
                out[0] = error;
            }
        });
        // Turns a callback error into the exception inBackground catches, so a failed report shows
        // the error dialog instead of reaching the adapter.
        if (out[0] instanceof KeyCallbackError) {
            throw new IBKey.IbKeyServerException((KeyCallbackError) out[0]);
        }
        return (DirectDebitsAccount[]) out[0];
    }

    private static List<IbKeyDdAccount> ddAccounts(DirectDebitsAccount[] directDebitsAccounts) {
        final List<IbKeyDdAccount> accounts = new ArrayList<>();
        // Keeps only each account's id and enrolled flag, in server order; an empty array gives an
        // empty list.
        for (DirectDebitsAccount account : directDebitsAccounts) {
            accounts.add(new IbKeyDdAccount(account.accountId(), account.enrolled()));
        }
        return accounts;
    }

    /** The incoming debit with Approve and Deny, each signed with the PIN; the screen then closes with RESULT_OK and the debit's "request_id". */
    private View authorizeView(Context context, DirectDebitUtils.DDTransactionsData debit) {
        final LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        final TextView text = new TextView(context);
        text.setText(L.getString(R.string.IBKEY_DD_AUTHORIZE, debit.type(), debit.account(), debit.requestId()));
        view.addView(text);
        // Builds Approve, then Deny. Each button keeps its own copy of approve, since the loop
        // variable is final per pass.
        for (final boolean approve : new boolean[] {true, false}) {
            final Button button = new Button(context);
            button.setText(approve ? R.string.IBKEY_DD_APPROVE : R.string.IBKEY_DD_DENY);
            // The PIN prompt comes first; the server call starts only from its callback, with the
            // entered PIN.
            button.setOnClickListener(v -> IbKeyChallengeController.askPin(requireActivity(), pin ->
                    inBackground("IbKeyDdAuthorize", ibKey -> {
                        ibKey.authorizeDirectDebit(pin, debit.requestId(), approve);
                        // Returns the debit only so the action receives a result; the action does
                        // not read it.
                        return debit;
                    }, done -> {
                        if (approve) {
                            DirectDebitUtils.reportTransactionApprove(true);
                        } else {
                            DirectDebitUtils.reportTransactionDeny(true);
                        }
                        // Sets the result before finish(), so the calling screen gets RESULT_OK
                        // and the request id.
                        requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("request_id", debit.requestId()));
                        requireActivity().finish();
                    })));
            view.addView(button);
        }
        return view;
    }

    /**
     * Makes the call off the UI thread; its result goes to the action on the UI thread while the
     * screen is there, its error to a message.
     */
    private void inBackground(String name, IbKeyChallengeModel.IServerCall call, java.util.function.Consumer<Object> action) {
        // Each call gets its own action and IBKey instance. m_result and m_error are written in
        // run() and read later by the notify task.
        new IbKeyBaseTransactionModel.BaseIbKeyAction(name, IbKeyBaseTransactionModel.createIBKeyInstance()) {
            private Object m_result;
            private KeyCallbackError m_error;

            @Override
            public NamedRunnable notifyTask() {
                return new NamedRunnable(name + "->notify") {
                    @Override
                    public void run() {
                        final Activity activity = getActivity();
                        // The answer may arrive after the user left the screen; it is dropped
                        // then, so neither the action nor the dialog touches a finishing activity.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // A null m_error means success, even when the call itself returned null.
                        if (m_error == null) {
                            action.accept(m_result);
                        } else {
                            final BaseIbKeyError error = new IbKeyBaseTransactionModel.ActionResult(m_error).error();
                            new AlertDialog.Builder(activity).setTitle(error.title()).setMessage(error.description())
                                    .setPositiveButton(L.getString(R.string.OK), null).show();
                        }
                    }
                };
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void run(IBKey ibKey) {
                try {
                    // Only IbKeyServerException is turned into an error message; any other
                    // exception thrown by the call is not caught here.
                    m_result = call.call(ibKey);
                } catch (IBKey.IbKeyServerException e) {
                    S.err("direct debit: IB Key server call " + name + " failed: " + e.m_error);
                    m_error = e.m_error;
                }
                // Called after both the success path and the failure path, so m_result or m_error
                // is already set when it runs.
                notifyListener();
            }
        }.start();
    }
}
