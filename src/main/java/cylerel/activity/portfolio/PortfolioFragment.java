/*
 * Builds the positions table by hand inside a LinearLayout, from the PortfolioSubscription's table
 * model and columns. onPortfolio clears the table and rebuilds it as a header row, then one row
 * per position. Each expanded row is followed by its market data details, its live order rows and
 * a contract details button. Alongside the views it keeps two sets of subscriptions: a record
 * listener per expanded row and a live orders model per expanded contract, keyed by conidex. Each
 * rebuild drops the ones whose rows are no longer expanded, and pausing drops them all.
 */
package cylerel.activity.portfolio;

import amc.datamodel.portfolio.CommonPortfolioRow;
import amc.table.BaseTableRow;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import contract.ConidEx;

import control.IRecordListener;
import control.Record;

import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.CtExpanderDataProvider;
import cylerel.shared.ui.table.ExpandContractDetailsViewHolder;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

/**
 * The positions page of the portfolio: a header with the columns' titles and a row per position
 * (instrument, then one cell per column). A tap expands a row that may expand; the expanded row
 * opens the contract's details.
 */
public class PortfolioFragment extends BasePortfolioFragment {
    /** Width of a cell per unit of column weight, and of the instrument cell, in dp. */
    private static final int DP_PER_WEIGHT = 4;
    private static final int INSTRUMENT_WIDTH_DP = 96;

    /** Market data of an expanded row's details. */
    private static final FlagsHolder EXPANDER_FLAGS = new FlagsHolder(MktDataField.COMPANY_NAME, MktDataField.SEC_TYPE,
            MktDataField.HIGH, MktDataField.LOW, MktDataField.HIGH_52_WEEK, MktDataField.LOW_52_WEEK, MktDataField.PRIOR_CLOSE);

