package cylerel.shared.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import account.Account;

import cylerel.shared.R;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.BaseUIUtil;

import utils.S;

/**
 * Alert helpers shared by the alert, MTA and order screens.
 */
public final class AlertsUtility {

    private AlertsUtility() {
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Managed dialog 26: asks for the e-mail address trade notifications for the account go to,
     * prefilled with the stored one. OK stores a valid address in Config; an invalid one is
     * refused with a toast. The dialog is removed on dismiss, so it is rebuilt prefilled next time.
     */
    public static Dialog createAlertEmailDialog(final Activity activity, final Account account) {
        final EditText emailField = new EditText(activity);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setText(Config.INSTANCE.email());
        return BaseUIUtil.createDialogBuilder(activity)
                .setMessage(R.string.PLEASE_ENTER_EMAIL_TO_RECEIVE_TRADE_NOTIFICATIONS)
                .setView(emailField)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    String email = emailField.getText().toString().trim();
                    if (isEmailValid(email)) {
                        Config.INSTANCE.email(email);
                        S.log("Alert email updated for account " + account);
                    } else {
                        Toast.makeText(activity, R.string.ALERT_NOT_VALID_EMAIL_MSG, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .setOnDismissListener(dialog -> activity.removeDialog(26))
                .create();
    }
}
