package cylerel.shared.activity.orders;

import orders.TimeInForce;

import utils.ICriteria;

/**
 * The TIF filter of the main order's row: every time in force the rules list for the holder's
 * order is offered, less the invalid one.
 */
public class OrderEntryTifMainFilter implements ICriteria {

    public OrderEntryTifMainFilter(OrderEntryDataHolder holder) {
    }

    @Override
    public boolean accept(Object tif) {
        return tif instanceof TimeInForce && !TimeInForce.isInvalid((TimeInForce) tif);
    }
}
