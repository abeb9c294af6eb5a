package cylerel.shared.ui.table;

import control.Record;

/**
 * What an expanded contract row shows its details from: the contract's record.
 */
public class CtExpanderDataProvider {
    private final Record m_record;

    public CtExpanderDataProvider(Record record) {
        m_record = record;
    }

    public Record record() {
        return m_record;
    }
}