    /**
     * Set in onCreateViewGuarded; while it is null, onPortfolio returns without doing anything.
     */
    private LinearLayout m_table;
    /**
     * One listener per Record, so rebuilding the same expanded row replaces its listener instead
     * of adding a second one.
     */
    private final Map<Record, IRecordListener> m_expanderListeners = new HashMap<>();
    private final PortfolioOrderColumn m_orderColumn = new PortfolioOrderColumn();
    /**
     * Keyed by conidex; an entry stays subscribed for as long as that contract's row is expanded,
     * and unsubscribeOrders removes it.
     */
    private final Map<String, ContractLiveOrdersTableModel> m_orderModels = new HashMap<>();

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return new PortfolioSubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.portfolio_positions, container, false);
        m_table = view.findViewById(R.id.positions_table);
        return view;
    }

    @Override
    public void onResumeGuarded() {
        // Resuming rebuilds the table, which subscribes again for the expanded rows whose
        // subscriptions the pause dropped.
        showConfigMenuIcon();
        onPortfolio();
    }

    @Override
    public void onPauseGuarded() {
        // Passing null drops every order model, not just the models of collapsed rows.
        unsubscribeExpanders();
        unsubscribeOrders(null);
    }

    /**
     * The live orders of the expanded row's contract, one row each (PortfolioOrderColumn); the
     * contract's orders stay subscribed while the row is expanded.
     */
    private void addOrderRows(PortfolioRow row) {
        final String conidex = row.position().conidex();
        ContractLiveOrdersTableModel model = m_orderModels.get(conidex);
        // The model is created and subscribed only on the contract's first expansion; later
        // rebuilds reuse it, so the orders are not subscribed twice.
        if (model == null) {
            model = new ContractLiveOrdersTableModel(new ConidEx(conidex), Arrays.asList(m_orderColumn.getMktDataField()));
            // Each orders update posts a full onPortfolio rebuild to the table's message queue
            // rather than rebuilding inside the listener.
            model.addExtraListener(() -> m_table.post(this::onPortfolio));
            m_orderModels.put(conidex, model);
            model.subscribeData();
        }
        // Loops over a copy of the rows, so the model changing its row list during inflation does
        // not disturb the loop.
        for (BaseTableRow orderRow : new ArrayList<>(model.rows())) {
            final View view = getLayoutInflater().inflate(R.layout.portfolio_order_row, m_table, false);
            m_orderColumn.createViewHolder(view).update(orderRow);
            m_table.addView(view);
        }
    }

    /** Drops the order subscriptions of rows no longer expanded (all of them for null). */
    private void unsubscribeOrders(Set<String> expanded) {
        // An explicit iterator lets entries be removed while looping. For example, with expanded
        // {A} and models {A, B}, B is unsubscribed and removed and A is kept.
        for (Iterator<Map.Entry<String, ContractLiveOrdersTableModel>> it = m_orderModels.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<String, ContractLiveOrdersTableModel> entry = it.next();
            if (expanded == null || !expanded.contains(entry.getKey())) {
                entry.getValue().unsubscribeData();
                it.remove();
            }
        }
    }

    private void unsubscribeExpanders() {
        for (Map.Entry<Record, IRecordListener> entry : m_expanderListeners.entrySet()) {
            entry.getKey().unsubscribe(entry.getValue());
        }
        m_expanderListeners.clear();
    }

    /**
     * The expanded row's details (today's high and low and the type's values), kept up to date
     * from the contract's market data while the row stays expanded.
     */
    private View expander(PortfolioRow row) {
        final View view = getLayoutInflater().inflate(R.layout.expand_contract_details, m_table, false);
        final ExpandContractDetailsViewHolder holder = new ExpandContractDetailsViewHolder(view);
        final Record record = ((CtExpanderDataProvider) row.expanderDataProvider()).record();
        // Any listener still on this record is taken off before the new one is added, so a record
        // never carries two listeners from this page.
        final IRecordListener old = m_expanderListeners.remove(record);
        if (old != null) {
            record.unsubscribe(old);
        }
        final IRecordListener listener = new IRecordListener() {
            @Override
            public FlagsHolder flags() {
                return EXPANDER_FLAGS;
            }

            @Override
            public void onRecordChanged(Record r) {
                // The update is posted to the expander's view instead of touching the holder
                // directly from the callback.
                view.post(() -> holder.update(row));
            }
        };
        m_expanderListeners.put(record, listener);
        record.subscribe(listener);
        return view;
    }

    /** Shows the rows of the subscription's table model. */
    public void onPortfolio() {
        final PortfolioSubscription subscription = (PortfolioSubscription) getSubscription();
        if (m_table == null || subscription == null) {
            return;
        }
        // Views and record listeners are cleared first; the expander loop below subscribes again
        // for the rows that are still expanded.
        m_table.removeAllViews();
        unsubscribeExpanders();
        // Expanded conidexes are collected before unsubscribing, so the orders of contracts that
        // stay expanded keep their model and subscription.
        final Set<String> expanded = new HashSet<>();
        for (BaseTableRow tableRow : subscription.tableModel().rows()) {
            if (tableRow.expanded()) {
                expanded.add(((PortfolioRow) tableRow).position().conidex());
            }
        }
        unsubscribeOrders(expanded);
        final LinearLayout header = newRow(L.getString(R.string.INSTRUMENT));
        for (Column column : subscription.columns()) {
            // A column with a header layout id other than 0 inflates that layout; otherwise the
            // header cell is a plain TextView.
            final TextView title = column.headerCellLayoutId() != 0
                    ? (TextView) getLayoutInflater().inflate(column.headerCellLayoutId(), header, false) : new TextView(getContext());
            title.setGravity(Gravity.END);
            title.setPadding(8, 8, 8, 8);
            column.setupHeader(title);
            addCell(header, title, column);
        }
        m_table.addView(header);
        // An empty model still shows the header, followed by a single no-positions row.
        if (subscription.tableModel().getSize() == 0) {
            m_table.addView(newRow(L.getString(R.string.NO_POSITIONS)));
        }
        for (BaseTableRow tableRow : subscription.tableModel().rows()) {
            final PortfolioRow row = (PortfolioRow) tableRow;
            final LinearLayout rowView = newRow(row.position().symbol());
            for (Column column : subscription.columns()) {
                final View cell = createCell(rowView, column);
                addCell(rowView, cell, column);
                final ViewHolder holder = column.createViewHolder(cell);
                holder.update(row);
            }
            rowView.setOnClickListener(v -> {
                // Only a row that can expand and is not restricted toggles; each toggle rebuilds
                // the whole table so the expander views appear or disappear.
                if (row.couldBeExpanded() && !CommonPortfolioRow.restrictClickOnRow(row)) {
                    row.expanded(!row.expanded());
                    onPortfolio();
                }
            });
            m_table.addView(rowView);
            // The expanded row is followed, in this order, by the details view, the live order
            // rows and the details button.
            if (row.expanded()) {
                m_table.addView(expander(row));
                addOrderRows(row);
                final Button details = new Button(getContext());
                details.setText(R.string.CONTRACT_DETAILS);
                details.setOnClickListener(v -> openContractDetails(row));
                m_table.addView(details);
            }
        }
    }

    private void openContractDetails(PortfolioRow row) {
        final Intent intent = new Intent(getActivity(), SharedFactory.getClassProvider().getContractDetailsActivity());
        // The details screen is opened with the position's conidex as its only extra.
        intent.putExtra("cylerel.activity.conidExchange", row.position().conidex());
        startActivity(intent);
    }

    /**
     * The column's cell: its layout (a plain text cell when it has none), the cell id on its text
     * view, or on its root when the layout has no view of that id.
     */
    private static View createCell(ViewGroup row, Column column) {
        final int layout = column.cellLayoutId() != 0 ? column.cellLayoutId() : R.layout.table_cell;
        final View cell = LayoutInflater.from(row.getContext()).inflate(layout, row, false);
        // When the layout has no view with the column's cell id, the root takes that id, so the
        // cell contains a view with it either way.
        if (cell.findViewById(column.cellResourceId()) == null) {
            cell.setId(column.cellResourceId());
        }
        return cell;
    }

    private LinearLayout newRow(String instrument) {
        final LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        final TextView cell = new TextView(getContext());
        cell.setText(instrument);
        cell.setPadding(8, 8, 8, 8);
        // The instrument cell has the same fixed width (96 dp) in the header and in every row, so
        // the columns after it line up.
        row.addView(cell, new LinearLayout.LayoutParams(BaseUIUtil.convertDpToPx(INSTRUMENT_WIDTH_DP),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * For example, weight 5 gives 5 × 4 = 20 dp, converted to pixels. Weight 0 or -1 gives
     * WRAP_CONTENT.
     */
    private static void addCell(LinearLayout row, View cell, Column column) {
        // a column without weight (weight -1) takes its content's width
        row.addView(cell, new LinearLayout.LayoutParams(column.weight() > 0 ? BaseUIUtil.convertDpToPx(column.weight() * DP_PER_WEIGHT)
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
