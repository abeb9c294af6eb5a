package cylerel.impact.transactionhistory;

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
}
