package cylerel.shared.activity.liveorders;

import android.content.Context;

import utils.SharedUtils;

import amc.datamodel.orders.BaseOrderRow;

import cylerel.shared.columnchooser.FixFieldDataProviderParams;
import cylerel.shared.interfaces.IFixFieldDataProvider;

import orders.OrderDataRecord;

/**
 * A row of a live orders table: one order, or (in subclasses) a row the table adds around the
 * orders. The web-app columns read the order's fields by fix tag.
 */
public class LiveOrderRow extends BaseOrderRow implements IFixFieldDataProvider {

    public LiveOrderRow(OrderDataRecord record, BaseOrderRow previousRow) {
        super(record, previousRow);
    }

    /**
     * The OCA group of the order's top parent, or null.
     */
    public String topLevelOcaGroupId() {
        OrderDataRecord record = record();
        return record == null ? null : record.topLevelOcaGroupId();
    }

    /**
     * Whether the row heads the orders of an OCA group.
     */
    public boolean isOCAHeaderRow() {
        return false;
    }

    /**
     * The order's side code ('B', 'S', ...), or null.
     */
    public Character side() {
        return getSide();
    }

    /**
     * The colour of the order's side.
     */
    public int getSideColor(Context context) {
        return SharedUtils.getColorBySide(side(), context);
    }

    @Override
    public String getFixValue(int fixField, FixFieldDataProviderParams fieldDataProviderParams) {
        OrderDataRecord record = record();
        return record == null ? null : record.message().value(fixField);
    }

    @Override
    public String getFixValueForSort(int fixField, FixFieldDataProviderParams fieldDataProviderParams) {
        return getFixValue(fixField, fieldDataProviderParams);
    }
}
