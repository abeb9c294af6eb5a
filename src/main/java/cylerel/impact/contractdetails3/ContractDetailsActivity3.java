/*
 * Hosts the Impact contract details page in a frame layout created in code. On creation,
 * AllowedFeatures.globalTrader() picks the page class. The intent extras go through
 * ContractSelectedParcelable.withContract to become the page's arguments, and the page is added at
 * once.
 */
package cylerel.impact.contractdetails3;

import android.os.Bundle;
import android.widget.FrameLayout;

import control.AllowedFeatures;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.contractdetails.IContractDetails;
import cylerel.app.R;
import cylerel.global.contractdetails3.GTContractDetailsFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

/**
 * The Impact contract details screen; started with the contract extras the class provider's
 * callers put, which its page (ContractDetailsFragment, in Global Trader builds
 * GTContractDetailsFragment) reads as its arguments.
 */
public class ContractDetailsActivity3 extends BaseActivity<BaseSubscription> implements IContractDetails {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        final FrameLayout container = new FrameLayout(this);
        // The fixed id lets the restored fragment find its container and lets the lookup below
        // work.
        container.setId(R.id.fragment_container);
        setContentView(container);
        // After recreation the fragment manager restores the page into the container itself, so a
        // page is added only when none is there; without this check two pages would stack.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            ContractDetailsFragment fragment = AllowedFeatures.globalTrader() ? new GTContractDetailsFragment() : new ContractDetailsFragment();
            fragment.setArguments(ContractSelectedParcelable.withContract(getIntent().getExtras()));
            // commitNow adds the page before onCreateGuarded returns, instead of later on the main
            // loop.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        }
    }

    @Override
    public void childNavigation(boolean childNavigation) {
    }
}
