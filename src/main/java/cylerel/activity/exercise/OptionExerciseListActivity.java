package cylerel.activity.exercise;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The list of options that can be exercised, named by the class provider.
 */
public class OptionExerciseListActivity extends BaseActivity<BaseSubscription> {
}
