package cylerel.activity.melneno.restapiwebapp.lens.fin;

import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.activity.melneno.restapiwebapp.lens.LensWebAppCommonSubscription;
import cylerel.activity.melneno.restapiwebapp.lens.LensWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

/**
 * Subscription of the financial lens web app, for the app's account; the all-accounts choice is
 * sent as the init data's valueForAllAccounts.
 */
public class FinLensWebAppSubscription extends LensWebAppCommonSubscription {

    public FinLensWebAppSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        super(key, webAppInitData);
    }

    @Override
    public RestWebAppUrlLogic newLogicInstance() {
        // The page is loaded again when the lens user state changes.
        return new LensWebAppUrlLogic(this, RestWebAppType.FIN_LENS, true, m_webAppInitData) {
        };
    }

    @Override
    public String loggerName() {
        return "FinLensWebAppSubscription";
    }
}
