package cylerel.shared.ui.table;

import cylerel.activity.liveorders.OrdersActionColumn;
import cylerel.activity.liveorders.OrdersContractDetailsColumn;
import cylerel.activity.liveorders.OrdersFillPriceColumn;
import cylerel.activity.liveorders.OrdersLastColumn;
import cylerel.activity.liveorders.OrdersTypeColumn;

/**
 * The layouts (column sets) of the app's tables.
 */
public class BaseLayoutManager {

    /**
     * The live orders table: contract, action, type, fill price and last price.
     */
    public static Layout getLiveOrdersLayout() {
        return new Layout(new OrdersContractDetailsColumn(), new OrdersActionColumn(), new OrdersTypeColumn(),
                new OrdersFillPriceColumn(), new OrdersLastColumn());
    }
}
