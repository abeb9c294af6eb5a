package cylerel.impact.lens.imp;

import cylerel.activity.melneno.restapiwebapp.lens.settings.BaseLensSettingsWebAppSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * The web app of the Impact lens settings (the impact lens, as FinLensSettingsSubscription is for
 * the financial lens).
 */
public class ImpactImpLensSettingsWebAppSubscription extends BaseLensSettingsWebAppSubscription {

    public ImpactImpLensSettingsWebAppSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        super(key, webAppInitData);
    }

    @Override
    public String loggerName() {
        return "ImpactImpLensSettingsWebAppSubscription";
    }
}
