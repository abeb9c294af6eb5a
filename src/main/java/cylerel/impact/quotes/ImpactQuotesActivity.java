package cylerel.impact.quotes;

import cylerel.activity.base.BaseSingleFragmentActivity;

/**
 * The Impact watchlist screen: ImpactQuotesFragment with the intent extras as its arguments.
 */
public class ImpactQuotesActivity extends BaseSingleFragmentActivity<ImpactQuotesFragment> {

    @Override
    public ImpactQuotesFragment createFragment() {
        final ImpactQuotesFragment fragment = new ImpactQuotesFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
