/*
 * Hosts a single ServiceAgreementFragment and passes it the launching intent's extras as its
 * arguments. It hides the navigation menu, uses the back-style title layout, and sends a
 * navigation click through the back-press path.
 */
package cylerel.activity.serviceagreement;

import android.os.Bundle;
import android.view.View;

import cylerel.activity.base.BaseSingleFragmentActivity;
import cylerel.app.R;
import cylerel.shared.ui.TwsToolbar;

public final class ServiceAgreementActivity extends BaseSingleFragmentActivity<ServiceAgreementFragment> {

    @Override
    public void setNavigationType(TwsToolbar.NavDefaultDrawable navDefaultDrawable) {
        // Only delegates to the base class, so the navigation type behaves exactly as inherited.
        super.setNavigationType(navDefaultDrawable);
    }

    @Override
    public ServiceAgreementFragment createFragment() {
        final ServiceAgreementFragment fragment = new ServiceAgreementFragment();
        final Bundle extras = getIntent().getExtras();
        // The fragment receives the intent extras as they are, and they are null when the intent
        // carried none.
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public boolean allowShowNavMenu() {
        return false;
    }

    @Override
    public void onNavMenuClick(View navMenuView) {
        super.onBackPressed();
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_default_back;
    }
}
