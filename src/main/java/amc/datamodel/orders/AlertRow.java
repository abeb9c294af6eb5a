package amc.datamodel.orders;

import orders.OrderDataRecord;

/**
 * A row of the alerts table: one alert, kept as an order-like record.
 */
public class AlertRow extends BaseOrderRow {

    public AlertRow(OrderDataRecord record, BaseOrderRow previousRow) {
        super(record, previousRow);
    }
}
