package portfolio;

/** Receives the counters of the trade pages (open orders, alerts), or why they failed. */
public interface IRecentQuoteCountersProcessor {
    void onCounterValues(RecentQuoteCountersCommand.CounterValuesHolder holder);

    /** A listener that keeps nothing from the counters needs no handling of the failure. */
    default void fail(String errorString) {
    }
}
