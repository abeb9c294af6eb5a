package trades;

/**
 * Gets the replies to a trades request.
 */
public interface ITradesProcessor {
    void onTrades(TradesReplyMessage msg);

    void fail(String msg);
}
