package cylerel.activity.orders;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The order entry screen: a new order, or an existing one to modify (a non-zero
 * "cylerel.act.order.orderId"), for the contract under "cylerel.contractdetails.data".
 */
public class OrderEditActivity extends BaseActivity<BaseSubscription> {
}
