/*
 * Each update rebuilds the ribbon's row from scratch. Attaching registers two sources: the
 * ManageItemsActivity.CHANGED broadcast, for the stored items, and PortfolioTotalsManager, for the
 * totals. It then draws once, so the titles appear before any totals arrive. Totals come through
 * onPartition, which keeps the adapter and posts a rebuild. Detaching removes both registrations.
 * update takes the stored visible ids under KEY, or every id of metrics() in its order. For each
 * id it adds a vertical column with the title over the value.
 */
package cylerel.activity.portfolio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.ui.manageitems.ManageableItemConfig;
import cylerel.shared.util.BaseUIUtil;
import cylerel.ui.manageitems.ManageItemsActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import portfolio.Partition;
import portfolio.PartitionAllocationDataAdapter;

/**
 * The portfolio ribbon: the selected account's totals (PortfolioTotalsManager) as metrics in a
 * row, those that the user shows in the user's order, which are the items stored under KEY
 * (Manage Metrics, ManageItemsActivity), all metrics until the user arranged them. It follows the
 * totals while attached, and the stored items each time ManageItemsActivity saves them.
 */
public class PortfolioRibbon extends HorizontalScrollView implements PortfolioTotalsManager.PortfolioTotalsListener {

    /** The key the ribbon's metrics are stored under. */
    public static final String KEY = "PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY";

    /**
     * The only direct child, since a HorizontalScrollView holds a single child; update swaps its
     * children, never the row itself.
     */
    private final LinearLayout m_row;
    /**
     * Null until the first partition arrives; until then update shows titles with empty values.
     */
    private PartitionAllocationDataAdapter m_totals;
    private final BroadcastReceiver m_itemsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ManageItemsActivity broadcasts CHANGED for every list it edits, so the ITEMS_KEY
            // extra is checked to rebuild only when this ribbon's items were saved.
            if (KEY.equals(intent.getStringExtra(ManageItemsActivity.ITEMS_KEY))) {
                update();
            }
        }
    };

    /**
     * Used when the view is inflated from a layout; the row is added here so update always has a
     * parent to fill.
     */
    public PortfolioRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_row = new LinearLayout(context);
        addView(m_row);
    }

    /** The metrics by their total's id (PartitionAllocationDataAdapter), with their titles. */
    public static Map<String, String> metrics() {
        // A LinkedHashMap keeps insertion order, which is the ribbon's order until the user
        // arranges the metrics.
        final Map<String, String> metrics = new LinkedHashMap<>();
        metrics.put(PartitionAllocationDataAdapter.NET_LIQ, L.getString(R.string.NET_LIQ_VALUE));
        metrics.put(PartitionAllocationDataAdapter.BUYING_POWER, L.getString(R.string.BUYING_POWER));
        metrics.put(PartitionAllocationDataAdapter.CASH, L.getString(R.string.TOTAL_CASH));
        metrics.put(PartitionAllocationDataAdapter.DAILY_PNL, L.getString(R.string.DAILY_P_L));
        metrics.put(PartitionAllocationDataAdapter.FUNDS_ON_HOLD, L.getString(R.string.FUNDS_ON_HOLD));
        return metrics;
    }

    /**
     * Maps a metric id to its unformatted total; the default branch serves FUNDS_ON_HOLD and any
     * other id.
     */
    private static String value(PartitionAllocationDataAdapter totals, String id) {
        switch (id) {
            case PartitionAllocationDataAdapter.NET_LIQ:
                return totals.unformattedNetLiq();
            case PartitionAllocationDataAdapter.BUYING_POWER:
                return totals.unformattedBuyingPower();
            case PartitionAllocationDataAdapter.CASH:
                return totals.unformattedCash();
            case PartitionAllocationDataAdapter.DAILY_PNL:
                return totals.unformattedDailyPnl();
            default:
                return totals.fundsOnHold();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver and the totals listener are registered before the first update, so a change
        // made while the view was detached is picked up by that update.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(m_itemsChanged, new IntentFilter(ManageItemsActivity.CHANGED));
        PortfolioTotalsManager.INSTANCE.addListener(this, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS);
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes both registrations from onAttachedToWindow, so neither the manager nor the
        // broadcast manager keeps calling a detached view.
        PortfolioTotalsManager.INSTANCE.removeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(m_itemsChanged);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPartition(Partition partition) {
        // The adapter is stored at once, but the rebuild is posted, so it runs from the view's
        // message queue after this call returns.
        m_totals = partition.partitionAllocation();
        post(this::update);
    }

    /**
     * Visibility of the totals is not shown separately; the values come only from the partition.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /** Shows the stored metrics with the last totals. */
    private void update() {
        final Map<String, String> metrics = metrics();
        final IUserPersistentStorage storage = UserPersistentStorage.instance();
        final ManageableItemConfig config = storage != null ? storage.manageableItemsForKey(KEY) : null;
        // Without storage or a stored config every metric is shown; with stored visible ids [CASH,
        // NET_LIQ] the row gets two columns, total cash first, then net liquidation.
        final List<String> shown = config != null ? config.getVisibleItemIdList() : new ArrayList<>(metrics.keySet());
        final int padding = BaseUIUtil.convertDpToPx(8);
        // All columns are dropped and rebuilt, so hidden or reordered metrics never linger.
        m_row.removeAllViews();
        for (String id : shown) {
            final LinearLayout metric = new LinearLayout(getContext());
            metric.setOrientation(LinearLayout.VERTICAL);
            metric.setPadding(padding, padding, padding, padding);
            final TextView title = new TextView(getContext());
            // An id missing from metrics() gets no title text.
            title.setText(metrics.get(id));
            metric.addView(title);
            final TextView value = new TextView(getContext());
            // Before any totals arrive each column shows only its title.
            value.setText(m_totals != null ? value(m_totals, id) : null);
            metric.addView(value);
            m_row.addView(metric);
        }
    }
}
