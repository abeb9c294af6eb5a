package cylerel.shared.fyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;

/**
 * Logic of the FYI list screen: builds the list adapter over the subscription's table model and
 * expands the FYI the screen was asked to open.
 */
public class BaseFyiListLogic {
    /** Extra holding the id of the FYI to open. */
    public static final String FYI_LOG_ID = "cylerel.fyi.log_id";
    /** Parameter that a tapped FYI push notice puts into the start intent. */
    public static final String PUSH_FYI_ACTION = "pushFyiAction";

    private final IFyiListViewProvider m_provider;
    private final FyiListAdapter m_adapter;

    public BaseFyiListLogic(IFyiListViewProvider provider) {
        m_provider = provider;
        m_adapter = new FyiListAdapter(provider.activity(), provider.subscription().tableModel());
        m_adapter.expandListener(position -> {
            final Object list = m_provider.listView();
            if (list instanceof AbsListView) {
                ((AbsListView) list).smoothScrollToPosition(position);
            }
        });
    }

    public FyiListAdapter adapter() {
        return m_adapter;
    }

    public IFyiListViewProvider provider() {
        return m_provider;
    }

    /**
     * Expands the FYI the provider asks for, now or once it is in the list; with none asked for,
     * the expand-latest-unread flag of the adapter applies.
     */
    public void expandRowIfNeeded() {
        final String id = m_provider.fyiIdToExpand();
        if (id != null) {
            m_adapter.expandFyi(id);
        }
        m_adapter.applyPendingExpand();
    }

    /**
     * The id of the FYI the activity was started to open, or null.
     */
    public static String extractFyiIdToOpen(Activity activity) {
        final Intent intent = activity.getIntent();
        return intent != null ? intent.getStringExtra(FYI_LOG_ID) : null;
    }

    /**
     * True when the extras come from a tapped FYI push notice.
     */
    public static boolean isFromSystemNotification(Bundle extras) {
        return extras != null && extras.containsKey(PUSH_FYI_ACTION);
    }
}
