/*
 * Binds the lens settings page to the financial lens. The base class builds its URL logic from
 * lens().webAppType(), and this class fixes lens() to FIN.
 */
package cylerel.activity.melneno.restapiwebapp.lens.fin;

import cylerel.activity.melneno.restapiwebapp.lens.settings.BaseLensSettingsWebAppSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Subscription of the financial lens settings page.
 */
public class FinLensSettingsSubscription extends BaseLensSettingsWebAppSubscription {

    public FinLensSettingsSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        super(key, webAppInitData);
    }

    /**
     * Overrides the base lookup by code name, so init data naming another lens is ignored here.
     */
    @Override
    public Lens lens() {
        return Lens.FIN;
    }

    @Override
    public String loggerName() {
        return "FinLensSettingsSubscription";
    }
}
