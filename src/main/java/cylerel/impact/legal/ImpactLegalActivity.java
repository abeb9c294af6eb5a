/*
 * Shows the legal web app fragment in an activity with a back-only title bar and theming, and
 * without the trade launchpad.
 */
package cylerel.impact.legal;

import cylerel.activity.melneno.restapiwebapp.RestWebAppActivity;
import cylerel.app.R;

public final class ImpactLegalActivity extends RestWebAppActivity<ImpactLegalFragment> {

    @Override
    public ImpactLegalFragment createFragment() {
        return new ImpactLegalFragment();
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_nofyi_back;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }
}
