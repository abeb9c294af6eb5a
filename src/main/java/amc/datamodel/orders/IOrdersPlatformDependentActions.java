package amc.datamodel.orders;

import amc.table.BaseTableRow;

import utils.BaseDataRecord;

/**
 * What an orders table logic needs from the platform: rows for its records, the UI thread, and a
 * way to show a message to the user.
 */
public interface IOrdersPlatformDependentActions {

    /**
     * @param oldRow the row that showed the record so far, or null for a new record
     */
    BaseTableRow createRow(BaseDataRecord record, BaseTableRow oldRow);

    void runInUIThread(Runnable runnable);

    void showUserMsg(String message);
}
