package cylerel.activity.portfolio;

import cylerel.activity.base.BaseSingleFragmentActivity;

/**
 * The portfolio screen as an activity of its own: it hosts one PortfolioContainerFragment, whose
 * arguments are the intent extras (so "cylerel.activity.tabbed.page.name" picks the page).
 */
public class PortfolioContainerActivity extends BaseSingleFragmentActivity<PortfolioContainerFragment>
        implements IPortfolioContainer {

    @Override
    public PortfolioContainerFragment createFragment() {
        final PortfolioContainerFragment fragment = new PortfolioContainerFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void switchToPortfolioPage(PortfolioPageNames pageName, boolean smoothScroll) {
        final PortfolioContainerFragment fragment = fragment();
        if (fragment != null) {
            fragment.switchToPortfolioPage(pageName, smoothScroll);
        }
    }
}
