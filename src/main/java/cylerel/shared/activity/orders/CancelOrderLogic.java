package cylerel.shared.activity.orders;

import account.Account;

import control.Control;

import orders.CancelOrderCommand;
import orders.CancelOrderMessage;
import orders.ICancelOrderProcessor;

import utils.S;

/**
 * Cancels the order of a screen: asks the server to cancel it, and hands the reply to the
 * screen's cancel processor.
 */
public class CancelOrderLogic {
    private final ICancelOrderDataProvider m_provider;
    private Account m_cancelAccount;

    public CancelOrderLogic(ICancelOrderDataProvider provider) {
        m_provider = provider;
    }

    /**
     * Sends the cancel of the provider's order in the account, when the provider allows it. An
     * account whose cancels need the time the user decided them asks for that time first
     * (ManualCancelTimeDialog), and OK cancels with it.
     */
    public void startToCancel(Account account) {
        final androidx.fragment.app.FragmentActivity activity = m_provider.activity();
        if (Account.isManualOrderCancelTimeRequired(account) && activity != null) {
            final ManualCancelTimeDialog dialog = new ManualCancelTimeDialog();
            m_cancelAccount = account;
            setCancelTimeDialogListener(dialog);
            dialog.setInitialArguments();
            dialog.show(activity.getSupportFragmentManager(), BaseOrderEditFragment.MANUAL_CANCEL_TIME_TAG);
            return;
        }
        cancel(account, null);
    }

    /**
     * After a screen is made again, binds its manual cancel time dialog to this logic: OK cancels
     * the order at the dialog's time.
     */
    public void setCancelTimeDialogListener(ManualCancelTimeDialog dialog) {
        dialog.setOnAlertDialogFragmentListener(ManualCancelTimeDialog.createOnAlertDialogFragmentListener(
                () -> cancel(m_cancelAccount, dialog.getValuesInMilliSeconds()), m_provider.negativeCalBack(), m_provider.dialogDismissListener()));
    }

    private void cancel(Account account, Long manualCancelTime) {
        if (!m_provider.cancelIsAllowed()) {
            S.warning("CancelOrderLogic.startToCancel: cancel is not allowed for order " + m_provider.orderId());
            return;
        }
        m_provider.cancelStarted();
        Control.instance().sendMessage(
                CancelOrderMessage.createRequest(account != null ? account.accountOrAllocId() : null, m_provider.orderId(), null, manualCancelTime),
                new CancelOrderCommand(m_provider.cancelOrderProcessor()));
    }

    /**
     * The screen whose order is cancelled.
     */
    public interface ICancelOrderDataProvider {

        Long orderId();

        boolean cancelIsAllowed();

        /**
         * The cancel request is about to go out.
         */
        void cancelStarted();

        ICancelOrderProcessor cancelOrderProcessor();

        /** What declining the cancel's confirmation does, or null for nothing. */
        default Runnable negativeCalBack() {
            return null;
        }

        /** Told when the cancel's confirmation dialog goes, or null. */
        default android.content.DialogInterface.OnDismissListener dialogDismissListener() {
            return null;
        }

        /** The screen's activity, or null when it has none. */
        androidx.fragment.app.FragmentActivity activity();
    }
}
