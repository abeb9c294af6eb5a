package cylerel.activity.contractdetails4;

import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.contractdetails2.ContractDetailsActivity2;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The fourth generation contract details screen, used outside Impact builds when contract
 * details 4 is allowed and on.
 */
public class ContractDetailsActivity4 extends BaseActivity<BaseSubscription> {

    /**
     * Reopens the same contract in the legacy contract details screen and closes this one.
     */
    public void openLegacyContractDetails() {
        final Intent intent = new Intent(getIntent());
        intent.setClass(this, ContractDetailsActivity2.class);
        startActivity(intent);
        finish();
    }
}
