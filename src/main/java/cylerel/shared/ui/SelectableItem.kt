/*
 * A list row model for items that may be selected, plus the DiffUtil callback a RecyclerView list
 * adapter uses to work out updates.
 */
package cylerel.shared.ui

import androidx.recyclerview.widget.DiffUtil

data class SelectableItem(
    val localId: String,
    val title: String,
    val isSelectable: Boolean,
    var isSelected: Boolean,
) {
    /**
     * Rows count as the same item when localId matches. A change in title, selection or
     * selectability marks the contents as changed, so the row is bound again.
     */
    object  SelectableItemComparator : DiffUtil.ItemCallback<SelectableItem>() {
        override fun areItemsTheSame(oldItem: SelectableItem, newItem: SelectableItem): Boolean {
            return oldItem.localId == newItem.localId
        }
        override fun areContentsTheSame(oldItem: SelectableItem, newItem: SelectableItem): Boolean {
            return  oldItem.title == newItem.title &&
                    oldItem.isSelected == newItem.isSelected &&
                    oldItem.isSelectable == newItem.isSelectable
        }
    }
}
