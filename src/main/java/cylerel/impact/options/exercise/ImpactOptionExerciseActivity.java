package cylerel.impact.options.exercise;

import cylerel.activity.exercise.OptionExerciseActivity;

/**
 * The Impact option exercise screen: the OPTION_EXERCISE web app for the option of the
 * RestWebAppDataHolder under "cylerel.activity.webapp.url.data", as OptionExerciseActivity.
 */
public class ImpactOptionExerciseActivity extends OptionExerciseActivity {
}
