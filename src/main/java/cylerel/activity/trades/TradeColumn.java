/*
 * Draws the first cell of each row in the trades list. A row is either a trade, which shows its
 * contract description, or a message row, which shows a title across the whole screen width. Both
 * kinds share one view holder, which switches its views on every update. The market data field
 * this column asks for depends on the same company-name setting that the description fallback
 * reads.
 */
package cylerel.activity.trades;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import cylerel.app.R;
import cylerel.shared.persistent.Config;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.IMktDataColumn;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.BaseUIUtil;

import trades.Trade;

public class TradeColumn extends Column implements IMktDataColumn {

    public static class TradesViewHolder extends ViewHolder {
        public final View m_cellContainer;
        public final TextView m_description;
        public final TextView m_noData;

        public final View m_tradeRow;

        public TradesViewHolder(View row) {
            super(row);
            m_cellContainer = row.findViewById(R.id.cell_container);
            m_description = (TextView)row.findViewById(R.id.DESCRIPTION);
            m_noData = (TextView)row.findViewById(R.id.no_data);
            m_tradeRow = row;
        }

        @Override
        public void update(BaseTableRow row) {
            if (row instanceof TradesTableRow) {
                TradesTableRow tradesRow = (TradesTableRow)row;
                // Any row that is not a trade row is cast to NoDataRow below, so every other
                // TradesTableRow must be a NoDataRow.
                boolean isTradeRow = tradesRow.isTradeRow();
                boolean isNoDataRow = !isTradeRow;

                if (isNoDataRow) {
                    TradesTableRow.NoDataRow noDataRow = (TradesTableRow.NoDataRow)row;
                    String rowTitle = noDataRow.title();
                    m_noData.setText(rowTitle);
                    // Takes up the whole screen width
                    m_noData.getLayoutParams().width = BaseUIUtil.getScreenWidth(m_cellContainer.getContext());
                    m_description.setVisibility(View.GONE);
                    // Row type 0 centres the message; every other type aligns it to the start
                    // edge.
                    int gravity = (noDataRow.rowType() == 0) ? Gravity.CENTER : Gravity.START;
                    m_noData.setGravity(gravity);
                } else {
                    // The description falls back from contractDescription2 to companyName only
                    // when the config shows company names. For example, a trade with an empty
                    // description shows its company name if the setting is on, and no description
                    // view if it is off.
                    String description = null;
                    Trade trade = tradesRow.trade();
                    if (trade != null) {
                        description = trade.contractDescription2();
                    }
                    if (BaseUtils.isNull(description) && trade != null && Config.INSTANCE.showCompanyName()) {
                        description = trade.companyName();
                    }
                    // An empty description hides the view rather than leaving a blank line.
                    final boolean notNull = BaseUtils.isNotNull(description);
                    m_description.setVisibility(notNull ? View.VISIBLE : View.GONE);
                    m_description.setText(description);
                }

                // Visibility and the enabled state are set after both branches because holders are
                // recycled and the previous row may have been of the other kind.
                m_noData.setVisibility(isNoDataRow ? View.VISIBLE : View.GONE);
                m_cellContainer.setVisibility(isNoDataRow ? View.GONE : View.VISIBLE);
                m_tradeRow.setEnabled(isTradeRow);
            }
        }
    }

    public TradeColumn(String[] attr) {
        // Weight 100 with vertical centring, bound to the R.id.column_0 cell.
        super(100, Gravity.CENTER_VERTICAL, R.id.column_0, attr);
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new TradesViewHolder(view);
    }

    @Override
    public Integer[] getMktDataField() {
        // Returns exactly one field id: 14 when company names are shown, otherwise
        // Integer.MAX_VALUE.
        return new Integer[]{Config.INSTANCE.showCompanyName() ? 14 : Integer.MAX_VALUE};
    }
}
