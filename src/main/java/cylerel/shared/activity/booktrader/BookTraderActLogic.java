/*
 * Drives the book trader screen. The constructor finds views in the content view, wires a table
 * adapter over the subscription's model, measures an off-screen template row for the row height
 * and applies the saved font size. AdapterListener rebuilds or refreshes the table's child rows
 * whenever the adapter reports changes. Each bid or ask cell carries its row position as a tag, so
 * a click can cancel that row's orders or launch order entry or modify screens. The subscription's
 * last-movement time is shared by the touch listener, the focus listener and recenterTable, so any
 * user interaction postpones automatic recentering for five seconds. bindTable must run before
 * updates or recentering take effect, since both return early while the adapter is unbound.
 */
package cylerel.shared.activity.booktrader;

import amc.datamodel.booktrader.BookTraderBaseRow;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.orderstrades.OrdersTradesIntentBuilder;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.persistent.Config;
import cylerel.shared.ui.table.FixedColumnTextView;
import cylerel.shared.util.BaseUIUtil;

import orders.OrderRulesDataParcelable;
import orders.OrderRulesResponse;

import utils.NumberUtils;
import utils.S;

public class BookTraderActLogic {

    /**
     * Tag key under which each bid and ask cell stores its row position, read back by the click
     * listener.
     */
    public static final int INDEX_TAG_KEY = R.integer.book_trader_index_key;
    public BookTraderTable m_table;
    public ScrollView m_scrollView;
    /**
     * Height measured from m_fakeRow; every row gets it as minimum height, and recenterTable uses
     * it as the unit for its margins.
     */
    public int m_rowHeight;
    public BookTraderAdapter m_adapter;
    public View m_contentView;
    public final IBookTraderProvider m_provider;
    /**
     * Template row that is never added to the table; it only serves to measure m_rowHeight at the
     * current font size.
     */
    public View m_fakeRow;
    /**
     * Font sizes from the booktrader_fonts array; m_fontSizeIndex selects one, and the zoom
     * seekbar's progress maps to it one to one.
     */
    public float[] m_sizes;
    public AdapterListener m_adapterListener;
    public IBookTraderSubscription m_subscription;
    /**
     * Replaced in the constructor by initialFontSize before any row is set up.
     */
    public int m_fontSizeIndex = 1;
    public final View.OnFocusChangeListener m_bidAskFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focusing any bid or ask cell counts as user movement, so allowAutoScroll refuses
            // recentering for the next five seconds.
            if (hasFocus) {
                m_subscription.lastMovement(System.currentTimeMillis());
            }
        }
    };
    /** click on a bid or ask cell: cancels the row's orders or opens order entry / modify */
    public final View.OnClickListener m_listItemClick = new View.OnClickListener() {
        // if the buy or sell link is clicked
        public void onClick(View v) {
            // With no model there is nothing to act on, so the click is ignored.
            BookTraderTableModel model = m_adapter.bookTraderTableModel();
            if (model == null) {
                return;
            }

            // Any cell other than the bid cell is treated as the ask cell, since only these two
            // ids get this listener.
            char orderSide = v.getId() == R.id.text_bid ? 'B' : 'S';
            BookTraderLogic logic = model.logic();
            // Position tag set by setupBidAskCell when the row was added to the table.
            int index = (Integer) v.getTag(INDEX_TAG_KEY);
            if (logic.isRowValid(index)) {
                if (logic.rowHasOrders(orderSide, index)) {
                    logic.cancelOrdersInRow(orderSide, index);
                } else {
                    // -1 means there is no parent order on this side, so a new order is entered;
                    // any other value opens modification of that parent order.
                    int parent = logic.getParentOrderRowIndex(orderSide);
                    OrderRulesResponse rules = logic.orderRules();
                    // Without order rules, or without a price for the row, the click does nothing.
                    if (rules != null) {
                        String price = logic.getRowPrice(index);
                        if (BaseUtils.isNotNull(price)) {
                            String conid = logic.conidExch();
                            boolean isModify = parent != -1;

                            Class<?> cls = isModify ? SharedFactory.getClassProvider().getBookTraderModifyOrderActivity()
                                    : SharedFactory.getClassProvider().getBookTraderOrderEntryActivity();

                            Bundle e = new Bundle();
                            if (isModify) {
                                // Modify passes the parent order id, the clicked row's price as
                                // the new price and the parent row's price as the base price.
                                e.putLong("cylerel.act.order.orderId", logic.getParentOrderId(orderSide, parent));
                                e.putString("cylerel.activity.booktrader.newPrice", price);
                                e.putString("cylerel.activity.booktrader.basePrice", logic.getRowPrice(parent));
                            } else {
                                // Entry forwards the contract data the book trader was launched
                                // with, when present, plus the tool id and the clicked price as
                                // the base price.
                                Intent intent = getIntent();
                                ContractSelectedParcelable contractData = null;
                                if (intent != null) {
                                    contractData = (ContractSelectedParcelable) intent.getParcelableExtra("cylerel.contractdetails.data");
                                }
                                if (contractData != null) {
                                    e.putParcelable("cylerel.contractdetails.data", contractData);
                                    e.putString("cylerel.activity.secType", contractData.getSecType());
                                } else {
                                    S.err("BookTraderActLogic.m_listItemClick.onClick CONTRACT_DETAILS_EXTRAS was not found in intent");
                                }
                                e.putString("cylerel.activity.booktrader.toolId", logic.toolId());
                                e.putString("cylerel.activity.booktrader.basePrice", price);

                                e.putString("cylerel.activity.orderstrades.destination.tab", OrdersTradesPageType.ORDERS.codeName());
                                e.putBoolean("open_in_root", false);
                            }

                            // Side, contract id and order rules are sent for both entry and
                            // modify.
                            e.putChar("cylerel.act.contractdetails.orderSide", orderSide);
                            e.putString("cylerel.activity.conidExchange", conid);
                            e.putParcelable("cylerel.act.order.orderRules", new OrderRulesDataParcelable(rules.message(), rules.timeStamp()));

                            // Launched through the provider's read-write start, not through the
                            // activity directly.
                            startActivity(createIntent(m_provider.getActivity(), cls, e));
                        }
                    }
                }
            }
        }

    };
    public AdapterListener createAdapterListener() {
        return new AdapterListener();
    }

    /**
     * Create intent with extras
     *
     * @param context   context
     * @param cls       class for activity
     * @param extras    extras to use
     * @return  intent with extras
     */
    public Intent createIntent(Activity context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * The order of steps matters: m_contentView must be set before findViewById, m_subscription
     * before the adapter reads its model, and m_sizes and m_fontSizeIndex before setupRow and
     * setupZoomSeekbar index into them.
     */
    public BookTraderActLogic(IBookTraderProvider provider, View contentView, LayoutInflater layoutInflater, IBookTraderSubscription subscription) {
        m_provider = provider;
        m_contentView = contentView;

        m_subscription = subscription;

        m_scrollView = (ScrollView) findViewById(R.id.row_container_scroll);
        m_table = (BookTraderTable) findViewById(R.id.row_container);

        m_scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger down sets last movement to Long.MAX_VALUE, so the elapsed time in
                // allowAutoScroll stays negative until release or cancel. Either restarts the 5
                // second wait.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // immediately suspend automatic scrolling
                        m_subscription.lastMovement(Long.MAX_VALUE);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // wait at least 5 sec from last user interaction
                        m_subscription.lastMovement(System.currentTimeMillis());
                    }
                }
                // Returning false leaves the event to the scroll view, so normal scrolling still
                // works.
                return false;
            }
        });
        // The listener is registered with the adapter, which keeps it for partial row updates sent
        // through fireRowUpdated.
        m_adapterListener = createAdapterListener();


        m_adapter = new BookTraderAdapter(provider, m_subscription.model());
        m_adapter.registerDataSetObserver(m_adapterListener);

        TextView symbolText = (TextView) findViewById(R.id.SYMBOL);
        if (symbolText != null) {
            String symbol = BaseUIUtil.forceLTRTextDirection(BaseUIUtil.getSymbolString(getIntent()));
            symbolText.setText(symbol);
            BaseUIUtil.accessabilityDescription(symbolText, symbolText.getText().toString(), "SYMBOL");
        }
        TextView additionalText = (TextView) findViewById(R.id.ADD_INFO);
        String pos_holder = getIntent().getStringExtra("cylerel.activity.ext_pos_holder");
        // The exchange is shown only when the intent has no position holder extra;
        // updateExtPosHolder gets the holder value either way.
        if (additionalText != null && BaseUtils.isNull(pos_holder)) {
            additionalText.setText(getIntent().getStringExtra("cylerel.activity.exchange"));
            BaseUIUtil.accessabilityDescription(additionalText, additionalText.getText().toString(), "EXCHANGE");
        }
        BaseUIUtil.updateExtPosHolder((TextView) findViewById(R.id.ext_pos_holder), pos_holder);

        m_sizes = L.obtainDimensionsFromTypedArray(R.array.booktrader_fonts);
        m_fontSizeIndex = initialFontSize();

        // Inflated without a parent; setupRow with calculateHeight true fills m_rowHeight before
        // any real row exists.
        m_fakeRow = layoutInflater.inflate(R.layout.booktrader_row, null);
        setupRow(m_fakeRow, null, true);

        setupZoomSeekbar();
    }

    public int initialFontSize() {
        // The saved index is clamped to the array's range: with four sizes, a stored 7 becomes 3
        // and -1 becomes 0.
        return NumberUtils.limit(Config.INSTANCE.bookTraderFont(), 0,
                L.obtainDimensionsFromTypedArray(R.array.booktrader_fonts).length - 1);
    }

    public void updateFontSizeForRows() {
        // The template row is re-measured first, so the new m_rowHeight is in place before the
        // loop applies it as minimum height to each child.
        setupRow(m_fakeRow, null, true);
        Config.INSTANCE.bookTraderFont(m_fontSizeIndex);
        for (int i = 0; i < m_table.getChildCount(); i++) {
            // A null index keeps each child's existing position tag.
            setupRow(m_table.getChildAt(i), null, false);
        }
        m_table.invalidate();
    }

    public Intent getIntent() {
        return m_provider.getIntent();
    }

    public void startActivity(Intent intent) {
        m_provider.startActivityRWMode(intent);
    }

    public View findViewById(int id) {
        return m_contentView.findViewById(id);
    }


    public final void setupZoomSeekbar() {
        SeekBar seekBar = (SeekBar) findViewById(R.id.size_seekbar);
        // Max is the last size index, so progress equals m_fontSizeIndex; the progress is set
        // before the listener is attached, so the initial value does not trigger a resize or a
        // config write.
        seekBar.setMax(m_sizes.length - 1);
        seekBar.setProgress(m_fontSizeIndex);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on programmatic changes too; each change saves the index to config and
                // resizes all rows.
                m_fontSizeIndex = progress;
                updateFontSizeForRows();
            }
        });

        BaseUIUtil.increaseClickableArea(seekBar, findViewById(R.id.touch_expander_top), findViewById(R.id.touch_expander_bottom));
    }

    public View.OnClickListener listItemClick() {
        return m_listItemClick;
    }


    public void setupRow(View inflatedRow, Integer index, boolean calculateHeight) {
        // Both cells and the price column get the same size; textSize and setTextSize are both
        // called on each FixedColumnTextView.
        setupBidAskCell(inflatedRow, index, R.id.text_ask);
        setupBidAskCell(inflatedRow, index, R.id.text_bid);

        FixedColumnTextView price = (FixedColumnTextView) inflatedRow.findViewById(R.id.text_price);
        price.textSize(m_sizes[m_fontSizeIndex]);
        price.setTextSize(m_sizes[m_fontSizeIndex]);

        if (calculateHeight) {
            // Both dimensions are measured with an AT_MOST limit of one pixel, and the resulting
            // measured height becomes m_rowHeight.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(1,
                    View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(1,
                    View.MeasureSpec.AT_MOST);
            inflatedRow.measure(widthMeasureSpec, heightMeasureSpec);
            m_rowHeight = inflatedRow.getMeasuredHeight();
        }

        // Applied on every call, so rows set up without measuring take the last measured height.
        inflatedRow.setMinimumHeight(m_rowHeight);
    }

    public final void setupBidAskCell(View inflatedRow, Integer index, int id) {
        FixedColumnTextView bid = (FixedColumnTextView) inflatedRow.findViewById(id);
        bid.setOnClickListener(listItemClick());
        // A null index (template row, font changes) leaves any tag already on the cell.
        if (index != null) {
            bid.setTag(INDEX_TAG_KEY, index);
        }

        bid.textSize(m_sizes[m_fontSizeIndex]);
        bid.setTextSize(m_sizes[m_fontSizeIndex]);

        bid.setOnFocusChangeListener(m_bidAskFocusChangeListener);
    }

    /**
     * Keeps the table's child views in step with the adapter's rows; the adapter also calls
     * onChanged(int[]) for rows updated individually.
     */
    public class AdapterListener extends DataSetObserver {
        @Override
        public void onChanged() {
            // Ignored while the model is unbound.
            if (!m_adapter.bound())
                return;

            // The table is flagged as updating for the whole pass, and the flag is cleared in
            // finally so an exception cannot leave it set.
            m_table.inUpdate(true);
            try {
                int count = m_adapter.getCount();
                int ccount = m_table.getChildCount();
                // Surplus children are removed from the end: with 5 children and 3 rows, children
                // 4 then 3 go, and rows 0 to 2 are rebound into the remaining views.
                for (int i = ccount - 1; i >= count; i--) {
                    m_table.removeViewAt(i);
                }
                for (int i = 0; i < count; i++) {
                    // Existing children are passed as convert views, so the adapter refills them
                    // in place.
                    m_adapter.getView(i, m_table.getChildAt(i),
                            m_table);
                }
                // add rows which are missing in the table
                for (int i = ccount; i < count; i++) {
                    View inflatedRow = m_adapter.getView(i, null, m_table);

                    // New rows get their position as a tag, plus font size and minimum height,
                    // before being appended at position i.
                    Integer index = new Integer(i);
                    setupRow(inflatedRow, index, false);

                    m_table.addView(inflatedRow);
                }
            } finally {
                m_table.inUpdate(false);
            }
            m_table.invalidate();
        }

        /**
         * Refreshes only the listed positions; each position must already have a child view, as no
         * rows are added or removed here.
         */
        public void onChanged(int[] rows) {
            if (!m_adapter.bound())
                return;

            m_table.inUpdate(true);
            try {
                for (int i=0; i < rows.length; i++) {
                    m_adapter.getView(rows[i],
                            m_table.getChildAt(rows[i]),
                            m_table);
                }
            } finally {
                m_table.inUpdate(false);
            }
            m_table.invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled as a full rebuild.
            onChanged();
        }
    }

    public void bindTable() {
        m_adapter.bindModel();
    }

    public void unbindTable() {
        m_adapter.unbindModel();
    }

    /**
     * Scrolls so the given row sits near the middle of the viewport. It does nothing when the
     * adapter is unbound, the index is out of range, the row is focused, or the last user movement
     * was within five seconds.
     */
    public void recenterTable(int index) {
        if (m_adapter.bound() == false)
            return;
        if (index >= m_adapter.getCount())
            return;
        BookTraderBaseRow r = (BookTraderBaseRow)m_adapter.getRowsForDisplay().get(index);
        if (r.focused()) {
            // focused row should not disappear
            return;
        }
        if (allowAutoScroll() == false) {
            return;
        }

        // Rebuilds the children first, so a child exists at index before its top is read.
        m_adapterListener.onChanged();
        int scroll_y = m_scrollView.getScrollY(); // in map coords
        int viewport_height = m_scrollView.getHeight(); // in map coords
        int map_height = viewport_height + scroll_y; // in map coords
        View v = m_table.getChildAt(index);
        int row_y = v.getTop(); // in map coords

        // Rows already inside the band from two rows below the top of the viewport to three rows
        // above its bottom stay put: with scroll 100, viewport 500 and row height 40, row tops
        // from 180 to 480 cause no scroll.
        if (row_y >= scroll_y + 2 * m_rowHeight && row_y <= map_height - 3
                * m_rowHeight) {
            return;
        }

        // The target puts the row in the middle of the viewport: with the numbers above and a row
        // top of 700, 700 - 230 = 470, which is then clamped to between 0 and the table height
        // minus the viewport.
        int desired_scroll_y = row_y - (viewport_height - m_rowHeight) / 2; // in map coords
        // The row top is clamped to the range from one row above the scroll position to the
        // viewport bottom; when the row lies outside it, the view jumps to that clamped value
        // before smooth scrolling, e.g. to 600 for a top of 700.
        int javascipt_scroll_y = NumberUtils.limit(row_y, scroll_y - m_rowHeight,
                map_height);
        if (row_y != javascipt_scroll_y) {
            m_scrollView.scrollTo(0, javascipt_scroll_y);
        }
        m_scrollView.smoothScrollTo(0, NumberUtils.limit(desired_scroll_y, 0, m_table
                .getHeight() - viewport_height));
    }

    public final boolean allowAutoScroll() {
        // Zero means no movement has been recorded yet, which allows scrolling.
        return m_subscription.lastMovement() == 0
                || System.currentTimeMillis() - m_subscription.lastMovement() > 5000;
    }

    public void openLiveOrders() {
        // Started with the activity's own startActivity rather than the provider's read-write
        // start; the contract id comes from the adapter's table model.
        Activity activity = m_provider.getActivity();
        OrdersTradesIntentBuilder intentBuilder = new OrdersTradesIntentBuilder(OrdersTradesPageType.ORDERS)
                .contractDetails((ContractSelectedParcelable) getIntent().getParcelableExtra("cylerel.contractdetails.data"))
                .symbol(getIntent().getStringExtra("cylerel.activity.symbol"))
                .conIdEx(m_adapter.bookTraderTableModel().logic().conidExch())
                .openInRoot(false)
                .transparent(true);

        activity.startActivity(intentBuilder.build(activity));
    }

}
