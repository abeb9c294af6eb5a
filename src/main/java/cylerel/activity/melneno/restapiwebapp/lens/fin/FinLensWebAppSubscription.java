package cylerel.activity.melneno.restapiwebapp.lens.fin;

import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.activity.melneno.restapiwebapp.lens.LensWebAppCommonSubscription;
import cylerel.activity.melneno.restapiwebapp.lens.LensWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Subscription of a lens web app, for the app's account: the lens that the init data's lens code
 * name names (the impact lens's pages), else the financial lens; the all-accounts choice is sent
 * as the init data's valueForAllAccounts.
 */
public class FinLensWebAppSubscription extends LensWebAppCommonSubscription {

    public FinLensWebAppSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        super(key, webAppInitData);
    }

    @Override
    public RestWebAppUrlLogic newLogicInstance() {
        Lens lens = Lens.byCodeName(getOrCreateWebAppInitData().lensCodeName());
        // The page is loaded again when the lens user state changes.
        return new LensWebAppUrlLogic(this, (lens != null ? lens : Lens.FIN).webAppType(), true, m_webAppInitData) {
        };
    }

    @Override
    public String loggerName() {
        return "FinLensWebAppSubscription";
    }
}
