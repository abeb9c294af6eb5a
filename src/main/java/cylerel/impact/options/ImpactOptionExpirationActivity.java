package cylerel.impact.options;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact option expiration screen. Its content is not part of this slice; it opens empty.
 */
public class ImpactOptionExpirationActivity extends BaseActivity<BaseSubscription> {
}
