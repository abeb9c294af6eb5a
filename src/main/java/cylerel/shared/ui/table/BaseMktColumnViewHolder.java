package cylerel.shared.ui.table;

import amc.table.BaseTableRow;

/**
 * Market-data cells of a table.
 */
public abstract class BaseMktColumnViewHolder {

    /**
     * The price rendering rules of the row: the row itself when it knows them, else null.
     */
    public static ICashPriceSupport getCashPriceSupport(BaseTableRow row) {
        return row instanceof ICashPriceSupport ? (ICashPriceSupport) row : null;
    }
}
