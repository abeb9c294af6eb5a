package amc.table;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A table of rows with a list state. Whoever changes the rows fires a change; the listeners are
 * told on the thread that fires it.
 */
public abstract class BaseRowTableModel {
    private final ArTableRow m_rows = new ArTableRow();
    private final List<Runnable> m_extraListeners = new CopyOnWriteArrayList<>();
    private volatile ListState m_listState = ListState.LOADING;
    private volatile String m_listStateMessage;

    public ArTableRow rows() {
        return m_rows;
    }

    public int getSize() {
        return m_rows.size();
    }

    /**
     * The most rows the table keeps; 0 or less means no limit.
     */
    public int maxRowsToShow() {
        return 0;
    }

    public ListState listState() {
        return m_listState;
    }

    /**
     * @param message what to show with the state (the failure of an ERROR), or null
     */
    public void listState(ListState state, String message) {
        m_listState = state;
        m_listStateMessage = message;
    }

    public void removeAll() {
        m_rows.clear();
    }

    public void removeItem(int index) {
        m_rows.remove(index);
        fireTableChanged();
    }

    public void addExtraListener(Runnable listener) {
        if (!m_extraListeners.contains(listener)) {
            m_extraListeners.add(listener);
        }
    }

    public void removeExtraListener(Runnable listener) {
        m_extraListeners.remove(listener);
    }

    /**
     * Rows were added, removed or reordered.
     */
    public void fireTableChanged() {
        notifyListeners();
    }

    /**
     * The rows at these indexes changed in place.
     */
    public void fireRowUpdated(int[] rows) {
        notifyListeners();
    }

    public void fireRowUpdated(int row) {
        fireRowUpdated(new int[]{row});
    }

    private void notifyListeners() {
        for (Runnable listener : m_extraListeners) {
            listener.run();
        }
    }
}
