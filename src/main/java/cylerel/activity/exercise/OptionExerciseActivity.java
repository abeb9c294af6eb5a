package cylerel.activity.exercise;

import cylerel.activity.melneno.restapiwebapp.WebAppOfTypeActivity;

import melneno.RestWebAppType;

/**
 * The option exercise screen: the OPTION_EXERCISE web app for the option whose conidEx string the
 * web-app data holder extra "cylerel.activity.webapp.url.data" holds.
 */
public class OptionExerciseActivity extends WebAppOfTypeActivity {

    @Override
    public RestWebAppType webAppType() {
        return RestWebAppType.OPTION_EXERCISE;
    }
}
