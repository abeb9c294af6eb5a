package cylerel.ui.table;

import android.view.View;
import android.widget.ListView;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.ui.table.BaseTableModelAdapter;

/**
 * A fragment showing a table in a list view (listId()) through its adapter(). The subscription
 * binds the table when the fragment comes up and unbinds it when it goes.
 *
 * @param <T> type of the subscription
 */
public abstract class TableListFragment<T extends BaseSubscription> extends BaseFragment<T> {

    private ListView m_list;

    public abstract BaseTableModelAdapter adapter();

    /**
     * Id of the list view in the fragment's layout.
     */
    public abstract int listId();

    /**
     * The list view of the current view, or null before the view exists.
     */
    public ListView getList() {
        if (m_list == null) {
            final View root = getView();
            m_list = root != null ? (ListView) root.findViewById(listId()) : null;
        }
        return m_list;
    }

    /**
     * Shows the adapter's table in the list and starts its model updates.
     */
    public void bindTable() {
        final BaseTableModelAdapter adapter = adapter();
        final ListView list = getList();
        if (list != null && list.getAdapter() != adapter) {
            list.setAdapter(adapter);
        }
        if (adapter != null) {
            adapter.bindModel();
        }
    }

    public void unbindTable() {
        final BaseTableModelAdapter adapter = adapter();
        if (adapter != null) {
            adapter.unbindModel();
        }
    }

    @Override
    public void onDestroyViewGuarded() {
        m_list = null;
        super.onDestroyViewGuarded();
    }
}
