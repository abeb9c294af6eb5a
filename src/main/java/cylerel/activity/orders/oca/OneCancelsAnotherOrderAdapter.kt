/*
 * Renders the screen for building a one-cancels-another order group as a RecyclerView: one row per
 * child order, then a fixed tail of an add-order row, a group-settings row or a help footer, and a
 * GFIS row. The host replaces the whole list through updateOrders and refreshes rows for a
 * contract through updateRecordData, while taps on rows go back to it through
 * IOcaChildOrderListener. Order rows take symbol, exchange and last price from the Control record
 * for each contract and try a cached company logo. The group type lives in
 * OneCancelsAnotherDataManager: the settings row reads it to set up its spinner and switch and
 * writes it back on every change before calling onGroupTypeUpdated.
 */
package cylerel.activity.orders.oca

import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.connection.util.BaseUtils
import com.google.android.material.switchmaterial.SwitchMaterial

import contract.ConidEx

import control.AllowedFeatures
import control.Control
import control.Side

import cylerel.activity.orders.AttachedOrderType
import cylerel.activity.orders.OrderListUtils
import cylerel.activity.orders.orderconditions.LogoConditionCellMarketDataManager
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.logos.CompanyLogoLoader
import cylerel.shared.ui.component.LinkTextView
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.util.FAQUtils

import utils.inflate
import utils.SharedUtils

