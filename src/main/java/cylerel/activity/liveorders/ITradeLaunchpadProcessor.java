/*
 * Declares a single callback that hands a trade-launchpad click on an orders/trades page type to
 * its implementer.
 */
package cylerel.activity.liveorders;

import cylerel.shared.orderstrades.OrdersTradesPageType;

public interface ITradeLaunchpadProcessor {
    boolean processTradeLaunchpadClick(OrdersTradesPageType pageType);
}
