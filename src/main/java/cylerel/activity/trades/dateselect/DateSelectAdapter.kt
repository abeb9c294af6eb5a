/*
 * Shows preset date ranges as a single-choice list and reports each tap through onClickCallback.
 * Each range is wrapped with a mutable isSelected flag, and the adapter keeps selectedIndex
 * pointing at the last highlighted row. Binding a selected row records its position there, and a
 * click clears the old row's flag, marks the new one and refreshes both positions before the
 * callback runs. Selection state is changed in place on the wrappers, not by submitting a new
 * list.
 */
package cylerel.activity.trades.dateselect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isGone
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import cylerel.app.R
import cylerel.shared.util.BaseUIUtil

class DateSelectAdapter(val onClickCallback: ((DateSelectBottomSheetDialogFragment.PreCreatedDateRange) -> Unit)) : ListAdapter<DateSelectAdapter.SelectablePreCreatedDateRangeWrapper, DateSelectAdapter.DateSelectViewHolder>(SelectablePreCreatedDateRangeWrapper.Comparator) {

    /**
     * Set during bind as well as on click, so it follows whichever selected row was bound last.
     */
    var selectedIndex: Int? = null
    /**
     * Cached after the first inflate and reused for later view holders.
     */
    var layoutInflater: LayoutInflater? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateSelectViewHolder {
        val inflater = layoutInflater ?: LayoutInflater.from(parent.context).also {
            layoutInflater = it
        }

        return DateSelectViewHolder(inflater.inflate(R.layout.selectable_item, parent, false) )
    }

    override fun onBindViewHolder(holder: DateSelectViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class DateSelectViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById<TextView>(R.id.title)

        fun bind(item: SelectablePreCreatedDateRangeWrapper) {
            // The shared selectable_item layout has a checkbox that this list never shows, so
            // selection is shown only by the background.
            itemView.findViewById<CheckBox>(R.id.checkbox).isGone = true
            titleView.setText(item.rangeItem.desc)

            if(item.isSelected){
                selectedIndex = bindingAdapterPosition
                itemView.setBackgroundColor(BaseUIUtil.getColorFromTheme(itemView, R.attr.bg_green_20))
            }else{
                itemView.background = AppCompatResources.getDrawable(itemView.context, BaseUIUtil.getDrawableFromTheme(itemView.context, R.attr.selectableItemBackground))
            }
            itemView.setOnClickListener {
                val rangeItem = item.rangeItem
                // The previous row is cleared and redrawn first, so only one row stays
                // highlighted; when no row was selected yet, this step is skipped.
                selectedIndex?.takeIf { it != -1 }?.let {
                    getItem(it)?.isSelected = false
                    notifyItemChanged(it)
                }
                item.isSelected = true
                selectedIndex = bindingAdapterPosition
                notifyItemChanged(bindingAdapterPosition)
                // The callback runs after both rows have been scheduled for redraw.
                onClickCallback(rangeItem)
            }
        }
    }

    data class SelectablePreCreatedDateRangeWrapper(
            val rangeItem: DateSelectBottomSheetDialogFragment.PreCreatedDateRange,
            var isSelected: Boolean
    ) {
        object Comparator : DiffUtil.ItemCallback<SelectablePreCreatedDateRangeWrapper>() {
            override fun areItemsTheSame(
                    oldItem: SelectablePreCreatedDateRangeWrapper,
                    newItem: SelectablePreCreatedDateRangeWrapper
            ) =
                    oldItem == newItem

            override fun areContentsTheSame(
                    oldItem: SelectablePreCreatedDateRangeWrapper,
                    newItem: SelectablePreCreatedDateRangeWrapper
            ) =
                    oldItem.rangeItem === newItem.rangeItem && oldItem.isSelected == newItem.isSelected
        }
    }
}
