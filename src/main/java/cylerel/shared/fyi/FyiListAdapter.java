package cylerel.shared.fyi;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import feature.fyi.lib.model.FYINotification;

import fyi.FYIManager;

import cylerel.shared.R;
import cylerel.shared.app.BaseClient;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.BaseTableModelAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the FYI list: one per notice (date and type, headline, and the content while the row
 * is expanded), then a "load more" row while older notices may exist; with no notices, one row
 * with the empty status. Tapping a notice expands or collapses it; expanding marks it read.
 */
public class FyiListAdapter extends BaseTableModelAdapter {
    private static final int PADDING_DP = 12;

    private final Activity m_activity;
    private final FyiListTableModel m_model;
    private final Set<String> m_expandedIds = new HashSet<>();
    private final Runnable m_modelListener = this::onModelChanged;
    private List<FYINotification> m_rows;
    private String m_idToExpand;
    private boolean m_expandLatestUnread;
    private IExpandListener m_expandListener;

    /**
     * Told which row position was expanded on request, so that the list can scroll to it.
     */
    public interface IExpandListener {
        void onExpanded(int position);
    }

    public FyiListAdapter(Activity activity, FyiListTableModel model) {
        m_activity = activity;
        m_model = model;
        m_rows = model.rows();
        model.addListener(m_modelListener);
    }

    public FyiListTableModel model() {
        return m_model;
    }

    public void expandListener(IExpandListener listener) {
        m_expandListener = listener;
    }

    /**
     * When on, the newest unread notice is expanded once it is in the list.
     */
    public void expandLatestUnreadFyi(boolean expandLatestUnread) {
        m_expandLatestUnread = expandLatestUnread;
    }

    /**
     * The notice with this id is expanded once it is in the list.
     */
    public void expandFyi(String id) {
        m_idToExpand = id;
    }

    /**
     * Collapses every row.
     */
    public void cleanup() {
        m_expandedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Expands the requested notice, if any and if it is in the list.
     */
    public void applyPendingExpand() {
        int position = -1;
        if (m_idToExpand != null) {
            position = indexOf(m_idToExpand);
        } else if (m_expandLatestUnread) {
            for (int i = 0; i < m_rows.size(); i++) {
                if (!m_rows.get(i).read()) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            m_idToExpand = null;
            m_expandLatestUnread = false;
            expand(m_rows.get(position));
            notifyDataSetChanged();
            if (m_expandListener != null) {
                m_expandListener.onExpanded(position);
            }
        }
    }

    /**
     * Stops listening to the model.
     */
    public void destroy() {
        m_model.removeListener(m_modelListener);
    }

    private void onModelChanged() {
        m_activity.runOnUiThread(() -> {
            m_rows = m_model.rows();
            notifyDataSetChanged();
            applyPendingExpand();
        });
    }

    private int indexOf(String id) {
        for (int i = 0; i < m_rows.size(); i++) {
            if (m_rows.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void expand(FYINotification notification) {
        m_expandedIds.add(notification.id());
        if (!notification.read()) {
            final FYIManager fyiManager = BaseClient.instance().fyiManager();
            if (fyiManager != null) {
                fyiManager.markNotificationRead(notification.id());
            }
        }
    }

    public int getCount() {
        if (m_rows.isEmpty()) {
            return 1;
        }
        return m_rows.size() + (m_model.hasMore() ? 1 : 0);
    }

    public Object getItem(int position) {
        return position < m_rows.size() ? m_rows.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (m_rows.isEmpty()) {
            return textRow(L.getString(m_model.emptyStatus() == FyiListTableModel.EmptyStatus.LOADING
                    ? R.string.LOADING : R.string.NO_NOTIFICATIONS), null);
        }
        if (position >= m_rows.size()) {
            return textRow(L.getString(R.string.LOAD_MORE), v -> m_model.loadMore());
        }
        final FYINotification notification = m_rows.get(position);
        final LinearLayout row = new LinearLayout(m_activity);
        row.setOrientation(LinearLayout.VERTICAL);
        final int padding = dp(PADDING_DP);
        row.setPadding(padding, padding, padding, padding);

        final TextView header = new TextView(m_activity);
        final String date = notification.date() != null
                ? DateFormat.getMediumDateFormat(m_activity).format(notification.date()) + " "
                  + DateFormat.getTimeFormat(m_activity).format(notification.date())
                : "";
        header.setText(notification.type() != null ? date + "  " + notification.type().name() : date);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        row.addView(header);

        final TextView headline = new TextView(m_activity);
        headline.setText(notification.headline());
        headline.setTypeface(null, notification.read() ? Typeface.NORMAL : Typeface.BOLD);
        headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(headline);

        final boolean expanded = m_expandedIds.contains(notification.id());
        if (expanded && notification.content() != null) {
            final TextView content = new TextView(m_activity);
            content.setText(Html.fromHtml(notification.content(), Html.FROM_HTML_MODE_COMPACT));
            content.setPadding(0, padding / 2, 0, 0);
            row.addView(content);
        }
        row.setOnClickListener(v -> {
            if (m_expandedIds.contains(notification.id())) {
                m_expandedIds.remove(notification.id());
            } else {
                expand(notification);
            }
            notifyDataSetChanged();
        });
        return row;
    }

    private TextView textRow(String text, View.OnClickListener onClick) {
        final TextView view = new TextView(m_activity);
        final int padding = dp(PADDING_DP);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setOnClickListener(onClick);
        return view;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m_activity.getResources().getDisplayMetrics());
    }
}
