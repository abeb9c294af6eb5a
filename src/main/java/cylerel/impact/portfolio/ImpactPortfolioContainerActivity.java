package cylerel.impact.portfolio;

import cylerel.activity.base.BaseSingleFragmentActivity;

/**
 * The Impact portfolio screen: ImpactPortfolioContainerFragment with the intent extras as its
 * arguments.
 */
public class ImpactPortfolioContainerActivity extends BaseSingleFragmentActivity<ImpactPortfolioContainerFragment> {

    @Override
    public ImpactPortfolioContainerFragment createFragment() {
        final ImpactPortfolioContainerFragment fragment = new ImpactPortfolioContainerFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
