package cylerel.activity.ibkey.directdebit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.ibkey.model.IbKeyBaseTransactionModel;

import java.util.ArrayList;
import java.util.List;

import AlvoVik.CheckScanAccount;
import AlvoVik.DirectDebitsAccount;
import AlvoVik.KeyCallbackError;
import AlvoVik.PhoneReportCallback;

import cylerel.activity.base.BaseFragment;
import utils.S;
import cylerel.ibkey.model.directdebit.IbKeyDdAccount;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Host fragment of the direct debit screen; its arguments are the bundle IbKeyDdController made,
 * and the screen's "configure" title button is handed to it. It lists the accounts that the IB Key
 * report gives, with their enrolment (IbKeyDdAccountAdapter).
 */
public class IbKeyDdHostFragment extends BaseFragment<BaseSubscription> {

    private View m_configBtn;

    /** The title bar's configure button, which the direct debit flow uses. */
    public void setConfigBtn(View configBtn) {
        m_configBtn = configBtn;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        final IbKeyDdAccountAdapter adapter = new IbKeyDdAccountAdapter(inflater.getContext());
        list.setAdapter(adapter);
        IbKeyBaseTransactionModel.createIBKeyInstance().reportToServer(IbKeyBaseTransactionModel.moreLogs(), null, new PhoneReportCallback() {
            @Override
            public void success(boolean hasAssociatedBankAccount, ArrayList debitCards, ArrayList dcMerchants,
                                boolean hasDirectDebitAvailable, boolean hasCheckScanAvailable,
                                DirectDebitsAccount[] directDebitsAccounts, boolean hasAssociatedDebitCard,
                                CheckScanAccount[] csAccounts, String reportID) {
                final List<IbKeyDdAccount> accounts = new ArrayList<>();
                for (DirectDebitsAccount account : directDebitsAccounts) {
                    accounts.add(new IbKeyDdAccount(account.accountId(), account.enrolled()));
                }
                adapter.setAccounts(accounts);
            }

            @Override
            public void fail(KeyCallbackError error) {
                S.err("direct debit accounts: IB Key report failed: " + error);
            }
        });
        return list;
    }
}
