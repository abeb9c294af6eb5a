package portfolio;

/** Receives the counters of the trade pages (open orders, alerts), or why they failed. */
public interface IRecentQuoteCountersProcessor {
    void onCounterValues(RecentQuoteCountersCommand.CounterValuesHolder holder);

    void fail(String errorString);
}
