/*
 * Binds a section row of the partitioned portfolio list. It shows the account id with privacy-mode
 * handling, picks the background from the loading and expanded state, and enables the row only
 * when it is not loading. When showInvested returns true, an invest button replaces the market
 * value and P&L texts. The section data from that bind is stored, and a later click reads it in
 * onInvest to pass a model id to IAPortfolioUtils.openInvest, so a bind that shows the button must
 * come before a click.
 */
package cylerel.impact.portfolio

import android.view.View
import android.widget.Button

import com.connection.util.BaseUtils

import cylerel.activity.partitions.BaseSectionViewHolder
import cylerel.app.R
import cylerel.impact.portfolio.ia.IAPortfolioUtils
import cylerel.shared.activity.partitions.PartitionedPortfolioRow
import cylerel.shared.activity.partitions.PartitionedPortfolioRow.SectionData
import cylerel.shared.activity.partitions.PartitionedPortfolioRowType
import cylerel.shared.ui.component.PrivacyModeTextView
import cylerel.shared.ui.table.AdjustableTextView
import cylerel.util.UIUtil

class ImpactPartitionPortfolioSectionViewHolder(private val rowView: View) : BaseSectionViewHolder(rowView) {
    /**
     * Assigned only on binds that show the invest button, and onInvest reads it with a non-null
     * assertion.
     */
    private var m_sectionData: SectionData? = null
    private var m_accountTf: AdjustableTextView = rowView.requireViewById(R.id.acct)
    private var m_investBtn: Button
    /**
     * A single listener is created with the holder and reused by every bind.
     */
    private val m_investClickListener = View.OnClickListener { onInvest() }

    init {
        m_investBtn = m_view.requireViewById<Button>(R.id.ia_invest).apply {
            setOnClickListener(m_investClickListener)
        }
    }

    override fun updatePartitionedPortfolioRow(
        pRow: PartitionedPortfolioRow,
        pRowType: PartitionedPortfolioRowType?
    ): View? {
        val sectionData = pRow.sectionData()
        updateBaseSection(sectionData)
        val accountId = BaseUtils.notNull(sectionData.account())
        m_accountTf.setText(accountId)
        PrivacyModeTextView.adjustPrivacyModeForAccount(m_accountTf, accountId)
        // Loading counts as open, so a section that is loading or expanded gets the top drawable
        // and only a collapsed, loaded one gets the plain section background.
        val accordionDrawableResId = if (sectionData.isLoading || sectionData.expanded())
            R.drawable.impact_partitioned_portfolio_section_top
        else
            R.drawable.impact_partitioned_portfolio_section_bg
        rowView.setBackgroundResource(accordionDrawableResId)
        rowView.isEnabled = !sectionData.isLoading
        // The invest button and the value texts exclude each other: when the button is visible,
        // market value and P&L are gone, and the reverse.
        val showInvested = showInvested(sectionData)
        if (showInvested) {
            m_investBtn.visibility = View.VISIBLE
            m_sectionData = sectionData
        } else {
            m_investBtn.visibility = View.GONE
        }
        UIUtil.visibleOrGone(m_mktValText, !showInvested)
        UIUtil.visibleOrGone(m_pnlText, !showInvested)
        return null
    }

    private fun onInvest() {
        val sectionData = m_sectionData

        val subsections = sectionData!!.subsections()
        // With no subsections an empty model id is passed. Otherwise the id comes from the
        // first subsection.
        val iaModelId = if (!subsections.isNullOrEmpty()) subsections[0].iaModelId() else ""

        IAPortfolioUtils.openInvest(iaModelId)
    }

    /**
     * True for an Interactive Advisors section whose market value string is exactly "0". With the
     * simulation flag on, two fixed section ids also return true. Outside simulation, a null
     * section gives false.
     */
    fun showInvested(sectionData: SectionData?): Boolean {
        if (IAPortfolioUtils.s_simulateIaPartitions) {
            if (sectionData!!.id() == "DU54508." || sectionData.id() == "U5882001.Core")
                return true
        }

        return sectionData?.isInteractiveAdvisors == true && sectionData.mktVal() == "0"
    }

    /**
     * The whole row is the view that is sized to the screen width.
     */
    override fun getScreenWidthView(tableView: View?, screenId: Int): View {
        return rowView
    }
}
