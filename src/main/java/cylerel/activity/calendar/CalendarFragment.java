package cylerel.activity.calendar;

import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;
import melneno.WebAppType;

/**
 * The calendar web app. Its arguments carry the web-app data holder under
 * "cylerel.activity.webapp.url.data" (for example a contract's conidEx in simplified mode, as the
 * post-trade screen passes it).
 */
public class CalendarFragment extends RestWebAppFragment<CalendarFragment.CalendarSubscription> {

    @Override
    public CalendarSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new CalendarSubscription(key, webAppInitData);
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public String loggerName() {
        return "CalendarFragment";
    }

    /**
     * Loads the calendar web app from the given data holder.
     */
    public static class CalendarSubscription extends RestWebAppSubscription {

        public CalendarSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
            super(key, webAppInitData);
        }

        @Override
        public RestWebAppUrlLogic newLogicInstance() {
            return new CombinatorLinkRequesterURLLogic(this, RestWebAppType.CALENDAR, webAppInitData()) {
            };
        }

        @Override
        public String loggerName() {
            return "CalendarSubscription";
        }
    }
}
