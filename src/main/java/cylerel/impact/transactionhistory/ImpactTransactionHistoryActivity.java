package cylerel.impact.transactionhistory;

import android.content.Intent;

import cylerel.activity.base.BaseSingleFragmentActivity;

/**
 * The Impact transaction history screen: ImpactTransactionHistoryFragment with the intent extras
 * as its arguments.
 */
public class ImpactTransactionHistoryActivity extends BaseSingleFragmentActivity<ImpactTransactionHistoryFragment> {

    @Override
    public ImpactTransactionHistoryFragment createFragment() {
        final ImpactTransactionHistoryFragment fragment = new ImpactTransactionHistoryFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /** A result for a page (the IB Key direct debit authorisation's) reaches the fragment. */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        if (fragment() != null) {
            fragment().onActivityResultGuarded(requestCode, resultCode, data);
        }
    }
}
