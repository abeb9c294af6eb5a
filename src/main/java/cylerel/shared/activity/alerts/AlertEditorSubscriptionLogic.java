package cylerel.shared.activity.alerts;

import alerts.AlertDetails;
import alerts.AlertInfo;

import android.app.Activity;

import cylerel.shared.activity.base.StatefullSubscription;

/**
 * The server side of an alert editor, bound to the subscription of its screen: it hands the alert
 * info and the submit result to the screen and names the failure dialog.
 */
public abstract class AlertEditorSubscriptionLogic {
    private final StatefullSubscription m_subscription;

    public AlertEditorSubscriptionLogic(StatefullSubscription subscription) {
        m_subscription = subscription;
    }

    /** The screen bound to the subscription, or null. */
    public Activity activity() {
        return m_subscription.activity();
    }

    public abstract void updateFromAlertInfo(AlertInfo alertInfo);

    public abstract void onAlertSubmitted();

    public abstract AlertDetails alertDetRequest();

    public abstract int failedAlertTitleRes();

    public abstract int failedAlertDlgId();
}
