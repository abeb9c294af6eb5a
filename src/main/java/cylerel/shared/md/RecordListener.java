package cylerel.shared.md;

import control.IRecordListener;
import control.Record;
import mktdata.FlagsHolder;

/**
 * Listens to a record for the given fields and hands each change to its listenable (a screen),
 * which may be swapped or cleared while the screen comes and goes.
 */
public class RecordListener implements IRecordListener {
    private final FlagsHolder m_flags;
    private IRecordListenable m_listenable;

    public RecordListener(IRecordListenable listenable, FlagsHolder flags) {
        m_listenable = listenable;
        m_flags = flags;
    }

    @Override
    public FlagsHolder flags() {
        return m_flags;
    }

    public void listenable(IRecordListenable listenable) {
        m_listenable = listenable;
    }

    @Override
    public void onRecordChanged(Record record) {
        IRecordListenable listenable = m_listenable;
        if (listenable != null) {
            listenable.updateFromRecord(record);
        }
    }
}
