package cylerel.impact.orders;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact order entry screen. Its content is not part of this slice; it opens empty.
 */
public class ImpactOrderEditActivity extends BaseActivity<BaseSubscription> {
}
