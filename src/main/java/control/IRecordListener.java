package control;

import mktdata.FlagsHolder;

/**
 * Listener of a record's market data. It names the fields it wants; the record asks the server
 * for the union of its listeners' fields and calls back when any of them changes.
 */
public interface IRecordListener extends IRecordCallback {
    FlagsHolder flags();

    /** Called by the default two-argument form. */
    default void onRecordChanged(Record record) {
    }

    /**
     * @param updates what changed, or null when the listener should read every value afresh
     *                (first call after subscribe, clear, partition update)
     */
    default void onRecordChanged(Record record, MktDataChangesSet updates) {
        onRecordChanged(record);
    }
}
