package cylerel.impact.transactionhistory;

import cylerel.activity.liveorders.OrdersTradesFragment;

/**
 * The Impact transaction history page (orders and trades in Impact builds): the Orders & Trades
 * pages of the user's account, whose Orders page opens the unsupported-order sheet for an order
 * that the Impact ticket does not edit.
 */
public class ImpactTransactionHistoryFragment extends OrdersTradesFragment {
}
