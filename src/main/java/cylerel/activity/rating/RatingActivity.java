package cylerel.activity.rating;

import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

/**
 * Asks the user to rate the app ("enjoying the app?"): the feedback web app (CES_and_RATING2).
 */
public class RatingActivity extends RestWebAppActivity<RatingActivity.RatingWebAppFragment> {

    @Override
    public RatingWebAppFragment createFragment() {
        return new RatingWebAppFragment();
    }

    /** Page of the feedback web app. */
    public static class RatingWebAppFragment extends RestWebAppFragment<RatingSubscription> {
        @Override
        public RatingSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
            return new RatingSubscription(key);
        }

        @Override
        public String loggerName() {
            return "RatingWebAppFragment";
        }
    }

    /** Loads the feedback web app with its source parameter. */
    public static class RatingSubscription extends RestWebAppSubscription {
        public RatingSubscription(BaseSubscription.SubscriptionKey key) {
            super(key, null);
        }

        @Override
        public RestWebAppUrlLogic newLogicInstance() {
            return new CombinatorLinkRequesterURLLogic(this, RestWebAppType.CES_and_RATING2, null) {
                @Override
                public boolean addSourceParam() {
                    return true;
                }
            };
        }

        @Override
        public String loggerName() {
            return "RatingSubscription";
        }
    }
}
