package cylerel.impact.quotes;

import cylerel.activity.quotes.QuotesFragment;

/**
 * The Impact watchlist page (the class provider's quotes page in Impact builds): the watchlists
 * page of the standard build, to which the Impact search's quick add adds contracts.
 */
public class ImpactQuotesFragment extends QuotesFragment {
}
