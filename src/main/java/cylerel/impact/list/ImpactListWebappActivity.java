package cylerel.impact.list;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact list web app screen. Its content is not part of this slice; it opens empty.
 */
public class ImpactListWebappActivity extends BaseActivity<BaseSubscription> {
}
