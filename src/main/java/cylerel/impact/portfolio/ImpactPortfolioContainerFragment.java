/*
 * Impact portfolio page: a section row showing the account's net liquidation and daily P&L, a list
 * title, and a child PortfolioFragment holding the positions. The section row is refreshed by a
 * PortfolioTotalsManager listener that is registered only between resume and pause. The fragment
 * makes no subscription of its own.
 */
package cylerel.impact.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.portfolio.PortfolioFragment;
import cylerel.activity.portfolio.PortfolioTotalsManager;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.partitions.PartitionedPortfolioRow;
import cylerel.shared.activity.partitions.PartitionedPortfolioRowType;

import portfolio.Partition;
import portfolio.PartitionAllocationDataAdapter;

/**
 * The Impact portfolio page (the class provider's portfolio page in Impact builds): the account's
 * section (its totals), the holdings list's title and the positions (PortfolioFragment, with the Impact columns in Impact builds).
 */
public class ImpactPortfolioContainerFragment extends BaseFragment<BaseSubscription> {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        // The totals come from PortfolioTotalsManager, so no subscription of its own is needed.
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    /**
     * Set in onCreateViewGuarded. The listener is only added in onResumeGuarded, which runs after
     * the view exists, so the field is set before the first callback.
     */
    private ImpactPartitionPortfolioSectionViewHolder m_section;
    /** The account's section row: the account with its net liquidation and daily P&L. */
    private final PortfolioTotalsManager.PortfolioTotalsListener m_totalsListener = new PortfolioTotalsManager.PortfolioTotalsListener() {
        @Override
        public void onPartition(Partition partition) {
            final PartitionAllocationDataAdapter totals = partition.partitionAllocation();
            // Builds the row from the partition's id and its unformatted net liquidation and daily
            // P&L values.
            final PartitionedPortfolioRow.SectionData section = new PartitionedPortfolioRow.SectionData(partition.id(),
                    totals.unformattedNetLiq(), totals.unformattedDailyPnl(), false);
            m_section.updatePartitionedPortfolioRow(new PartitionedPortfolioRow(section), PartitionedPortfolioRowType.SECTION);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        }
    };

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.impact_portfolio_container, container, false);
        // The title binds to its stub when constructed; no reference to it is kept.
        new ImpactPortfolioListTitle(view.findViewById(R.id.list_title_stub));
        m_section = new ImpactPartitionPortfolioSectionViewHolder(view.findViewById(R.id.impact_section_row));
        return view;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Paired with the removal in onPauseGuarded, so no callbacks reach the section row while
        // the page is paused.
        PortfolioTotalsManager.INSTANCE.addListener(m_totalsListener, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS);
    }

    @Override
    public void onPauseGuarded() {
        PortfolioTotalsManager.INSTANCE.removeListener(m_totalsListener);
        super.onPauseGuarded();
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // After recreation the child fragment manager may already have restored the positions
        // fragment; adding another would stack a second list.
        if (getChildFragmentManager().findFragmentById(R.id.impact_positions_holder) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.impact_positions_holder, new PortfolioFragment()).commit();
        }
    }
}
