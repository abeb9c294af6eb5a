/*
 * Hosts a single ServiceAgreementWarningFragment in the same way as the plain agreement screen:
 * the intent extras become its arguments, the nav menu is hidden and a nav click acts as back.
 * Unlike that screen, it uses the close-style title layout.
 */
package cylerel.activity.serviceagreement;

import android.os.Bundle;
import android.view.View;

import cylerel.activity.base.BaseSingleFragmentActivity;
import cylerel.app.R;

public final class ServiceAgreementWarningActivity extends BaseSingleFragmentActivity<ServiceAgreementWarningFragment> {

    @Override
    public ServiceAgreementWarningFragment createFragment() {
        final ServiceAgreementWarningFragment fragment = new ServiceAgreementWarningFragment();
        final Bundle extras = getIntent().getExtras();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public boolean allowShowNavMenu() {
        return false;
    }

    @Override
    public void onNavMenuClick(View navMenuView) {
        // Goes through the superclass back handling, so the nav button closes this screen like the
        // system back key.
        super.onBackPressed();
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_default_close;
    }
}
