/*
 * Callback that receives the TradePageCounterType of a clicked trade page counter.
 */
package cylerel.activity.tradelaunchpad;

public interface TradePageCounterColumnAdapterListener {
    void onTradePageCounterClicked(TradePageCounterType type);
}