class OneCancelsAnotherOrderAdapter(
    private val listener: IOcaChildOrderListener
) : RecyclerView.Adapter<OneCancelsAnotherOrderAdapter.BaseOcaOrderViewHolder>() {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; any
     * unmatched code builds an order row.
     */
    companion object {
        private const val ORDER_ITEM_TYPE = 0
        private const val ADD_ORDER_TYPE = 1
        private const val ADVANCED_SETTINGS_TYPE = 2
        private const val FOOTER_TYPE = 3
        private const val GFIS_TYPE = 4
    }

    /**
     * Typed as Any but read back as OneCancelsAnotherOrder in updateRecordData and
     * onBindViewHolder, so every entry is expected to be one.
     */
    private val orders = mutableListOf<Any>()

    /**
     * Replaces the list wholesale and redraws every row, including the tail rows whose type
     * depends on the order count.
     */
    fun updateOrders(updatedOrders: List<Any>) {
        orders.clear()
        orders.addAll(updatedOrders)
        notifyDataSetChanged()
    }

    /**
     * Redraws each order row whose contract matches conidEx; several matching orders each get
     * notified, and no match does nothing.
     */
    fun updateRecordData(conidEx: String) {
        for (i in 0 until orders.size) {
            if (BaseUtils.equals((orders[i] as OneCancelsAnotherOrder).contractData().conidExch(), conidEx)) {
                notifyItemChanged(i)
            }
        }
    }

    // Orders come first, followed by the add row, then advanced settings (or the footer) and the GFIS row
    override fun getItemViewType(position: Int): Int = if (position == orders.size)
        ADD_ORDER_TYPE
    else if (position == orders.size + 1)
        if (orders.size > 1) ADVANCED_SETTINGS_TYPE else FOOTER_TYPE
    else if (position == orders.size + 2)
        GFIS_TYPE
    else
        ORDER_ITEM_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseOcaOrderViewHolder = when(viewType) {
        ADD_ORDER_TYPE -> AddOrderViewHolder(parent, listener)
        ADVANCED_SETTINGS_TYPE -> AdvancedSettingsViewHolder(parent, listener)
        FOOTER_TYPE -> FooterViewHolder(parent)
        GFIS_TYPE -> GFISViewHolder(parent)
        else -> OrderViewHolder(parent, listener)
    }

    /**
     * The three extra rows are the add row, the settings-or-footer row and the GFIS row, so an
     * empty list still shows three rows.
     */
    override fun getItemCount(): Int = orders.size + 3

    /**
     * Only order rows and the add row are bound; settings, footer and GFIS rows get their content
     * once, in their init blocks.
     */
    override fun onBindViewHolder(holder: BaseOcaOrderViewHolder, position: Int) {
        if (position < orders.size) {
            (holder as OrderViewHolder).bind(orders[position] as OneCancelsAnotherOrder)
        } else {
            if (getItemViewType(position) == ADD_ORDER_TYPE) {
                (holder as AddOrderViewHolder).show(orders.size < 5)
            }
        }
    }

    /**
     * Inflates the given layout into the parent and hands the view to RecyclerView.ViewHolder.
     */
    abstract class BaseOcaOrderViewHolder protected constructor(
        parent: ViewGroup, layoutId: Int
    ) : RecyclerView.ViewHolder(parent.inflate(layoutId))

    class OrderViewHolder(
        parent: ViewGroup,
        private val listener: IOcaChildOrderListener
    ) : BaseOcaOrderViewHolder(parent, R.layout.oca_order_item) {

        private val ivLogo = itemView.findViewById<ImageView>(R.id.ivLogo)

        private val ivEdit = itemView.findViewById<ImageView>(R.id.ivEdit)

        private val ivDelete = itemView.findViewById<ImageView>(R.id.ivDelete)

        private val tvLabel = itemView.findViewById<TextView>(R.id.tvLabel)

        private val tvLabelSecondary = itemView.findViewById<TextView>(R.id.tvLabelSecondary)

        private val tvLabelTertiary = itemView.findViewById<TextView>(R.id.tvLabelTertiary)

        private val tvPriceDesc = itemView.findViewById<TextView>(R.id.tvPriceDesc)

        private val tvProfitTaker = itemView.findViewById<TextView>(R.id.tvProfitTaker)

        private val tvPtPriceDesc = itemView.findViewById<TextView>(R.id.tvPtPriceDesc)

        private val tvStopLoss = itemView.findViewById<TextView>(R.id.tvStopLoss)

        private val tvSlPriceDesc = itemView.findViewById<TextView>(R.id.tvSlPriceDesc)

        private val connector = itemView.findViewById<View>(R.id.connector)

        /**
         * Looks the contract up in Control each time, so a notifyItemChanged from updateRecordData
         * picks up the latest record data.
         */
        fun bind(order: OneCancelsAnotherOrder) {
            val conIdEx = order.contractData().conidExch()
            val record = Control.instance().getRecord(conIdEx)

            val context = itemView.context
            bindLogo(ivLogo, conIdEx)
            tvLabel.text = SharedUtils.getFormattedSymbolExchange(
                SharedUtils.getLongSymbolFromRecord(record),
                BaseUIUtil.getExchangeForDisplay(context, record)
            )

            // The last-price line is filled in even when the feature flag hides it.
            tvLabelSecondary.isVisible = AllowedFeatures.allowOCAMktData()
            tvLabelSecondary.text = SharedUtils.getFormattedLastPriceWithChange(record, context)

            tvLabelTertiary.text = SharedUtils.colorSideOfDescription(context, order.description(), Side.get(order.createOrderRequest().side()))

            tvPriceDesc.isVisible = BaseUtils.isNotNull(order.priceDesc())
            tvPriceDesc.text = order.priceDesc()

            OrderListUtils.setBracketDescription(tvProfitTaker, order.profitTakerDescription(), order.createOrderRequest().profitTaker(), AttachedOrderType.PROFIT_TAKER)
            OrderListUtils.setBracketPriceDescription(tvPtPriceDesc, order.ptPriceDesc())

            OrderListUtils.setBracketDescription(tvStopLoss, order.stopLossDescription(), order.createOrderRequest().stopLoss(), AttachedOrderType.STOP_LOSS)
            OrderListUtils.setBracketPriceDescription(tvSlPriceDesc, order.slPriceDesc())

            // Edit, delete and connector are shown only for child orders; the group parent gets
            // none of them. Click listeners are re-set on each bind so they capture the order now
            // in this row.
            ivEdit.isVisible = !order.isGroupParent
            ivEdit.setOnClickListener { listener.editOcaChildOrder(order) }

            ivDelete.isVisible = !order.isGroupParent
            ivDelete.setOnClickListener { listener.discardOcaChildOrder(order) }

            connector.isVisible = !order.isGroupParent
        }

        /**
         * Sets the empty-company placeholder unless the loader's callback has supplied a bitmap by
         * the time getCachedLogoByConid returns; the request id is the hash of the full
         * conid-exchange string.
         */
        fun bindLogo(logoImageView: ImageView, conIdEx: String) {
            var logoLoaded = false
            val raw = ConidEx(conIdEx).conid()
            val logoType = LogoConditionCellMarketDataManager.LOGO_TYPE
            val id = conIdEx.hashCode()

            CompanyLogoLoader.instance()
                .getCachedLogoByConid(raw, logoType, id) {
                    it?.let {
                        logoLoaded = true
                        logoImageView.setImageBitmap(it)
                    }
                }

            if (!logoLoaded) {
                logoImageView.setImageResource(R.drawable.logo_empty_company)
            }
        }
    }

    class AddOrderViewHolder(
        parent: ViewGroup,
        listener: IOcaChildOrderListener
    ) : BaseOcaOrderViewHolder(parent, R.layout.oca_add_order_item) {

        private val content = itemView.findViewById<ViewGroup>(R.id.content)
        private val tvPlaceholder = itemView.findViewById<TextView>(R.id.tvPlaceholder)
        private val tvBuy = itemView.findViewById<TextView>(R.id.tvBuy)
        private val tvSell = itemView.findViewById<TextView>(R.id.tvSell)
        /**
         * Three nav_m margins of padding and dividers, subtracted from the row width before it is
         * split between the two buttons.
         */
        private val horizontalSpaceForPaddingAndDividersInPixels = L.getDimensionPixels(R.dimen.nav_m) * 3

        init {
            // The side character passed on is 'B' for the buy button and 'S' for the sell button.
            tvBuy.setOnClickListener { listener.openOcaChildOrderScreen('B') }
            tvSell.setOnClickListener { listener.openOcaChildOrderScreen('S') }

            // Picks the longer of the two captions by character count; on a tie the sell caption
            // wins.
            val mostLengthCaption = L.getString(R.string.ADD_BUY_ORDER).let {
                val sellAddOrderCaption = L.getString(R.string.ADD_SELL_ORDER)
                if (it.length > sellAddOrderCaption.length) it else sellAddOrderCaption
            }

            tvPlaceholder.text = mostLengthCaption

            // Runs on every layout pass, so the widths follow the row width. For example a 1000 px
            // row with a 16 px nav_m gives (1000 - 48) / 2 = 476 px for each text view.
            itemView.viewTreeObserver.addOnGlobalLayoutListener {
                val viewMaxWidth = (itemView.width - horizontalSpaceForPaddingAndDividersInPixels) / 2
                tvPlaceholder.maxWidth = (viewMaxWidth)
                tvBuy.maxWidth = (viewMaxWidth)
                tvSell.maxWidth = (viewMaxWidth)
            }
        }

        /**
         * Hides only the inner content, so the row keeps its place in the list.
         */
        fun show(show: Boolean) {
            content.isVisible = show
        }
    }

    class AdvancedSettingsViewHolder(
        parent: ViewGroup,
        private val listener: IOcaChildOrderListener
    ) : BaseOcaOrderViewHolder(parent, R.layout.oca_advanced_settings_item) {

        /**
         * One spinner entry: its label, and whether choosing it means cancelling the other orders
         * or reducing them.
         */
        class OcaGroupTypeItem(val text: String, val isCancelOnFill: Boolean)

        private val spinner = itemView.findViewById<Spinner>(R.id.spinner)

        private val separator = itemView.findViewById<View>(R.id.separator)

        private val overfillProtection = itemView.findViewById<View>(R.id.overfillProtection)

        private val overfillProtectionSwitch = itemView.findViewById<SwitchMaterial>(R.id.switchOverfillProtection)

        private val ivOnFill = itemView.findViewById<ImageView>(R.id.ivOnFill)

        private val ivOverfill = itemView.findViewById<ImageView>(R.id.ivOverfill)

        private val adapterItems = arrayOf(
            OcaGroupTypeItem(L.getString(R.string.CANCEL_OTHER_ORDERS), true),
            OcaGroupTypeItem(L.getString(R.string.REDUCE_OTHER_ORDERS), false)
        )

        /**
         * Draws spinner items from OcaGroupTypeItem.text rather than ArrayAdapter's default
         * toString, for both the closed spinner and the drop-down; it relies on the item layout's
         * root being a TextView.
         */
        private val ocaTypeAdapter = object : ArrayAdapter<OcaGroupTypeItem>(
            itemView.context, R.layout.simple_spinner_dropdown_item_multiline, adapterItems
        ) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                getView(position, super.getView(position, convertView, parent) as TextView)

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
                getView(position, super.getDropDownView(position, convertView, parent) as TextView)

            // The selected item is shown in bold
            private fun getView(position: Int, view: TextView): TextView = view.apply {
                text = getItem(position)?.text
                setTypeface(
                    Typeface.create(view.typeface, if (spinner.selectedItemPosition == position) Typeface.BOLD else Typeface.NORMAL)
                )
            }
        }

        init {
            ivOnFill.setOnClickListener {
                listener.openFyiDialog(R.string.ON_FILL, R.string.ON_FILL_DESC)
            }

            ivOverfill.setOnClickListener {
                listener.openFyiDialog(R.string.OVERFILL_PROTECTION, R.string.OVERFILL_PROTECTION_DESC)
            }

            spinner.adapter = ocaTypeAdapter

            // Both items together cover true and false, so exactly one matches the stored group
            // type. The selection is made before the selection listener is set, so this call does
            // not go through updateGroupType.
            spinner.setSelection(adapterItems.indexOfFirst { it.isCancelOnFill == groupType().isCancelOnFill }, false)

            update()

            // By the time this runs the switch has already toggled, so updateGroupType reads the
            // new checked state.
            overfillProtectionSwitch.setOnClickListener {
                updateGroupType(spinner.selectedItemPosition)

                update()
            }

            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    updateGroupType(position)

                    update()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // do nothing
                }
            }
        }

        /**
         * Overfill protection is shown only for the reduce option. The switch is checked for the
         * cancel type, where it is hidden, and for ReduceOnFillWBlock; it is unchecked for
         * ReduceOnFillNonBlock.
         */
        private fun update() {
            val showOverfillProtection = !groupType().isCancelOnFill

            separator.isVisible = showOverfillProtection
            overfillProtection.isVisible = showOverfillProtection

            overfillProtectionSwitch.isChecked = !showOverfillProtection || groupType() == OneCancelsAnotherGroupType.ReduceOnFillWBlock
        }

        /**
         * Maps the selected item and switch state to a group type: cancel gives CancelOnFillWBlock
         * whatever the switch says; reduce gives ReduceOnFillWBlock when checked, otherwise
         * ReduceOnFillNonBlock. It stores the type in the shared data manager and then tells the
         * listener.
         */
        fun updateGroupType(position: Int) {
            val item = ocaTypeAdapter.getItem(position)

            val groupType = when {
                item!!.isCancelOnFill -> OneCancelsAnotherGroupType.CancelOnFillWBlock
                overfillProtectionSwitch.isChecked -> OneCancelsAnotherGroupType.ReduceOnFillWBlock
                else -> OneCancelsAnotherGroupType.ReduceOnFillNonBlock
            }

            OneCancelsAnotherDataManager.instance().groupType(groupType)

            listener.onGroupTypeUpdated()
        }

        /**
         * Read from the data manager on each call instead of being cached, so update() always sees
         * the type that updateGroupType just stored.
         */
        fun groupType(): OneCancelsAnotherGroupType = OneCancelsAnotherDataManager.instance().groupType()
    }

    class FooterViewHolder(parent: ViewGroup): BaseOcaOrderViewHolder(parent, R.layout.oca_order_footer_item) {

        init {
            // The safe call skips the setup if the layout has no view with this id. The text is
            // parsed as HTML, and tapping its link opens the OCA FAQ entry titled with the
            // ONE_CANCELS_ANOTHER string.
            itemView.findViewById<LinkTextView>(R.id.text)?.apply {
                text = Html.fromHtml(L.getString(R.string.OCA_GETTING_STARTED_DESC_V2), Html.FROM_HTML_MODE_LEGACY)
                linkClickCallback({
                    FAQUtils.openFaq("oca_mobile", L.getString(R.string.ONE_CANCELS_ANOTHER))
                }, true)
            }

        }
    }

    /**
     * Only inflates the gfis_row layout; nothing is bound to it.
     */
    class GFISViewHolder(parent: ViewGroup) : BaseOcaOrderViewHolder(parent, R.layout.gfis_row)

    /**
     * Callbacks the adapter and its view holders use to hand user actions back to the host screen.
     */
    interface IOcaChildOrderListener {
        fun openOcaChildOrderScreen(side: Char)

        fun editOcaChildOrder(order: OneCancelsAnotherOrder)

        fun discardOcaChildOrder(order: OneCancelsAnotherOrder)

        fun openFyiDialog(titleId: Int, descriptionId: Int)

        fun onGroupTypeUpdated()
    }
}
