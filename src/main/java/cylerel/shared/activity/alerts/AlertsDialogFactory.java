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

    /**
     * An activity that shows the intro of a new feature once the dialogs in its way are gone.
     */
    public interface IFeatureIntroAwareActivity {
        /** Shows the feature intro that is due, if any. */
        void checkFeatureIntro();
    }
}
