/*
 * Builds the trade page's counter rows and keeps their counts current. The constructor builds the
 * rows with no counts. createList wraps the adapter in a RecyclerView that registers with
 * TradeLaunchpadDataManager only while it is attached. Counter values and failures both come back
 * through setColumns on the UI thread, which rebuilds every row and refreshes the whole list. Row
 * views are made in code rather than inflated, and taps reach the listener, whose static helpers
 * map a counter type to its page and open it.
 */
package cylerel.activity.tradelaunchpad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cylerel.activity.liveorders.ITradeLaunchpadProcessor;
import cylerel.app.R;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.orderstrades.OrdersTradesIntentBuilder;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.List;

import portfolio.IRecentQuoteCountersProcessor;
import portfolio.RecentQuoteCountersCommand;
import portfolio.TradeLaunchpadDataManager;

/**
 * The trade page's counter list: a row per counter whose Orders &amp; Trades page the user has
 * (TradePageCounterType in its order), with inline separators between them. The Orders row shows
 * the open orders that TradeLaunchpadDataManager counts, which it hands to this adapter while
 * the list is shown. A tapped row goes to the TradePageCounterColumnAdapterListener.
 */
public class TradePageCounterColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IRecentQuoteCountersProcessor {

    private final TradePageCounterColumnAdapterListener m_listener;
    /**
     * Rows in display order; setColumns clears and rebuilds the list in full each time, so
     * positions always match what notifyDataSetChanged reports.
     */
    private final List<TradePageCounterColumn> m_columns = new ArrayList<>();

    public TradePageCounterColumnAdapter(TradePageCounterColumnAdapterListener listener) {
        m_listener = listener;
        // Builds the rows with titles but no counts, so the list shows them before the first
        // counter values arrive.
        setColumns(null);
    }

    /** The list view showing this adapter's rows, which listens to the counters while it is attached. */
    public RecyclerView createList(Context context) {
        final RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(this);
        // Listening follows attachment, so a detached list stops getting counters and the adapter
        // is removed from the data manager's listeners.
        list.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                TradeLaunchpadDataManager.instance().addListener(TradePageCounterColumnAdapter.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                TradeLaunchpadDataManager.instance().removeListener(TradePageCounterColumnAdapter.this);
            }
        });
        return list;
    }

    /** The Orders &amp; Trades page a counter opens; null for one that has none. */
    public static OrdersTradesPageType pageType(TradePageCounterType type) {
        switch (type) {
            case ORDERS:
                return OrdersTradesPageType.ORDERS;
            case TRADES:
                return OrdersTradesPageType.TRADES;
            case RECURRING:
                return OrdersTradesPageType.RECURRING;
            default:
                // Counter types with no Orders & Trades page map to null, and setColumns skips
                // them.
                return null;
        }
    }

    /**
     * Shows the counter's page: in place when the activity is Orders &amp; Trades, which processes
     * the click, else in the Orders &amp; Trades screen opened on that page.
     */
    public static void openOrdersTrades(Activity activity, TradePageCounterType type) {
        final OrdersTradesPageType page = pageType(type);
        // The activity handles the page itself only if it is an ITradeLaunchpadProcessor that
        // returns true; a non-processor, or a false return, starts a new Orders & Trades screen on
        // the page.
        if (!(activity instanceof ITradeLaunchpadProcessor && ((ITradeLaunchpadProcessor) activity).processTradeLaunchpadClick(page))) {
            activity.startActivity(new OrdersTradesIntentBuilder(page).build(activity));
        }
    }

    private void setColumns(RecentQuoteCountersCommand.CounterValuesHolder counters) {
        m_columns.clear();
        for (TradePageCounterType type : TradePageCounterType.values()) {
            final OrdersTradesPageType page = pageType(type);
            if (page != null && page.enabled()) {
                // A separator goes before every counter except the first, so three enabled pages
                // give five rows: counter, separator, counter, separator, counter. Its first
                // argument is the index it is about to take.
                if (!m_columns.isEmpty()) {
                    m_columns.add(new Separator(m_columns.size(), true));
                }
                // Only the Orders row gets a count. Every other row, and every row while counters
                // is null (at start or after a failure), shows none.
                final String count = type == TradePageCounterType.ORDERS && counters != null ? counters.orders() : null;
                m_columns.add(new TradePageCounter(type, page.title(), count));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onCounterValues(RecentQuoteCountersCommand.CounterValuesHolder holder) {
        // Posting to the UI thread keeps changes to m_columns on the thread that reads them while
        // binding.
        BaseTwsPlatform.invokeInUIThread(() -> setColumns(holder));
    }

    @Override
    public void fail(String errorString) {
        // A failure drops the counts but keeps the rows.
        BaseTwsPlatform.invokeInUIThread(() -> setColumns(null));
    }

    @Override
    public int getItemViewType(int position) {
        return m_columns.get(position).getListItemType();
    }

    @Override
    public int getItemCount() {
        return m_columns.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final View view;
        // The separator view type becomes a one-pixel, full-width line; every other type becomes a
        // counter row.
        if (viewType == TradePageCounterColumn.Type.Separator.getId()) {
            view = new View(context);
            view.setBackgroundColor(context.getColor(R.color.horizontal_divider_line_color));
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            final LinearLayout row = new LinearLayout(context);
            final int padding = BaseUIUtil.convertDpToPx(16);
            row.setPadding(padding, padding, padding, padding);
            // Zero width with weight 1 lets the title fill the leftover space, which pushes the
            // count to the row's end.
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view = row;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TradePageCounterColumn column = m_columns.get(position);
        // Separator rows need no binding.
        if (column instanceof TradePageCounter) {
            final TradePageCounter counter = (TradePageCounter) column;
            final LinearLayout row = (LinearLayout) holder.itemView;
            ((TextView) row.getChildAt(0)).setText(counter.title);
            ((TextView) row.getChildAt(1)).setText(counter.count);
            // The listener is set again on every bind, so a recycled view always reports the
            // counter it now shows.
            row.setOnClickListener(v -> m_listener.onTradePageCounterClicked(counter.type));
        }
    }
}
