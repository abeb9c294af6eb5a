package cylerel.impact.carbonoffsets;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The carbon offsets screen. Its content is not part of this slice; it opens empty.
 */
public class CarbonOffsetsWebAppActivity extends BaseActivity<BaseSubscription> {
}
