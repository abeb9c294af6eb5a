package cylerel.activity.performancedetails;

import control.MktDataAvailability;

import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * The performance details web app of a contract: how the contract did, from the server's web app
 * for the contract (conidex in the URL).
 */
public class PerformanceDetailsWebAppSubscription extends RestWebAppSubscription {

    public PerformanceDetailsWebAppSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        super(key, webAppInitData);
    }

    /**
     * Performance details need live market data of the contract: real-time or delayed, not
     * snapshots alone.
     */
    public static boolean isAllowed(String mktDataAvailability) {
        return MktDataAvailability.REALTIME.valueContains(mktDataAvailability)
                || MktDataAvailability.DELAYED.valueContains(mktDataAvailability);
    }

    @Override
    public RestWebAppUrlLogic newLogicInstance() {
        return new RestWebAppUrlLogic(m_webAppInitData, this);
    }
}
