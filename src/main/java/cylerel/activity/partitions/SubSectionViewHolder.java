package cylerel.activity.partitions;

import android.view.View;

import cylerel.app.R;
import cylerel.shared.activity.partitions.PartitionedPortfolioRow;
import cylerel.shared.activity.partitions.PartitionedPortfolioRowType;

/**
 * The row of a partition (subsection) of an account's section.
 */
public class SubSectionViewHolder extends BaseSectionViewHolder {

    public SubSectionViewHolder(View view) {
        super(view);
    }

    @Override
    public View updatePartitionedPortfolioRow(PartitionedPortfolioRow row, PartitionedPortfolioRowType type) {
        updateBaseSection(row.subSectionData());
        if (applyRowBackgroundFromSection()) {
            m_view.setBackgroundResource(R.drawable.impact_partitioned_portfolio_row_bg);
        }
        return null;
    }

    /** Whether the row takes the background of its section's rows; a holder may draw its own. */
    public boolean applyRowBackgroundFromSection() {
        return true;
    }

    @Override
    public View getScreenWidthView(View tableView, int screenId) {
        return m_view;
    }
}
