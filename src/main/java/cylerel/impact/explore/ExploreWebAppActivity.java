package cylerel.impact.explore;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact explore screen. Its content is not part of this slice; it opens empty.
 */
public class ExploreWebAppActivity extends BaseActivity<BaseSubscription> {
}
