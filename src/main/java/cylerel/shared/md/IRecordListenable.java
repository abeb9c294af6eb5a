package cylerel.shared.md;

import control.Record;

/** A screen part that shows the market data of a record and is told when it changes. */
public interface IRecordListenable {
    void updateFromRecord(Record record);
}
