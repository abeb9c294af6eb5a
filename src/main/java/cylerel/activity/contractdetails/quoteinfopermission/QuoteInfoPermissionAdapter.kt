/*
 * Shows a RecyclerView list of quote-information permission items, contract clarification notes
 * and an enable-trading button. Each item's type().id is its view type. onCreateViewHolder builds
 * the matching holder, and onBindViewHolder casts holder and item by that same type, so the two
 * must stay in step. Clicks on items, info icons and the button are forwarded to the listener.
 * IQuoteInfoPermissionItemItemComparator drives list diffing.
 */
package cylerel.activity.contractdetails.quoteinfopermission

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.connection.util.BaseUtils

import cylerel.app.R
import cylerel.shared.columnchooser.ServerIconManager
import cylerel.shared.i18n.L
import cylerel.shared.ui.component.LinkTextView
import cylerel.shared.util.BaseUIUtil

import utils.inflate

internal class QuoteInfoPermissionAdapter constructor(private val listener: QuoteInfoPermissionAdapterListener) : ListAdapter<IQuoteInfoPermissionItem, QuoteInfoPermissionAdapter.BaseQuoteInfoPermissionViewHolder>(
    IQuoteInfoPermissionItemItemComparator
) {

    override fun onBindViewHolder(holder: BaseQuoteInfoPermissionViewHolder, position: Int) {
        val item = getItem(position)
        // The button type falls through to the empty branch because its holder needs no item data.
        when(item.type()){
            IQuoteInfoPermissionItem.ItemType.QUOTE_INFO_PERMISSION -> {
                val quoteInfoHolder = holder as QuoteInfoPermissionViewHolder
                quoteInfoHolder.bind(item as QuoteInfoPermissionItem)
            }
            IQuoteInfoPermissionItem.ItemType.CONTRACT_CLARIFICATION -> {
                val contractClarificationHolder = holder as ContractClarificationViewHolder
                contractClarificationHolder.bind(item as ContractClarificationItem)
            }
            else -> {}
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the enum's id, which onCreateViewHolder maps back to a holder class.
        return getItem(position).type().id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseQuoteInfoPermissionViewHolder {
        return when (viewType) {

            IQuoteInfoPermissionItem.ItemType.QUOTE_INFO_PERMISSION.id -> {
                QuoteInfoPermissionViewHolder(parent)
            }
            IQuoteInfoPermissionItem.ItemType.REQUEST_TRADING_PERMISSIONS_BUTTON.id -> {
                EnableTradingButtonViewHolder(parent)
            }
            IQuoteInfoPermissionItem.ItemType.CONTRACT_CLARIFICATION.id -> {
                ContractClarificationViewHolder(parent)
            }
            else -> {
                 // Unknown view types get a permission holder, but onBindViewHolder binds nothing
                 // for them, so such rows stay unbound.
                 QuoteInfoPermissionViewHolder(parent)
            }
        }
    }

    interface QuoteInfoPermissionAdapterListener {
        fun onQuoteInfoPermissionItemClicked(id: String)
        fun onEnableTradingButtonClicked()
        fun onInfoIconClicked(faqTag: String?)
    }

    /**
     * Inner so every holder can reach the adapter's listener; inflates the given layout into the
     * parent.
     */
    internal abstract inner class BaseQuoteInfoPermissionViewHolder(parent: ViewGroup, @LayoutRes layoutId: Int) : RecyclerView.ViewHolder(parent.inflate(layoutId))

    private inner class EnableTradingButtonViewHolder(parent: ViewGroup) : BaseQuoteInfoPermissionViewHolder(parent, R.layout.enable_trading_button_view_holder) {
        init {
            // Wired once at creation since the button's action does not depend on the item.
            itemView.findViewById<Button>(R.id.btnEnableTrading).setOnClickListener { listener.onEnableTradingButtonClicked() }
        }
    }

    private inner class QuoteInfoPermissionViewHolder(parent: ViewGroup) : BaseQuoteInfoPermissionViewHolder(parent, R.layout.quote_information_item) {

        private val ivImage: ImageView
        private val tvTitle: TextView
        private val tvInfoDesc: LinkTextView
        private val ivInfo: ImageView

        fun bind(quoteAccessItem: QuoteInfoPermissionItem) {
            tvTitle.text = quoteAccessItem.title
            tvTitle.setTextColor(BaseUIUtil.getColorFromTheme(tvTitle.context, quoteAccessItem.titleColorAttr))
            tvInfoDesc.apply {
                text = quoteAccessItem.description
                // Hidden, not left blank, when BaseUtils.isNotNull rejects the description.
                visibility = if (BaseUtils.isNotNull(quoteAccessItem.description)) View.VISIBLE else View.GONE
            }
            bindFaqIcon(quoteAccessItem)
            bindIconWithBadgeDecoration(quoteAccessItem)

            // Replaced on every bind so a recycled holder reports the current item's id.
            itemView.setOnClickListener { listener.onQuoteInfoPermissionItemClicked(quoteAccessItem.id) }
            // Must follow setOnClickListener, which makes the view clickable; in the other order
            // every item would end up clickable.
            itemView.isClickable = quoteAccessItem.isClickable
        }

        private fun bindFaqIcon(quoteAccessItem: QuoteInfoPermissionItem) {
            ivInfo.apply {
                // The listener is set even when the icon is gone; a gone view receives no clicks.
                visibility = if (quoteAccessItem.faqTag != null) View.VISIBLE else View.GONE
                setOnClickListener { listener.onInfoIconClicked(quoteAccessItem.faqTag) }
            }
        }

        /**
         * A local iconResId takes precedence over the server icon id. The icon is copied via its
         * constant state and mutated, so the layer size and insets do not change the shared
         * drawable. The copy must have a constant state, or the !! throws.
         */
        private fun bindIconWithBadgeDecoration(quoteAccessItem: QuoteInfoPermissionItem) {
            var quoteIcon: Drawable? = null
            if (quoteAccessItem.iconResId != null) {
                quoteIcon = AppCompatResources.getDrawable(itemView.context, quoteAccessItem.iconResId)
            } else {
                quoteIcon = ServerIconManager.getIcon(itemView.context, quoteAccessItem.serverIconId)
            }

            // The badge is optional and always comes from the server icon set.
            val badge: Drawable? = ServerIconManager.getIcon(itemView.context, quoteAccessItem.badgeServerIconId)
            var layerDrawable: LayerDrawable? = null
            if (quoteIcon != null) {
                layerDrawable = if (badge != null) {
                    LayerDrawable(
                        arrayOf(
                            quoteIcon.constantState!!.newDrawable().mutate(), badge
                        )
                    )
                } else {
                    LayerDrawable(arrayOf(quoteIcon.constantState!!.newDrawable().mutate()))
                }
                // Layer 0 is the icon: nav_xl square, inset by component_gap on each side,
                // centred.
                layerDrawable.setLayerSize(0, L.getDimensionPixels(R.dimen.nav_xl), L.getDimensionPixels(R.dimen.nav_xl))
                layerDrawable.setLayerInset(
                    0,
                    L.getDimensionPixels(R.dimen.component_gap), L.getDimensionPixels(R.dimen.component_gap),
                    L.getDimensionPixels(R.dimen.component_gap), L.getDimensionPixels(R.dimen.component_gap)
                )
                layerDrawable.setLayerGravity(0, Gravity.CENTER)

                if (badge != null) {
                    // Layer 1 is the badge: nav_m square, pinned to the top-end corner.
                    layerDrawable.setLayerSize(1, L.getDimensionPixels(R.dimen.nav_m), L.getDimensionPixels(R.dimen.nav_m))
                    layerDrawable.setLayerGravity(1, Gravity.TOP or Gravity.END)
                }
                ivImage.setImageDrawable(layerDrawable)
            }
            // INVISIBLE keeps the icon's space in the row. With no icon, setImageDrawable is
            // skipped, so a recycled view keeps its old drawable but hides it.
            ivImage.visibility = if (quoteIcon != null) View.VISIBLE else View.INVISIBLE
        }

        init {
            // Views are looked up once per holder rather than on every bind.
            ivImage = itemView.findViewById(R.id.quote_info_image)
            tvTitle = itemView.findViewById(R.id.quote_info_title)
            tvInfoDesc = itemView.findViewById(R.id.quote_info_description)
            ivInfo = itemView.findViewById(R.id.information_icon)
        }
    }

    private inner class ContractClarificationViewHolder(parent: ViewGroup) : BaseQuoteInfoPermissionViewHolder(parent,
        R.layout.contract_clarification_view_holder){

        val tvContent: TextView = itemView.findViewById<TextView>(R.id.tvContent)

        fun bind(contractClarificationItem: ContractClarificationItem) {
            // Only the text changes per item; this holder has no click handling.
            tvContent.text = contractClarificationItem.content
        }
    }
}
