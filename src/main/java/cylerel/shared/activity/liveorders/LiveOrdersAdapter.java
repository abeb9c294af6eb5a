package cylerel.shared.activity.liveorders;

import amc.datamodel.orders.BaseOrderRow;

import java.util.List;

/**
 * The adapter of the live orders screen; here, the sorting its columns apply to the rows.
 */
public class LiveOrdersAdapter {

    /**
     * Sorts order rows by the column and direction the user picked.
     */
    public interface LiveOrdersSortingModel {

        /**
         * @return the rows in sorted order, as a new list
         */
        <T extends BaseOrderRow> List<T> sort(List<T> rows);
    }
}
