/*
 * Renders a list of QuoteInfoPermissionBarItem as icon cells in a RecyclerView, using ListAdapter
 * so that submitted lists are diffed with QuoteInfoPermissionBarItemComparator. There is one view
 * type: onCreateViewHolder inflates a single cell layout, the generic onBindViewHolder narrows the
 * holder and forwards to the typed overload, and bind chooses the drawable for the item.
 */
package cylerel.activity.contractdetails.quoteinfopermission

import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import cylerel.app.R
import cylerel.shared.columnchooser.ServerIconManager

import utils.inflate

class QuoteInfoPermissionBarAdapter : ListAdapter<QuoteInfoPermissionBarItem, RecyclerView.ViewHolder>(
    QuoteInfoPermissionBarItemComparator
) {

    inner class QuoteInfoPermissionBarItemViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.quote_info_permission_bar_cell)) {

        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)

        fun bind(item: QuoteInfoPermissionBarItem) {

            // A local drawable takes precedence over a server icon
            val icon = if (item.iconResId != null) {
                AppCompatResources.getDrawable(itemView.context, item.iconResId)
            } else if (item.serverIconId != null) {
                ServerIconManager.getIcon(itemView.context, item.serverIconId)
            } else {
                // With neither source set, the image is cleared, so a recycled cell never keeps
                // the previous item's icon.
                null
            }

            ivIcon.setImageDrawable(icon)
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds because onCreateViewHolder only ever creates this holder type.
        onBindViewHolder(holder = holder as QuoteInfoPermissionBarItemViewHolder, position = position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuoteInfoPermissionBarItemViewHolder {
        return QuoteInfoPermissionBarItemViewHolder(parent)
    }


    fun onBindViewHolder(holder: QuoteInfoPermissionBarItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
