/*
 * Builds a bond section's view from hooks the subclass supplies: the layout manager, the item
 * layout, two field lists, the title and whether the section expands. A record update only stores
 * the latest record and redraws the list. The adapter reads whichever field list the expanded flag
 * picks at bind time, so both toggling and updates just refresh it.
 */
package cylerel.activity.contractdetails4.section.bonds

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import control.MktDataChangesSet
import control.Record

import cylerel.activity.contractdetails.BondDataField
import cylerel.activity.contractdetails4.ContractDetails4BaseFragment
import cylerel.activity.contractdetails4.section.ContractDetails4SectionSubscription
import cylerel.app.R

/**
 * A bond section of the fourth contract details page: a title and the bond's fields, each a label
 * and its value from the record, in the layout and grid that the section names. An expanding
 * section shows its collapsed fields until "Show more" is tapped.
 */
abstract class ContractDetails4BondBaseSectionFragment<T : ContractDetails4SectionSubscription?> : ContractDetails4BaseFragment<T>() {
    private var m_title: TextView? = null
    private var m_expanded = false
    /**
     * Null until the first update arrives, so until then the cells show their labels with empty
     * values.
     */
    private var m_record: Record? = null
    private val m_adapter = FieldsAdapter()

    abstract fun rvLayoutManager(context: Context): RecyclerView.LayoutManager
    abstract fun collapsedFields(): List<BondDataField>
    abstract fun expandedFields(): List<BondDataField>
    abstract fun bondFieldLayoutRes(): Int
    abstract fun expandingFields(): Boolean
    /** The title's string, 0 for a title that the section sets itself. */
    abstract fun sectionTitleRes(): Int

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.contract_details_4_bond_section, container, false)
        m_title = view.findViewById(R.id.section_title)
        // With 0, the layout's own title stays until setSectionTitle sets one.
        if (sectionTitleRes() != 0) {
            m_title?.setText(sectionTitleRes())
        }
        val list = view.findViewById<RecyclerView>(R.id.bond_fields)
        list.layoutManager = rvLayoutManager(view.context)
        list.adapter = m_adapter
        val showMore = view.findViewById<TextView>(R.id.show_more_btn)
        // A section that does not expand hides the button, so m_expanded stays false and only the
        // collapsed fields are shown.
        showMore.visibility = if (expandingFields()) View.VISIBLE else View.GONE
        showMore.setOnClickListener {
            m_expanded = !m_expanded
            showMore.setText(if (m_expanded) R.string.SHOW_LESS else R.string.SHOW_MORE)
            // The whole list is refreshed because the item count itself changes, from the
            // collapsed list's size to the expanded list's size or back.
            m_adapter.notifyDataSetChanged()
        }
        return view
    }

    override fun onDestroyViewGuarded() {
        // The title is dropped with the view, so a later setSectionTitle call does nothing instead
        // of touching a destroyed view.
        m_title = null
        super.onDestroyViewGuarded()
    }

    fun setSectionTitle(title: CharSequence?) {
        m_title?.text = title
    }

    override fun updateFromRecordUi(record: Record, set: MktDataChangesSet?) {
        m_record = record
        m_adapter.notifyDataSetChanged()
    }

    /**
     * Both the item count and each bound position come from this list, so they agree with the flag
     * at every bind.
     */
    private fun fields(): List<BondDataField> = if (m_expanded) expandedFields() else collapsedFields()

    private inner class FieldsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Every cell uses the same layout, which must contain the label and value ids read below.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(bondFieldLayoutRes(), parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val field = fields()[position]
            holder.itemView.findViewById<TextView>(R.id.label).setText(field.labelResourceId())
            holder.itemView.findViewById<TextView>(R.id.value).text = m_record?.let { field.displayString(it) }
        }

        override fun getItemCount(): Int = fields().size
    }
}
