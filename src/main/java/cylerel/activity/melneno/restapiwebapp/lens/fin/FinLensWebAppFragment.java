/*
 * Builds the page of the lens web app. The container fragment hands its arguments to
 * getFinLensFragmentInstance, and the base fragment asks newSubscriptionInstance for a
 * FinLensWebAppSubscription, whose URL logic picks the lens from the init data's code name.
 */
package cylerel.activity.melneno.restapiwebapp.lens.fin;

import android.os.Bundle;

import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Page of a lens web app: the financial lens, or the lens its init data names.
 */
public class FinLensWebAppFragment extends RestWebAppFragment<FinLensWebAppSubscription> {

    /**
     * The arguments are set as given; FinLensContainerFragment passes its own, which hold the
     * activity's intent extras.
     */
    public static FinLensWebAppFragment getFinLensFragmentInstance(Bundle args) {
        FinLensWebAppFragment fragment = new FinLensWebAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public FinLensWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new FinLensWebAppSubscription(key, webAppInitData);
    }

    /**
     * Answers true, so the base fragment treats this page as one that follows account changes.
     */
    @Override
    public boolean supportsAccountChange() {
        return true;
    }

    @Override
    public String loggerName() {
        return "FinLensWebAppFragment";
    }
}
