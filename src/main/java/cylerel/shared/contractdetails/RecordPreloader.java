package cylerel.shared.contractdetails;

import control.Control;
import control.IRecordListener;
import control.MktDataChangesSet;
import control.Record;

import cylerel.shared.util.BaseUIUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import mktdata.FlagsHolder;

/**
 * Gets a contract's record filled with the given market data fields before handing it over: it
 * subscribes the record for those fields and calls back, on the UI thread, once the server sent
 * each of them (at once when the record already has data and was already subscribed for them all).
 * The subscription is dropped after the callback.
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
        final boolean subscribedBefore = record.m_listeners != null && record.m_listeners.flags().containsAll(m_flags);
        record.subscribe(new IRecordListener() {
            private final Set<Integer> m_received = new HashSet<>();
            private boolean m_done;

            @Override
            public FlagsHolder flags() {
                return m_flags;
            }

            @Override
            public synchronized void onRecordChanged(Record changed, MktDataChangesSet updates) {
                // The call made on subscribe (null updates) counts only when the record already
                // holds the data of these fields; else each field must have come in a message.
                if (updates != null) {
                    m_received.addAll(updates.flags());
                }
                if (m_done || (updates == null ? !subscribedBefore || changed.underlying() == null : !m_received.containsAll(m_flags))) {
                    return;
                }
                m_done = true;
                final IRecordListener listener = this;
                // Unsubscribed after the callback: the last listener's going clears the record's
                // market data.
                BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
                    callback.accept(changed);
                    changed.unsubscribe(listener);
                });
            }
        });
    }
}
