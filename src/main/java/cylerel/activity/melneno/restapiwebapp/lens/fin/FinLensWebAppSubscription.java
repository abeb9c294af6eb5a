package cylerel.activity.melneno.restapiwebapp.lens.fin;

import account.Account;

import com.connection.util.BaseUtils;

import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.activity.melneno.restapiwebapp.lens.LensWebAppCommonSubscription;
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
        return new CombinatorLinkRequesterURLLogic(this, RestWebAppType.FIN_LENS, m_webAppInitData) {
            @Override
            public boolean addAccount() {
                return true;
            }

            @Override
            public String accountCodeForAllAccounts(Account account) {
                return m_webAppInitData != null ? BaseUtils.notNull(m_webAppInitData.valueForAllAccounts()) : "";
            }
        };
    }

    @Override
    public String loggerName() {
        return "FinLensWebAppSubscription";
    }
}
