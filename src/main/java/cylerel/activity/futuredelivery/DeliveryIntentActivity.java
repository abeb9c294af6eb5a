package cylerel.activity.futuredelivery;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The futures physical delivery intent screen (link tool "physdel").
 */
public class DeliveryIntentActivity extends BaseActivity<BaseSubscription> {
}
