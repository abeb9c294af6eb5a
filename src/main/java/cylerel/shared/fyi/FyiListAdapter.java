package cylerel.shared.fyi;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import feature.fyi.lib.communication.IFYICallbackResponse;
import feature.fyi.lib.model.DisclaimerMessageList;
import feature.fyi.lib.model.FYINotification;
import feature.fyi.lib.model.IFYIDisclaimerResponseProcessor;

import fyi.FYIManager;
import fyi.FyiDataRecord;

import cylerel.shared.R;
import cylerel.shared.app.BaseClient;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.BaseTableModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the FYI list: one per notice (date and type, headline, and the content while the row
 * is expanded), then a "load more" row while older notices may exist; with no notices, one row
 * with the empty status. Each notice is an FyiTableRow: tapping it expands or collapses it, and
 * expanding it marks it read once the disclaimer of its type is read (until then the expanded row
 * shows the disclaimer).
 */
public class FyiListAdapter extends BaseTableModelAdapter {
    private static final int PADDING_DP = 12;

    private final Activity m_activity;
    private final FyiListTableModel m_model;
    private final Map<String, FyiTableRow> m_tableRows = new HashMap<>();
    private final Runnable m_modelListener = this::onModelChanged;
    private List<FyiTableRow> m_rows = new ArrayList<>();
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
        updateRows();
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
        for (FyiTableRow row : m_rows) {
            row.expanded(false);
        }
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
                if (!m_rows.get(i).dataRecord().read()) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            m_idToExpand = null;
            m_expandLatestUnread = false;
            m_rows.get(position).expanded(true);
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
            updateRows();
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

    /**
     * One table row per notice, kept across changes so that a row stays expanded.
     */
    private void updateRows() {
        final List<FyiTableRow> rows = new ArrayList<>();
        for (FYINotification notification : m_model.rows()) {
            FyiTableRow row = m_tableRows.get(notification.id());
            if (row == null) {
                row = new FyiTableRow(new FyiDataRecord(notification, m_model.config(notification.type())), false);
                m_tableRows.put(notification.id(), row);
            } else {
                row.update(notification, row.expanded());
            }
            rows.add(row);
        }
        m_rows = rows;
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
        final FyiTableRow tableRow = m_rows.get(position);
        final FYINotification notification = tableRow.dataRecord().notification();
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

        final boolean expanded = tableRow.expanded();
        if (expanded && notification.content() != null) {
            final TextView content = new TextView(m_activity);
            content.setText(Html.fromHtml(notification.content(), Html.FROM_HTML_MODE_COMPACT));
            content.setPadding(0, padding / 2, 0, 0);
            row.addView(content);
        }
        if (expanded && !tableRow.dataRecord().disclaimerRead()) {
            row.addView(disclaimer(tableRow, notification));
        }
        row.setOnClickListener(v -> {
            tableRow.expanded(!tableRow.expanded());
            notifyDataSetChanged();
        });
        return row;
    }

    /**
     * The disclaimer of the notice's type, whose text the FYI manager gives, and its button: once
     * the server took the disclaimer as read, the row expands again, which marks the notice read.
     */
    private View disclaimer(FyiTableRow tableRow, FYINotification notification) {
        final LinearLayout box = new LinearLayout(m_activity);
        box.setOrientation(LinearLayout.VERTICAL);
        final TextView text = new TextView(m_activity);
        text.setPadding(0, dp(PADDING_DP) / 2, 0, 0);
        box.addView(text);
        final FYIManager fyi = BaseClient.instance().fyiManager();
        fyi.getOrRequestDisclaimer(notification.type(), new IFYIDisclaimerResponseProcessor() {
            @Override
            public void process(int reqId, DisclaimerMessageList disclaimers) {
                m_activity.runOnUiThread(() -> text.setText(FYIManager.getDisclaimerMessageTextByType(disclaimers, notification.type())));
            }

            @Override
            public void error(String errorMessage) {
                m_activity.runOnUiThread(() -> text.setText(errorMessage));
            }
        });
        final Button read = new Button(m_activity);
        read.setText(L.getString(R.string.FYI_DISCLAIMER_READ));
        read.setOnClickListener(v -> fyi.markDisclaimerRead(notification.type(), new IFYICallbackResponse() {
            @Override
            public void onOK(int reqId) {
                m_activity.runOnUiThread(() -> {
                    tableRow.expanded(false);
                    tableRow.expanded(true);
                    notifyDataSetChanged();
                });
            }

            @Override
            public void error(String errorMessage) {
                m_activity.runOnUiThread(() -> text.setText(errorMessage));
            }
        }));
        box.addView(read);
        return box;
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
