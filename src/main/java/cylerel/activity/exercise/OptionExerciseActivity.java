package cylerel.activity.exercise;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The option exercise screen; the option comes as a conidEx string in the web-app data holder
 * extra "cylerel.activity.webapp.url.data".
 */
public class OptionExerciseActivity extends BaseActivity<BaseSubscription> {
}
