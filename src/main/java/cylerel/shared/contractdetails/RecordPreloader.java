package cylerel.shared.contractdetails;

import control.Control;
import control.IRecordListener;
import control.MktDataChangesSet;
import control.Record;

import cylerel.shared.util.BaseUIUtil;

import java.util.function.Consumer;

import mktdata.FlagsHolder;

/**
 * Gets a contract's record filled with the given market data fields before handing it over: it
 * subscribes the record for those fields and calls back, on the UI thread, once the server sent
 * data (at once when the record already has its data). The subscription is dropped then.
 */
public class RecordPreloader {

    private final FlagsHolder m_flags;

    public RecordPreloader(FlagsHolder flags) {
        m_flags = flags;
    }

    /**
     * @param conidEx the contract ("conid" or "conid@exchange")
     */
    public void preloadRecord(String conidEx, Consumer<Record> callback) {
        final Record record = Control.instance().getRecord(conidEx);
        record.subscribe(new IRecordListener() {
            private boolean m_done;

            @Override
            public FlagsHolder flags() {
                return m_flags;
            }

            @Override
            public void onRecordChanged(Record changed, MktDataChangesSet updates) {
                // The call made on subscribe (null updates) counts only when the record already
                // holds data.
                if (m_done || (updates == null && changed.underlying() == null)) {
                    return;
                }
                m_done = true;
                final IRecordListener listener = this;
                BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
                    changed.unsubscribe(listener);
                    callback.accept(changed);
                });
            }
        });
    }
}
