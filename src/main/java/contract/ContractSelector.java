package contract;

/** Choosing contracts from search results. */
public final class ContractSelector {
    private ContractSelector() {
    }

    /** Which results a quick add to the watchlist takes: the one tapped, or all shown. */
    public enum QuickAddToWatchlist {
        SINGLE,
        ALL
    }
}
