/*
 * Table adapter over a BookTraderTableModel, using the booktrader_row layout and BookTraderColumn.
 * It keeps the most recently registered observer, which must be a
 * BookTraderActLogic.AdapterListener, so fireRowUpdated can push partial row refreshes to it on
 * the UI thread.
 */
package cylerel.shared.activity.booktrader;

import android.database.DataSetObserver;

import cylerel.shared.R;
import cylerel.shared.ui.table.BaseTableModel;
import cylerel.shared.ui.table.BaseTableModelAdapter;

public class BookTraderAdapter extends BaseTableModelAdapter {
    public BookTraderActLogic.AdapterListener m_listener;

    public BookTraderTableModel bookTraderTableModel() {
        return (BookTraderTableModel)tableModel();
    }

    public BookTraderAdapter(IBookTraderProvider provider, BookTraderTableModel model) {
        super(provider.getActivity(), model, R.layout.booktrader_row,
                new BookTraderColumn() );
    }

    @Override
    public BaseTableModel createTableModel(BaseTableModelAdapter adapter) {
        return new BookTraderTableModel();
    }

    /**
     * Callable from any thread; the listener is read when the runnable runs, so posted updates are
     * dropped if it has been cleared by then.
     */
    public void fireRowUpdated(final int[] rows) {
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onChanged(rows);
                }
            }
        });
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Only one listener is held: a later registration replaces it, and any other observer type
        // fails this cast.
        m_listener = (BookTraderActLogic.AdapterListener) observer;
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Cleared whichever observer is passed.
        m_listener = null;
        super.unregisterDataSetObserver(observer);
    }
}
