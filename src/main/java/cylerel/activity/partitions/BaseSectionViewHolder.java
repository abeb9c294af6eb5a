package cylerel.activity.partitions;

import android.view.View;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.activity.partitions.PartitionedPortfolioRow;
import cylerel.shared.activity.partitions.PartitionedPortfolioRowType;
import cylerel.shared.util.BaseUIUtil;

/**
 * A row of a partitioned portfolio: the title, market value and P&L of a section (an account) or
 * of a subsection (a partition).
 */
public abstract class BaseSectionViewHolder {
    protected final View m_view;
    protected final TextView m_titleText;
    protected final TextView m_mktValText;
    protected final TextView m_pnlText;

    public BaseSectionViewHolder(View view) {
        m_view = view;
        m_titleText = view.findViewById(R.id.partition_title);
        m_mktValText = view.findViewById(R.id.partition_mkt_val);
        m_pnlText = view.findViewById(R.id.partition_pnl);
    }

    /**
     * Shows the row.
     *
     * @return the view that now stands for the row, or null for this holder's own
     */
    public abstract View updatePartitionedPortfolioRow(PartitionedPortfolioRow row, PartitionedPortfolioRowType type);

    /** Shows the title, market value and P&L of the section or subsection. */
    public void updateBaseSection(PartitionedPortfolioRow.BaseData data) {
        if (m_titleText != null) {
            m_titleText.setText(adjustTitle(data.title()));
        }
        m_mktValText.setText(data.mktVal());
        m_pnlText.setText(data.pnl());
        m_pnlText.setTextColor(BaseUIUtil.getMarketTextColor(data.pnl(), m_pnlText.getContext()));
    }

    /** The row's title as shown. */
    public String adjustTitle(String title) {
        return title != null ? title : "";
    }

    /** The view that spans the screen's width for the row in the table. */
    public abstract View getScreenWidthView(View tableView, int screenId);
}
