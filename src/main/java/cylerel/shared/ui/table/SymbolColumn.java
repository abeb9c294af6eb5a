/*
 * A column for contract rows: it names its text view and a string sorter, and its view holder
 * fills the cell from order rows. createViewHolder gives each row view a SymbolViewHolder, and
 * both sorting and display read the row's first description or symbol.
 */
package cylerel.shared.ui.table;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import amc.datamodel.orders.BaseOrderRow;
import amc.table.BaseTableRow;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.sort.Sorter;

/**
 * The contract column: the symbol (or first description) and the second description line.
 */
public class SymbolColumn extends Column {

    /**
     * Start-aligned, with R.id.symbol as its cell view and the localized SYMBOL string as its only
     * header.
     */
    public SymbolColumn(String id, int weight) {
        super(id, weight, Gravity.START, R.id.symbol, new String[]{L.getString(R.string.SYMBOL)});
        sorter(Sorter.STRING_SORTER);
    }

    @Override
    public ViewHolder createViewHolder(View cell) {
        return new SymbolViewHolder(cell);
    }

    @Override
    public Object getValueForSort(BaseTableRow row) {
        // Rows that are not order rows give null to the sorter.
        return row instanceof BaseOrderRow ? ((BaseOrderRow) row).getDescriptionPart1OrSymbol() : null;
    }

    /**
     * The symbol and description views of the cell.
     */
    public static class SymbolViewHolder extends ViewHolder {
        private final TextView m_symbol;
        private final TextView m_description;

        public SymbolViewHolder(View cell) {
            super(cell);
            m_symbol = cell.findViewById(R.id.symbol);
            m_description = cell.findViewById(R.id.contract_description);
        }

        @Override
        public void update(BaseTableRow row) {
            // Other row types leave the views as last set, so a recycled cell keeps its previous
            // text.
            if (row instanceof BaseOrderRow) {
                BaseOrderRow orderRow = (BaseOrderRow) row;
                m_symbol.setText(orderRow.getDescriptionPart1OrSymbol());
                // The cell layout may have no contract_description view, in which case
                // findViewById gave null.
                if (m_description != null) {
                    String description = orderRow.getDescriptionPart2();
                    m_description.setText(description);
                    // GONE rather than INVISIBLE, so an empty or null second line takes no space.
                    m_description.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        }
    }
}
