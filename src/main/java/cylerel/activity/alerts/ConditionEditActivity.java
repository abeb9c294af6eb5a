package cylerel.activity.alerts;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The screen to create or edit one condition of an alert.
 */
public class ConditionEditActivity extends BaseActivity<BaseSubscription> {
}
