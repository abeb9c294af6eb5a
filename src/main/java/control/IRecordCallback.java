package control;

/**
 * Hears of a record whose market data arrived, as a snapshot request's answer.
 */
public interface IRecordCallback {
    void onRecordChanged(Record record);
}
