package cylerel.activity.melneno.restapiwebapp.markets;

import cylerel.activity.melneno.restapiwebapp.BaseLeafWebActivityAccountSelectorAware;

/**
 * Screen of the markets web app: a MarketsWebAppContainerFragment with the intent extras as its
 * arguments.
 */
public class MarketsWebAppActivity extends BaseLeafWebActivityAccountSelectorAware<MarketsWebAppContainerFragment> {

    @Override
    public MarketsWebAppContainerFragment createFragment() {
        MarketsWebAppContainerFragment fragment = new MarketsWebAppContainerFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
