package trades;

/**
 * Gets the reply to a trade details request (Control.requestTrade).
 */
public interface ITradeDetailsProcessor {
    void onTradeDetails(Trade trade);

    void fail(String msg);
}
