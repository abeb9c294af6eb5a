/*
 * Binds a subsection row under a partition section. The base class fills the row first. This
 * holder then sets the background, disables the row while it is loading, and swaps the market
 * value and P&L texts for an invest button when showInvest allows it. It shows a go-to-IA panel
 * only on a collapsed last row. If the row has a model id with cached partition details, it loads
 * a logo and shows a position-count subtitle, and otherwise it hides both. Subsection data from a
 * bind that showed the button is kept for onInvest.
 */
package cylerel.impact.portfolio

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.connection.util.BaseUtils

import cylerel.activity.partitions.SubSectionViewHolder
import cylerel.app.R
import cylerel.impact.portfolio.ia.IAPortfolioUtils
import cylerel.shared.activity.partitions.PartitionedPortfolioRow
import cylerel.shared.activity.partitions.PartitionedPortfolioRow.SubsectionData
import cylerel.shared.activity.partitions.PartitionedPortfolioRowType
import cylerel.shared.activity.partitions.ia.IAPartitionDataManager
import cylerel.shared.activity.partitions.ia.IAPartitionLogoLoader
import cylerel.shared.i18n.L
import cylerel.util.UIUtil

open class ImpactPartitionPortfolioSubsectionViewHolder(private val rowView: View) : SubSectionViewHolder(rowView) {
    private var m_subSectionData: SubsectionData? = null
    private var m_investBtn: Button? = null
    private var m_goToIaPanel: View? = null
    private var m_partitionLogo: ImageView? = null
    private var m_subtitle: TextView? = null

    init {
        // Views are looked up with findViewById and held in nullable fields. The go-to-IA view is
        // not stored; it only gets a listener that opens IA with its own context.
        m_investBtn = m_view.findViewById<Button>(R.id.ia_invest)?.apply {
            setOnClickListener {
                onInvest()
            }
        }
        m_view.findViewById<View>(R.id.go_to_ia)?.apply {
            setOnClickListener {
                IAPortfolioUtils.openIA(context)
            }
        }
        m_goToIaPanel = m_view.findViewById(R.id.go_to_ia_panel)
        m_partitionLogo = m_view.findViewById(R.id.ia_partition_logo)
        m_subtitle = m_view.findViewById(R.id.ia_subsection_subtitle)
    }

    override fun updatePartitionedPortfolioRow(pRow: PartitionedPortfolioRow, pRowType: PartitionedPortfolioRowType?): View? {
        // The base result is returned unchanged. The steps below only override the background, the
        // enabled state and the visibility of views.
        val retVal = super.updatePartitionedPortfolioRow(pRow, pRowType)
        val subsectionData = pRow.subSectionData()
        // Loading counts as open. For example, a last row that is loading keeps the regular row
        // drawable, because the bottom drawable needs a row that is last, not loading and not
        // expanded.
        val accordionIsOpen = subsectionData.isLoading || subsectionData.expanded()
        val rowBackgroundResId = when {
            subsectionData.isLast && !accordionIsOpen -> R.drawable.impact_partitioned_portfolio_section_bottom
            else -> R.drawable.impact_partitioned_portfolio_row_bg
        }
        rowView.setBackgroundResource(rowBackgroundResId)
        rowView.isEnabled = !subsectionData.isLoading
        // The invest button and the value texts exclude each other, the same way as in the section
        // row.
        val showInvest = showInvest(subsectionData)
        if (showInvest) {
            m_investBtn!!.visibility = View.VISIBLE
            m_subSectionData = subsectionData
        } else {
            m_investBtn!!.visibility = View.GONE
        }
        UIUtil.visibleOrGone(m_mktValText, !showInvest)
        UIUtil.visibleOrGone(m_pnlText, !showInvest)
        if (showGoToIA(subsectionData)) {
            m_goToIaPanel!!.visibility = View.VISIBLE
        } else {
            m_goToIaPanel!!.visibility = View.GONE
        }
        // The logo and subtitle need both a non-null model id and cached details from
        // IAPartitionDataManager. If either is missing, both views are hidden.
        val iaModelId = subsectionData.iaModelId()
        if (BaseUtils.isNotNull(iaModelId)) {
            // The image cache gets the icon URL and the logo view's hash code, or 0 when there is
            // no logo view.
            IAPartitionDataManager.getCachedIAPartitionData(iaModelId!!)?.let { details ->
                IAPartitionLogoLoader.getCachedImage(details.iconURL, m_partitionLogo?.hashCode() ?: 0) {
                    // The callback sets whatever bitmap arrives, including null, and then shows
                    // the view only for a non-null image.
                    m_partitionLogo!!.setImageBitmap(it)
                    if (it != null)
                        m_partitionLogo!!.visibility = View.VISIBLE
                    else
                        m_partitionLogo!!.visibility = View.GONE
                }
                // The subtitle is the localized position-count string, filled with
                // details.positionCount.
                m_subtitle!!.text = L.getString(R.string.IMPACT_X_POSITIONS, details.positionCount)
                m_subtitle!!.visibility = View.VISIBLE
            } ?: run {
                // No cached details for this id, so the logo and subtitle are hidden, the same as
                // when the id is missing.
                m_partitionLogo!!.visibility = View.GONE
                m_subtitle!!.visibility = View.GONE
            }
        } else {
            m_partitionLogo!!.visibility = View.GONE
            m_subtitle!!.visibility = View.GONE
        }
        return retVal
    }

    override fun getScreenWidthView(tableView: View?, screenId: Int): View {
        return rowView
    }

    /**
     * Returns false, and the background is set in updatePartitionedPortfolioRow instead.
     */
    override fun applyRowBackgroundFromSection(): Boolean = false

    /**
     * Drops everything up to and including the first ": ". For example, "Model: Growth" becomes
     * "Growth". A null title, or one without the separator, goes to the base adjustTitle.
     */
    override fun adjustTitle(title: String?): String {
        return title?.indexOf(": ")?.let {
            if (it == -1)
                super.adjustTitle(title)
            else
                title.substring(it + 2)
        } ?: super.adjustTitle(title)
    }

    /**
     * Opens invest for the stored subsection's model id. The stored data is assigned only by a
     * bind that showed the button.
     */
    fun onInvest() {
        IAPortfolioUtils.openInvest(m_subSectionData!!.iaModelId())
    }

    /**
     * True for an Interactive Advisors subsection whose market value equals "0" by
     * BaseUtils.equals. With the simulation flag on, two fixed ids also return true.
     */
    fun showInvest(subsectionData: SubsectionData?): Boolean {
        if (IAPortfolioUtils.s_simulateIaPartitions) {
            if (subsectionData!!.id() == "DU54508.AllTop10Bottom101" || subsectionData.id() == "DUC00074.MrktCpTp10Bttm0")
                return true
        }
        if (subsectionData?.isInteractiveAdvisors == true) {
            return BaseUtils.equals(subsectionData.mktVal(), "0")
        }
        return false
    }

    /**
     * Only a last subsection that is not expanded qualifies. It then needs a parent that has IA
     * partitions, or, under simulation, one of two fixed ids.
     */
    fun showGoToIA(subsectionData: SubsectionData?): Boolean {
        if (subsectionData?.isLast == true && !subsectionData.expanded()) {
            if (IAPortfolioUtils.s_simulateIaPartitions) {
                if (subsectionData.id() == "DU54508.AllTop10Bottom101" || subsectionData.id() == "DUC00074.Core")
                    return true
            }
            val parent = subsectionData.parent()
            return parent?.hasIAPartitions() == true
        }
        return false
    }
}
