package cylerel.activity.contractdetails4;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import control.AllowedFeatures;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.contractdetails.IContractDetails;
import cylerel.activity.contractdetails2.ContractDetailsActivity2;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

/**
 * The fourth generation contract details screen, used outside Impact builds when contract
 * details 4 is allowed and on: a pager of contract pages (ContractDetailsFragment4), one for the
 * contract of the intent, or one per contract of the list the intent's counter names when paging
 * is allowed.
 */
public class ContractDetailsActivity4 extends BaseActivity<BaseSubscription> implements IContractDetails,
        cylerel.shared.activity.configmenu.IPageConfigurable {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.contract_details_4);
        ContractDetails4PagerAdapter adapter = new ContractDetails4PagerAdapter(this, ContractSelectedParcelable.withContract(getIntent().getExtras()));
        ViewPager2 pager = findViewById(R.id.contract_details_4_pager);
        pager.setAdapter(adapter);
        if (AllowedFeatures.allowContractDetailsPaging()) {
            pager.setCurrentItem(adapter.starterItem(), false);
        }
    }

    /**
     * Reopens the same contract in the legacy contract details screen and closes this one.
     */
    public void openLegacyContractDetails() {
        final Intent intent = new Intent(getIntent());
        intent.setClass(this, ContractDetailsActivity2.class);
        startActivity(intent);
        finish();
    }

    /** A result for the screen (the column chooser's) reaches the pages and their sections. */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // the exit strategy's prices reopen the ticket of the contract
        cylerel.activity.contractdetails2.OrderActionsHelper.processExitStrategyActivityResult(this, requestCode, resultCode, data);
        super.onActivityResultGuarded(requestCode, resultCode, data);
        for (Object fragment : IContractDetailsFragment4.allChildFragmentsList(getSupportFragmentManager())) {
            ((IContractDetailsFragment4) fragment).onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    @Override
    public void childNavigation(boolean childNavigation) {
    }

    /** A dialog that a section asks the screen for (the orders section's cancel confirmation). */
    @Override
    public android.app.Dialog onCreateDialog(int id, Bundle args) {
        for (Object fragment : IContractDetailsFragment4.allChildFragmentsList(getSupportFragmentManager())) {
            android.app.Dialog dialog = ((IContractDetailsFragment4) fragment).onCreateDialog(id, args, this);
            if (dialog != null) {
                return dialog;
            }
        }
        return super.onCreateDialog(id, args);
    }

    /** The title bar's three dots: the overflow sheet of the contract page shown now (its quote tab). */
    @Override
    public java.util.List<?> configItemsList() {
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContractDetailsFragment4 && fragment.isResumed()) {
                return ContractDetails4OverflowMenuUtils.configItemsList(((ContractDetailsFragment4) fragment).fragmentLogic().cdData(),
                        (ContractDetailsFragment4) fragment, cylerel.activity.contractdetails4.config.ContractDetails4TabDescriptor.quote);
            }
        }
        return super.configItemsList();
    }
}
