package cylerel.shared.activity.alerts;

import android.app.Activity;
import android.app.Dialog;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * Builds the managed dialogs that invite or warn the user about the account.
 */
public final class AlertsDialogFactory {

    private AlertsDialogFactory() {
    }

    /**
     * Offers to register a free trial account. Sign up runs openSignUpAction. The dialog is removed
     * on dismiss under dialogId, its managed dialog id.
     */
    public static Dialog createRegisterFreeTrialAccountDialog(final Activity activity, final Runnable openSignUpAction, final int dialogId) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setTitle(R.string.FREE_TRIAL_ACCOUNT_TITLE)
                .setMessage(R.string.FREE_TRIAL_ACCOUNT_MESSAGE)
                .setPositiveButton(R.string.SIGN_UP, (dialog, which) -> openSignUpAction.run())
                .setNegativeButton(R.string.CANCEL, null)
                .setOnDismissListener(dialog -> activity.removeDialog(dialogId))
                .create();
    }

    /** A pending account can't trade yet. */
    public static Dialog createTradingNotAllowedForPendingAccounts(final Activity activity, final int dialogId) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setMessage(R.string.TRADING_NOT_ALLOWED_FOR_PENDING_ACCOUNTS)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> activity.removeDialog(dialogId))
                .create();
    }

    /**
     * The paper account left its preview: orders now act on it. Continue runs onAccept, Cancel
     * onDecline (may be null).
     */
    public static Dialog createPaperAccountNoLongerInPreviewMode(final Activity activity, final Runnable onAccept, final Runnable onDecline,
                                                                 final boolean cancelable, final int dialogId) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setMessage(R.string.PAPER_ACCOUNT_NO_LONGER_IN_PREVIEW_MODE)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.CONTINUE, (dialog, which) -> onAccept.run())
                .setNegativeButton(R.string.CANCEL, (dialog, which) -> {
                    if (onDecline != null) {
                        onDecline.run();
                    }
                })
                .setOnDismissListener(dialog -> activity.removeDialog(dialogId))
                .create();
    }

    /** A fractional (or cash amount) order: the message, then Continue runs onAccept, Cancel onDecline. */
    public static Dialog createFractionsAlert(final Activity activity, final Runnable onAccept, final Runnable onDecline, final String message) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.CONTINUE, (dialog, which) -> onAccept.run())
                .setNegativeButton(R.string.CANCEL, (dialog, which) -> onDecline.run())
                .create();
    }

    /**
     * An activity that shows the intro of a new feature once the dialogs in its way are gone.
     */
    public interface IFeatureIntroAwareActivity {
        /** Shows the feature intro that is due, if any. */
        void checkFeatureIntro();
    }
}
