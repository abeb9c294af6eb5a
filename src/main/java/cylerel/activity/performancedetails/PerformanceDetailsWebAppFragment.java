package cylerel.activity.performancedetails;

import android.os.Bundle;

import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppDescriptor;
import melneno.RestWebAppType;
import melneno.WebAppType;

/**
 * The performance details web app of a contract as a section of another screen (the order
 * ticket).
 */
public class PerformanceDetailsWebAppFragment extends RestWebAppFragment<PerformanceDetailsWebappFragmentSubscription> {

    /**
     * The fragment for the contract; the web app's address comes from the server's web app list.
     *
     * @param from who opens it, or null
     */
    public static PerformanceDetailsWebAppFragment create(String conidEx, String from) {
        RestWebAppDescriptor descriptor = RestWebAppDescriptor.byType(RestWebAppType.PERFORMANCE_DETAILS);
        RestWebAppDataHolder data = descriptor != null ? descriptor.restWebAppDataHolder().clone() : new RestWebAppDataHolder();
        data.conidExStr(conidEx).from(from);
        Bundle args = new Bundle();
        args.putParcelable(WEB_APP_DATA_KEY, data);
        PerformanceDetailsWebAppFragment fragment = new PerformanceDetailsWebAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PerformanceDetailsWebappFragmentSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new PerformanceDetailsWebappFragmentSubscription(key, webAppInitData);
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public int getWebDrivenLayout() {
        return R.layout.web_driven_layout_section;
    }

    @Override
    public String loggerName() {
        return "PerformanceDetailsWebAppFragment";
    }
}
