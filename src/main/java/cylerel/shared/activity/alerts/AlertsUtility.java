package cylerel.shared.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import account.Account;

import command.BaseOkFailCommand;

import control.Control;

import cylerel.shared.R;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.msg.Suppressible;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.BaseUIUtil;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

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

    /** Whether two MTA alerts have the same e-mail and the same conditions (null equals only null). */
    public static boolean mtaAlertsEquals(alerts.AlertInfo a, alerts.AlertInfo b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (!java.util.Objects.equals(a.email(), b.email()) || a.conditions().size() != b.conditions().size()) {
            return false;
        }
        for (int i = 0; i < a.conditions().size(); i++) {
            alerts.AlertInfo.ConditionInfo x = a.conditions().get(i);
            alerts.AlertInfo.ConditionInfo y = b.conditions().get(i);
            if (!java.util.Objects.equals(x.type(), y.type()) || !java.util.Objects.equals(x.conidEx(), y.conidEx())
                    || !java.util.Objects.equals(x.operator(), y.operator()) || !java.util.Objects.equals(x.value(), y.value())) {
                return false;
            }
        }
        return true;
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

    /**
     * Managed dialog 25: asks, after the user's first order, whether the user wants an alert when
     * orders fill. Yes runs onYes (which sets the trade alert up); the dialog is removed on
     * dismiss.
     */
    public static Dialog createFirstTradeAlertsDialog(final Activity activity, final Account account, final Runnable onYes) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setTitle(R.string.TRADE_ALERTS)
                .setMessage(R.string.FIRST_TRADE_ALERTS_QUESTION)
                .setPositiveButton(R.string.YES, (dialog, which) -> {
                    S.log("Trade alerts wanted for account " + account);
                    onYes.run();
                })
                .setNegativeButton(R.string.NO, null)
                .setOnDismissListener(dialog -> activity.removeDialog(25))
                .create();
    }

    /**
     * Asks the question of dialog 25 once: the first time an order is done. The account of the
     * order goes to the dialog under "cylerel.act.order.account".
     */
    public static void showInitTradeAlertDialogIfNeeded(Activity activity, Account account) {
        if (activity == null || Suppressible.getDialogHidden(25)) {
            return;
        }
        Suppressible.setDialogHidden(25);
        Bundle args = new Bundle();
        args.putString("cylerel.act.order.account", account != null ? account.accountOrAllocId() : null);
        activity.showDialog(25, args);
    }

    /**
     * Turns on the trade alerts of the user's Mobile Trading Assistant on the server (a "mta"
     * request with ALERT_ACTIVE set). The subscription shows an hourglass until the server answers;
     * a failure is shown as a toast.
     */
    public static class UpdateMtaState extends StatefullSubscription.HourglassState {
        public static final String MTA_TRADE_ALERT_TYPE = "mta";

        private final StatefullSubscription m_subscription;

        public UpdateMtaState(StatefullSubscription subscription) {
            subscription.super(false);
            m_subscription = subscription;
        }

        @Override
        public void doAction() {
            BaseMessage request = new BaseMessage(MTA_TRADE_ALERT_TYPE);
            request.addRequestId();
            request.add(FixTags.ALERT_ACTIVE.mkTag(true));
            Control.instance().sendMessage(request, new BaseOkFailCommand() {
                @Override
                public void ok(MessageProxy message) {
                    clearCurrentState();
                }

                @Override
                public void fail(String text) {
                    clearCurrentState();
                    S.err("AlertsUtility.UpdateMtaState: trade alert setup failed: " + text);
                    m_subscription.showToast(text);
                }
            });
        }
    }
}
