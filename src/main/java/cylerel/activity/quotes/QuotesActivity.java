package cylerel.activity.quotes;

import cylerel.activity.base.BaseSingleFragmentActivity;

/**
 * The watchlists page as an activity of its own: it hosts one QuotesFragment, whose arguments are
 * the intent extras.
 */
public class QuotesActivity extends BaseSingleFragmentActivity<QuotesFragment> {

    @Override
    public QuotesFragment createFragment() {
        final QuotesFragment fragment = new QuotesFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
