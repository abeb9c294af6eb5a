package cylerel.impact.options.exercise;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact option exercise screen; started with the option in a RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data". Its content is not part of this slice; it opens empty.
 */
public class ImpactOptionExerciseActivity extends BaseActivity<BaseSubscription> {
}
