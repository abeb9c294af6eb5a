package cylerel.impact.melneno.restapiwebapp.news2;

import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * The Impact news page (the class provider's news page in Impact builds): the news reader web app
 * of ImpactNewsSubscription, with the web-app data holder of its arguments.
 */
public class ImpactNewsFragment extends RestWebAppFragment<ImpactNewsSubscription> {

    @Override
    public ImpactNewsSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new ImpactNewsSubscription(key, webAppInitData);
    }

    @Override
    public String loggerName() {
        return "ImpactNewsFragment";
    }
}
