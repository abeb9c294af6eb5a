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

import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.BaseUIUtil;

/**
 * The positions page of the portfolio: a header with the columns' titles and a row per position
 * (instrument, then one cell per column). A tap expands a row that may expand; the expanded row
 * opens the contract's details.
 */
public class PortfolioFragment extends BasePortfolioFragment {
    /** Width of a cell per unit of column weight, and of the instrument cell, in dp. */
    private static final int DP_PER_WEIGHT = 4;
    private static final int INSTRUMENT_WIDTH_DP = 96;

    private LinearLayout m_table;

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
        onPortfolio();
    }

    /** Shows the rows of the subscription's table model. */
    public void onPortfolio() {
        final PortfolioSubscription subscription = (PortfolioSubscription) getSubscription();
        if (m_table == null || subscription == null) {
            return;
        }
        m_table.removeAllViews();
        final LinearLayout header = newRow(L.getString(R.string.INSTRUMENT));
        for (Column column : subscription.columns()) {
            final TextView title = new TextView(getContext());
            title.setGravity(Gravity.END);
            title.setPadding(8, 8, 8, 8);
            title.setText(column.shortTitle());
            addCell(header, title, column);
        }
        m_table.addView(header);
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
                if (row.couldBeExpanded() && !CommonPortfolioRow.restrictClickOnRow(row)) {
                    row.expanded(!row.expanded());
                    onPortfolio();
                }
            });
            m_table.addView(rowView);
            if (row.expanded()) {
                final Button details = new Button(getContext());
                details.setText(R.string.CONTRACT_DETAILS);
                details.setOnClickListener(v -> openContractDetails(row));
                m_table.addView(details);
            }
        }
    }

    private void openContractDetails(PortfolioRow row) {
        final Intent intent = new Intent(getActivity(), SharedFactory.getClassProvider().getContractDetailsActivity());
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
        row.addView(cell, new LinearLayout.LayoutParams(BaseUIUtil.convertDpToPx(INSTRUMENT_WIDTH_DP),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static void addCell(LinearLayout row, View cell, Column column) {
        row.addView(cell, new LinearLayout.LayoutParams(BaseUIUtil.convertDpToPx(column.weight() * DP_PER_WEIGHT),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
