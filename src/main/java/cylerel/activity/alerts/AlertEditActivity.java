package cylerel.activity.alerts;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The screen to create or edit an alert; started with the alert to edit under "cylerel.activity.alerts.AlertData".
 */
public class AlertEditActivity extends BaseActivity<BaseSubscription> {
}
