package cylerel.activity.rating;

import cylerel.activity.melneno.restapiwebapp.WebAppOfTypeActivity;

import melneno.RestWebAppType;

/**
 * Asks the user to rate the app ("enjoying the app?"): the feedback web app (CES_and_RATING2).
 */
public class RatingActivity extends WebAppOfTypeActivity {

    @Override
    public RestWebAppType webAppType() {
        return RestWebAppType.CES_and_RATING2;
    }
}
