package cylerel.impact.transactionhistory;

import cylerel.activity.trades.TradeDetailsActivity;

/**
 * The trade details screen of the Impact build. Its own look is not in this code, so it shows
 * the standard trade details.
 */
public class ImpactTradeDetailsActivity extends TradeDetailsActivity {
}
