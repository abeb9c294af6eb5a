/*
 * Ties the disclosures page to its subscription. The base fragment asks newSubscriptionInstance
 * for a DisclosuresSubscription, built from the subscription key and init data it passes in, and
 * loggerName tags this page's log lines.
 */
package cylerel.activity.melneno.restapiwebapp.disclosures;

import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Page of the disclosures web app.
 */
public class DisclosuresFragment extends RestWebAppFragment<DisclosuresSubscription> {

    @Override
    public DisclosuresSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new DisclosuresSubscription(key, webAppInitData);
    }

    @Override
    public String loggerName() {
        return "DisclosuresFragment";
    }
}
