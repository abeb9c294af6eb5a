/*
 * Plugs the carbon offsets web app into the REST web-app framework. The fragment's
 * newSubscriptionInstance creates a CarbonOffsetsSubscription from the key and init data it
 * receives. That subscription's newLogicInstance returns a CombinatorLinkRequesterURLLogic fixed
 * to the CARBON_OFFSETS type. The logic gets the same init data the subscription was constructed
 * with.
 */
package cylerel.impact.carbonoffsets;

import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

/**
 * Page of the carbon offsets web app (CARBON_OFFSETS of the web-app descriptors, after SSO).
 */
public class CarbonOffsetsWebAppFragment extends RestWebAppFragment<CarbonOffsetsWebAppFragment.CarbonOffsetsSubscription> {

    @Override
    public CarbonOffsetsSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new CarbonOffsetsSubscription(key, webAppInitData);
    }

    @Override
    public String loggerName() {
        return "CarbonOffsetsWebAppFragment";
    }

    /** Loads the carbon offsets web app at the page's relative URL. */
    public static class CarbonOffsetsSubscription extends RestWebAppSubscription {
        public CarbonOffsetsSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder initData) {
            super(key, initData);
        }

        @Override
        public RestWebAppUrlLogic newLogicInstance() {
            // Each call builds a new logic object. webAppInitData() passes the constructor's init
            // data on, and the CARBON_OFFSETS type picks which web app the link is requested for.
            return new CombinatorLinkRequesterURLLogic(this, RestWebAppType.CARBON_OFFSETS, webAppInitData());
        }

        @Override
        public String loggerName() {
            return "CarbonOffsetsSubscription";
        }
    }
}
