package cylerel.impact.orders.posttrade;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact order status screen shown after an order was sent. Its content is not part of this
 * slice; it opens empty.
 */
public class ImpactPostTradeExperienceActivity extends BaseActivity<BaseSubscription> {
}
