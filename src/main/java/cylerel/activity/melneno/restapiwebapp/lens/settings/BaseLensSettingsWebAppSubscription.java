package cylerel.activity.melneno.restapiwebapp.lens.settings;

import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Subscription of a lens settings page: the settings page of the lens web app named by the init
 * data's lens code name, for the app's account.
 */
public abstract class BaseLensSettingsWebAppSubscription extends RestWebAppSubscription {

    public BaseLensSettingsWebAppSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        super(key, webAppInitData);
    }

    /**
     * The lens of the page; the financial lens when the init data names none.
     */
    public Lens lens() {
        RestWebAppDataHolder data = getOrCreateWebAppInitData();
        Lens lens = Lens.byCodeName(data.lensCodeName());
        return lens != null ? lens : Lens.FIN;
    }

    @Override
    public RestWebAppUrlLogic newLogicInstance() {
        return new CombinatorLinkRequesterURLLogic(this, lens().webAppType(), m_webAppInitData) {
            @Override
            public boolean addAccount() {
                return true;
            }
        };
    }
}
