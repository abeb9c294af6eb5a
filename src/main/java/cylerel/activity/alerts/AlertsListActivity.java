package cylerel.activity.alerts;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The screen that lists the user's alerts.
 */
public class AlertsListActivity extends BaseActivity<BaseSubscription> {
}
