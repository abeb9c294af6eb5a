package control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The changes one market-data message made to a record: per field, the old and the new value. */
public class MktDataChangesSet {
    private final List<Change> m_changes = new ArrayList<>();

    /**
     * @param fixId the wire tag the value came in
     * @param field the MktDataField the value belongs to
     */
    public synchronized void add(int fixId, int field, Object oldValue, Object newValue) {
        m_changes.add(new Change(fixId, field, oldValue, newValue));
    }

    /** The changed fields, each once, in the order they changed. */
    public synchronized List<Integer> flags() {
        Set<Integer> ret = new LinkedHashSet<>();
        for (Change change : m_changes) {
            ret.add(change.field());
        }
        return new ArrayList<>(ret);
    }

    public synchronized boolean isEmpty() {
        return m_changes.isEmpty();
    }

    public synchronized List<Change> changes() {
        return Collections.unmodifiableList(new ArrayList<>(m_changes));
    }

    @Override
    public synchronized String toString() {
        return "MktDataChangesSet" + m_changes;
    }

    /** One changed value. */
    public static class Change {
        private final int m_fixId;
        private final int m_field;
        private final Object m_oldValue;
        private final Object m_newValue;

        public Change(int fixId, int field, Object oldValue, Object newValue) {
            m_fixId = fixId;
            m_field = field;
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        public int fixId() {
            return m_fixId;
        }

        public int field() {
            return m_field;
        }

        public Object oldValue() {
            return m_oldValue;
        }

        public Object newValue() {
            return m_newValue;
        }

        @Override
        public String toString() {
            return m_field + ":" + m_oldValue + "->" + m_newValue;
        }
    }
}
