package mktdata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import control.IRecordListener;
import control.IRecordListenerPartition;
import control.MktDataChangesSet;
import control.Record;

import portfolio.PartitionAllocationFlagsHolder;

import utils.S;

/**
 * The listeners of one record. Their fields together make the record's market-data request, and
 * market data is passed to the listeners whose fields it touches. A listener that throws is
 * logged and the others are still called.
 */
public class MktDataListeners {
    private final List<IRecordListener> m_listeners = new CopyOnWriteArrayList<>();

    /**
     * Adds the listener once; adding it again changes nothing.
     * @return the fields of all listeners after the add
     */
    public List<Integer> add(IRecordListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
        return flags();
    }

    public void remove(IRecordListener listener) {
        m_listeners.remove(listener);
    }

    /** Union of the listeners' fields, each once, in the order first met. */
    public List<Integer> flags() {
        Set<Integer> ret = new LinkedHashSet<>();
        for (IRecordListener listener : m_listeners) {
            FlagsHolder flags = listener.flags();
            if (flags != null) {
                ret.addAll(flags);
            }
        }
        return new ArrayList<>(ret);
    }

    /** Encoded union of the partition listeners' flags, or null when none asks for any. */
    public String partitionFlags() {
        PartitionAllocationFlagsHolder all = new PartitionAllocationFlagsHolder();
        for (IRecordListener listener : m_listeners) {
            if (listener instanceof IRecordListenerPartition) {
                PartitionAllocationFlagsHolder flags = ((IRecordListenerPartition) listener).partitionFlags();
                if (flags != null) {
                    all.addFlags(flags);
                }
            }
        }
        return all.getEncodedFlags();
    }

    /** Tells every listener, whatever its fields. */
    public void notifyListeners(Record record, MktDataChangesSet updates) {
        for (IRecordListener listener : m_listeners) {
            notifyListener(listener, record, updates);
        }
    }

    /** Tells the listeners that asked for at least one of the given fields. */
    public void notifyListeners(Collection<Integer> flags, Record record, MktDataChangesSet updates) {
        if (flags == null || flags.isEmpty()) {
            return;
        }
        for (IRecordListener listener : m_listeners) {
            FlagsHolder listenerFlags = listener.flags();
            if (listenerFlags != null && !Collections.disjoint(listenerFlags, flags)) {
                notifyListener(listener, record, updates);
            }
        }
    }

    /** Tells the partition listeners that the record's partition data changed. */
    public void notifyPartitionListener(Record record) {
        for (IRecordListener listener : m_listeners) {
            if (listener instanceof IRecordListenerPartition) {
                notifyListener(listener, record, null);
            }
        }
    }

    public void printListeners(Record record) {
        S.debug(" listeners of " + record + ": " + m_listeners.size());
        for (IRecordListener listener : m_listeners) {
            S.debug("  " + listener + " flags=" + listener.flags());
        }
    }

    public int size() {
        return m_listeners.size();
    }

    private static void notifyListener(IRecordListener listener, Record record, MktDataChangesSet updates) {
        try {
            listener.onRecordChanged(record, updates);
        } catch (Throwable t) {
            S.err("record listener " + listener + " failed on " + record, t);
        }
    }
}
