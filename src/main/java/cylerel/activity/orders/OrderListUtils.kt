/*
 * Prepares live-order rows for display: it groups orders by top-level OCA group or parent order,
 * sorts each group as a unit, and computes the per-row metadata used to draw the connector lines
 * between related orders. It also builds bracket-description text with spans, picks the text shown
 * for symbols, contract details and order size, chooses status icons, and assigns OCA groups
 * colors from a fixed palette. The record-level topLevelOcaGroupId is read by updateGroupMetaData,
 * shouldDisplayOcaGroupingLine and the cancel-warning check, and it is filled in only by
 * updateTopLevelOcaGroupMetadata, so that pass has to run first for those readers to see current
 * groups. The only shared state is the color-index cache in topLevelOcaGroupIdToModuloMap, which
 * getColorFromTopLevelOcaGroupId fills.
 */
package cylerel.activity.orders

import amc.datamodel.orders.BaseOrderRow
import amc.util.TwsColor
import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.ImageViewCompat
import com.connection.util.BaseUtils
import contract.SecType
import control.Side
import cylerel.shared.R
import cylerel.shared.activity.liveorders.LiveOrderRecurringInvestmentRow
import cylerel.shared.activity.liveorders.LiveOrderRow
import cylerel.shared.activity.liveorders.LiveOrdersAdapter
import cylerel.shared.activity.liveorders.LiveOrdersOCAGroupRow
import cylerel.shared.activity.liveorders.StatusView
import cylerel.shared.i18n.L
import cylerel.shared.orders.OrderStatus
import cylerel.shared.persistent.Config
import cylerel.shared.util.BaseUIUtil
import orders.CreateOrderRequest
import orders.OrderDataRecord
import orders.OrderItemGroupMetadata
import orders.OrdersStorage
import orders.orderlist.OrderRecord
import utils.NumberUtils
import utils.SharedUtils
import utils.StringUtils
import utils.addToEntriesList

object OrderListUtils {

    /**
     * Theme attribute ids for OCA group colors, indexed by the group number modulo the array size
     * of 14; for example, "oco-17" gives 17 % 14 = 3, which is viz_yellow_120.
     */
    @JvmField
    val ocaGroupColorArray = arrayOf(
        R.attr.viz_blue_120,
        R.attr.viz_light_green_120,
        R.attr.viz_red_120,
        R.attr.viz_yellow_120,
        R.attr.viz_light_purple_120,
        R.attr.viz_orange_120,
        R.attr.viz_green_120,
        R.attr.viz_purple_120,
        R.attr.viz_pink_120,
        R.attr.viz_grey_blue_120,
        R.attr.viz_green_yellow_120,
        R.attr.viz_brown_120,
        R.attr.viz_grey_120,
        R.attr.viz_grey_green_120
    )

    /**
     * Maps a top-level OCA group id to its palette index so the modulo is computed once per id;
     * the shown code only adds entries and never removes them.
     */
    @JvmField
    val topLevelOcaGroupIdToModuloMap = mutableMapOf<String, Int>()

    /**
     * Shows an attached-order description as a bulleted line: the text is colored by order side
     * and followed by the icon of the attached order type, or the view is hidden when there is no
     * description or order.
     */
    @JvmStatic
    fun setBracketDescription(
        bracketTextView: TextView?,
        desc: String?,
        order: CreateOrderRequest?,
        attachedOrderType: AttachedOrderType,
    ) {
        if (bracketTextView == null) return

        if (BaseUtils.isNotNull(desc) && order != null) {
            // The bullet gap is the nav_s dimension minus 4 pixels; setBracketPriceDescription
            // uses the same value so both kinds of line indent alike.
            val marginSize = L.getDimensionPixels(R.dimen.nav_s) - 4
            bracketTextView.visibility = View.VISIBLE
            val spannable = SpannableStringBuilder()
            spannable.append(SharedUtils.colorSideOfDescription(bracketTextView.context, desc, Side.get(order.side())))
            // Three spaces are appended after the text; the image span covers only the last two,
            // so the first stays a visible gap before the icon. With 10 characters of text, the
            // spaces sit at 10 to 12 and the span covers 11 to 13.
            val lengthBeforeAppend = spannable.length
            spannable.append("   ")

            // The double-bang throws if the icon resource of the attached order type cannot be
            // loaded.
            val drawable = AppCompatResources.getDrawable(bracketTextView.context, attachedOrderType.iconResId)!!
            drawable.setTint(BaseUIUtil.getColorFromTheme(bracketTextView.context, R.attr.primary_text))
            // The icon is a square at 80% of the text size; for example, 40px text gives a 32x32
            // icon.
            val size = (bracketTextView.textSize * 0.8).toInt()
            drawable.setBounds(0, 0, size, size)
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            spannable.setSpan(imageSpan, lengthBeforeAppend + 1, spannable.length, 0)

            val bulletSpan = BulletSpan(marginSize)
            // The bullet span covers the whole builder, icon included, so the line is indented as
            // one paragraph.
            spannable.setSpan(bulletSpan, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            bracketTextView.text = spannable
        } else {
            // Clearing the text as well as hiding the view keeps a reused view from keeping a
            // previous order's spannable.
            bracketTextView.visibility = View.GONE
            bracketTextView.text = null
        }
    }

    /**
     * Price variant of setBracketDescription: plain text with no side coloring or icon, and a
     * bullet in the transparent_black color resource at the same margin.
     */
    @JvmStatic
    fun setBracketPriceDescription(bracketTextView: TextView?, desc: String?) {
        if (bracketTextView == null) return

        if (BaseUtils.isNotNull(desc)) {
            val marginSize = L.getDimensionPixels(R.dimen.nav_s) - 4
            bracketTextView.visibility = View.VISIBLE
            val spannable = SpannableStringBuilder()
            spannable.append(desc)
            val bulletSpan = BulletSpan(marginSize, L.getColor(R.color.transparent_black))
            spannable.setSpan(bulletSpan, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            bracketTextView.text = spannable
        } else {
            bracketTextView.visibility = View.GONE
            bracketTextView.text = null
        }
    }

    /**
     * Builds one empty header row per distinct top-level OCA group. Only records with no parent
     * and an ocaGroupId containing "oco-" count. The set removes duplicates and keeps first-seen
     * order.
     */
    @JvmStatic
    fun getLiveOrdersOcaGroupRowHeaderRows(orderRowList: List<BaseOrderRow>): List<LiveOrdersOCAGroupRow> {
        val ocaGroupIds = mutableSetOf<String>()
        orderRowList.forEach { liveOrderRow ->
            liveOrderRow.record()?.let { orderDataRecord ->
                val topLevelOcaGroupId = orderDataRecord.ocaGroupId()
                // The parent check means that a child order carrying an oco id never creates a
                // header on its own.
                if (orderDataRecord.parentOderId() == null && topLevelOcaGroupId != null && topLevelOcaGroupId.contains("oco-")) {
                    ocaGroupIds.add(topLevelOcaGroupId)
                }
            }
        }

        return ocaGroupIds.toList()
            .map { id ->
                LiveOrdersOCAGroupRow(id, emptyList())
            }
    }

    @JvmStatic
    fun orderRowSymbolToDisplay(liveOrderRow: BaseOrderRow): String {
        // A row without a record shows as an empty symbol.
        val record = liveOrderRow.record() ?: return ""

        // Event-trading contracts show the raw symbol; other contracts show the row's description
        // part or symbol.
        return BaseUtils.notNull(if (record.isEventTrading) record.symbol() else liveOrderRow.descriptionPart1OrSymbol)
    }

    /**
     * Sorts rows so that each group moves as one block. Group members are sorted among themselves,
     * the first member stands in for the group in the outer sort, and the block is then expanded
     * in place behind its header row.
     */
    @JvmStatic
    fun getSortedLiveOrderRowsWithGroups(
        rowsForSorting: List<LiveOrderRow>,
        sortModel: LiveOrdersAdapter.LiveOrdersSortingModel,
    ): List<BaseOrderRow> {
        val nonGroupOrderRows = mutableListOf<LiveOrderRow>()
        val parentOrderIdToOrderRows = mutableMapOf<String, MutableList<LiveOrderRow>>()
        val ocaGroupIdToLiveOrdersOCAGroupRowMap = mutableMapOf<String, LiveOrdersOCAGroupRow>()
        // Rows with a top-level OCA group id are split into header rows and group members; rows
        // without one are sorted on their own.
        rowsForSorting.forEach { row ->
            row.topLevelOcaGroupId()?.let { id ->
                if (row.isOCAHeaderRow()) {
                    // Assumes every row reporting isOCAHeaderRow is a LiveOrdersOCAGroupRow; any
                    // other type would throw ClassCastException here.
                    ocaGroupIdToLiveOrdersOCAGroupRowMap[id] = row as LiveOrdersOCAGroupRow
                } else {
                    if (parentOrderIdToOrderRows.containsKey(id)) {
                        parentOrderIdToOrderRows[id]?.add(row)
                    } else {
                        parentOrderIdToOrderRows[id] = mutableListOf(row)
                    }
                }
            } ?: run {
                nonGroupOrderRows.add(row)
            }
        }

        // Sort the rows inside each group
        parentOrderIdToOrderRows.entries.forEach { (key, groupRows) ->
            val sortedGroups = sortModel.sort(groupRows)
            // Replacing the value of an existing key does not change the map's structure, so doing
            // it while iterating over entries is allowed.
            parentOrderIdToOrderRows.put(key, sortedGroups)
        }

        val parentIdTopGroupRowOrderIdToOCAGroupId = mutableMapOf<Long, String>()

        // The first row of each sorted group represents it in the outer sort, and its order id is
        // mapped back to the group id for expanding the block later.
        val groupRowsToAddForSorting = parentOrderIdToOrderRows
            .entries
            .map { (ocaGroupId, groupRows) ->
                val representativeRow = groupRows.first()
                parentIdTopGroupRowOrderIdToOCAGroupId[representativeRow.orderId()] = ocaGroupId
                representativeRow
            }

        val rowsForSorting = mutableListOf<BaseOrderRow>()
        rowsForSorting.addAll(nonGroupOrderRows)
        rowsForSorting.addAll(groupRowsToAddForSorting)
        val allSorted = sortModel.sort(rowsForSorting)

        val result = mutableListOf<BaseOrderRow>()
        // Example: row A has no group, and B1 and B2 share oco-5 with header H, with the group
        // sorted as [B2, B1]. If the outer sort gives [B2, A], the result is [H with childSymbols,
        // B2, B1, A].
        allSorted.forEach { row ->
            val ocaId = parentIdTopGroupRowOrderIdToOCAGroupId[row.orderId()]
            if (ocaId == null) {
                result.add(row)
            } else {
                val groupRows = parentOrderIdToOrderRows[ocaId]
                if (groupRows != null) {
                    val ocaHeaderRow = ocaGroupIdToLiveOrdersOCAGroupRowMap[ocaId]
                    // A header with no member rows is never emitted, and a group with no header is
                    // emitted without one.
                    if (ocaHeaderRow != null) {
                        val symbols = mutableListOf<String>()
                        // Only members without a parent order contribute symbols to the header's
                        // childSymbols.
                        groupRows.forEach { row ->
                            val symbol = if (row.parentOrderId() == null) {
                                orderRowSymbolToDisplay(row)
                            } else {
                                null
                            }
                            symbol?.let {
                                symbols.add(it)
                            }
                        }
                        result.add(ocaHeaderRow.copy(childSymbols = symbols))
                    }
                    result.addAll(groupRows)
                }
            }
        }

        return result
    }

    @JvmStatic
    fun updateGroupMetaData(rowsToUpdate: List<LiveOrderRow>) {
        val map = mutableMapOf<String, MutableList<LiveOrderRow>>()
        // order id of the last non-child row, used as the group key when there is no OCA group
        var lastParentOrderId = -1L
        for (i in rowsToUpdate.indices) {
            val liveOrderRow = rowsToUpdate[i]
            val rowOcaId = liveOrderRow.record()?.topLevelOcaGroupId()

            // Auxiliary rows and recurring-investment rows get no group metadata and do not change
            // lastParentOrderId.
            if (liveOrderRow.auxiliary() || liveOrderRow is LiveOrderRecurringInvestmentRow) {
                continue
            }

            if (!liveOrderRow.isChildOrder) {
                lastParentOrderId = liveOrderRow.orderId()
            }

            val groupKey = rowOcaId ?: lastParentOrderId.toString()

            map.addToEntriesList(groupKey, liveOrderRow)
        }

        map.entries.forEach { (_, liveOrderRows) ->
            updateMetadataForSingleGroup(liveOrderRows)
        }
    }

    /**
     * Example of shift levels within a group:
     * o1 -> shift 0
     * o11 -> shift 1
     * o2 -> shift 0
     * o22 -> shift 1, parent will be o2
     * o23 -> shift 1, parent will be o2
     * o231 -> shift 2
     * o24 -> shift 1 parent will be o2
     */
    fun updateMetadataForSingleGroup(liveOrderRows: List<LiveOrderRow>) {
        // contains shift 1 level info,
        // key -> number of shift 0 rows seen so far
        // value -> index in the liveOrderRows list of the last shift 1 row
        val shift1Info = mutableMapOf<Int, Int>()

        // key -> number of shift 0 rows seen so far
        // value -> order id of the first (shift1Reps1) and last (shift1Reps2) shift 1 row
        val shift1Reps1 = mutableMapOf<Int, Long?>()
        // In the KDoc example, with indices o1=0, o11=1, o2=2, o22=3, o23=4, o231=5 and o24=6, the
        // maps end up as shift1Reps1[2]=o22, shift1Reps2[2]=o24 and shift1Info[2]=6.
        val shift1Reps2 = mutableMapOf<Int, Long?>()

        // order ids of the first and last shift 0 rows
        var shift0Count = 0
        var firstShift0OrderId: Long? = null
        var lastShift0OrderId: Long? = null

        // index of the last shift 0 row
        var lastShift0Index = 0
        // First pass: finds the first and last shift-0 rows, plus the first, last and last-index
        // shift-1 rows under each shift-0 parent. Rows at shift 2 and deeper are ignored.
        liveOrderRows.forEachIndexed { index, liveOrderRow ->
            val shift = liveOrderRow.childShiftLevel()

            when (shift) {
                0 -> {
                    shift0Count++
                    if (firstShift0OrderId == null) {
                        firstShift0OrderId = liveOrderRow.orderId()
                    }
                    lastShift0Index = index
                    lastShift0OrderId = liveOrderRow.orderId()
                }
                1 -> {
                    // The key is the count of shift-0 rows seen so far, so o11 is filed under 1
                    // and o22 to o24 under 2. A shift-1 row that comes before any shift-0 row is
                    // filed under 0.
                    shift1Info[shift0Count] = index
                    shift1Reps1.putIfAbsent(shift0Count, liveOrderRow.orderId())
                    shift1Reps2.put(shift0Count, liveOrderRow.orderId())
                }
            }
        }

        // Second pass: shift0Index is increased before the lookups, which reproduces the keys the
        // first pass used for each row.
        var shift0Index = 0
        liveOrderRows.forEachIndexed { index, liveOrderRow ->
            val shiftLevel = liveOrderRow.childShiftLevel()

            if (shiftLevel == 0) {
                shift0Index++
            }

            val orderId = liveOrderRow.orderId()

            liveOrderRow.record()?.let { record ->
                val groupMetadata = OrderItemGroupMetadata(
                    isConnectorStart = if (shiftLevel <= 1) orderId == firstShift0OrderId || orderId == shift1Reps1[shift0Index] else null,
                    isConnectorEnd = if (shiftLevel <= 1) orderId == lastShift0OrderId || orderId == shift1Reps2[shift0Index] else null,
                    hasSubsequentFirstLevelOrderInGroup = index < lastShift0Index,
                    hasSubsequentSecondLevelOrderInGroupUntilNextNonBracketOrder = index < shift1Info[shift0Index] ?: 0,
                    isFirstInGroup = orderId == liveOrderRows.first().orderId(),
                    isLastOrderInGroup = orderId == liveOrderRows.last().orderId(),
                    hasDirectChildren = if (liveOrderRows.size > index + 1) liveOrderRows[index + 1].parentOrderId() == liveOrderRow.orderId() else false
                )

                record.orderItemGroupMetadata(groupMetadata)
            }
        }
    }

    @JvmStatic
    fun updateTopLevelOcaGroupMetadata(storage: OrdersStorage) {
        val ordersMap = storage.orders()?: return

        ordersMap.values.forEach { orderDataRecord ->
            orderDataRecord.topLevelOcaGroupId(null)
            if (orderDataRecord.ocaGroupId() != null) {
                var topLevelDataRecord: OrderDataRecord? = orderDataRecord
                var parentId = orderDataRecord.parentOderId()

                while (parentId != null) {
                    // If a parent id is not in the map, the walk ends with a null record and the
                    // order gets a null top-level id.
                    topLevelDataRecord = ordersMap[parentId]
                    parentId = topLevelDataRecord?.parentOderId()
                }

                // topLevelDataRecord knows the group id
                var groupId: String? = null
                if (topLevelDataRecord != null) {
                    groupId = topLevelDataRecord.ocaGroupId()
                }

                // Example: child C has its own OCA id "x" and a parent P whose id is "oco-3", so
                // C's top-level id becomes "oco-3".
                orderDataRecord.topLevelOcaGroupId(groupId)
            }
        }
    }

    @JvmStatic
    fun shouldDisplayOcaGroupingLine(record: OrderDataRecord): Boolean {
        val topLevelOcaGroupId = record.topLevelOcaGroupId()
        return topLevelOcaGroupId != null && topLevelOcaGroupId.contains("oco-")
    }

    @JvmStatic
    fun applyTintAndDrawableForStatusIcon(ivStatus: ImageView, statusColor: String?) {
        // fall back to white when no status color is given
        val newColor = if (statusColor == null) {
            TwsColor.WHITE
        } else {
            TwsColor.parseColor(statusColor)
        }

        val tintColor: ColorStateList?
        val backRes: Int
        if (newColor == StatusView.CANCELED_COLOR) {
            // A null tint list removes any tint left from earlier binds, so the canceled drawable
            // shows its own colors.
            tintColor = null
            backRes = R.drawable.ic_orders_cancelled_cropped
        } else if (newColor == StatusView.FILLED_COLOR) {
            tintColor = ColorStateList.valueOf(BaseUIUtil.getColorFromTheme(ivStatus.context, R.attr.primary_text))
            backRes = R.drawable.ic_checked_cropped
        } else {
            tintColor = ColorStateList.valueOf(newColor)
            backRes = R.drawable.ic_orders_pending_cropped
        }

        ImageViewCompat.setImageTintList(ivStatus, tintColor)
        ivStatus.setImageResource(backRes)
    }

    /**
     * Event-trading orders show only the symbol, and orders without a security type show an empty
     * string. Futures that allow disambiguation show the symbol; other types show a truncated
     * contractDescription1, falling back to the full description and then to the symbol. Combo
     * orders get contractDescription4 appended after a space.
     */
    fun orderDataSymbolToDisplay(orderRecord: OrderRecord): String {
        var symbol = ""
        val isEventTradingContract = orderRecord.isEventTrading == true
        if (isEventTradingContract) {
            return orderRecord.symbol ?: symbol
        }

        val secType = orderRecord.secType ?: return ""
        if (SecType.isFuturesAndDisambiguationAllowed(secType)) {
            symbol = orderRecord.symbol ?: symbol
        } else {
            symbol = StringUtils.truncateDescription(secType, orderRecord.contractDescription1) ?: symbol
            if (symbol.isEmpty()) {
                symbol = if (orderRecord.contractDescription1.isNullOrEmpty()) {
                    orderRecord.symbol ?: symbol
                } else {
                    orderRecord.contractDescription1 ?: symbol
                }
            }
        }

        // Combo orders get the legs description appended
        val conIdExObj = orderRecord.conIdExObj()

        if (conIdExObj != null
            && conIdExObj.isCombo()
            && orderRecord.contractDescription4.isNullOrEmpty().not()
        ) {
            symbol = StringUtils.concatAll(symbol, " ", orderRecord.contractDescription4)
        }

        return symbol
    }

    /**
     * Uses contractDescription2, then contractDescription1 for futures that allow disambiguation,
     * then the company name when Config enables it. Crypto orders always get null, whatever was
     * found.
     */
    fun orderDataContractDetails(orderRecord: OrderRecord): String? {
        var contractDetails = orderRecord.contractDescription2

        val secType = orderRecord.secType
        if (contractDetails.isNullOrEmpty()
            && SecType.isFuturesAndDisambiguationAllowed(secType)
        ) {
            contractDetails = orderRecord.contractDescription1
        }

        if (contractDetails.isNullOrEmpty() && Config.showCompanyName()) {
            contractDetails = orderRecord.companyName
        }

        return if (secType != null && SecType.isCrypto(SecType.get(secType))) {
            null // not show on the UI for cryptos
        } else {
            contractDetails
        }
    }

    @JvmStatic
    fun runNeedsToShowOcaCancelWarningCheck(
        preparedOrders: List<OrderDataRecord>?,
        representativeDataRecord: OrderDataRecord?
    ): Boolean {
        if (preparedOrders.isNullOrEmpty() || representativeDataRecord == null) {
            return false
        }

        val ocaGroupId = representativeDataRecord.topLevelOcaGroupId()
        val parentId = representativeDataRecord.parentOderId()

        // Example: with the representative in oco-4 and a second cancellable order of another key
        // also in oco-4, the first clause is true and the parent check is skipped.
        return (ocaGroupId?.contains("oco-") == true
                && preparedOrders.any { it.topLevelOcaGroupId() == ocaGroupId && it.key() != representativeDataRecord.key() && OrderStatus.cancellationAllowed(it.orderStatus()) })
                || (parentId != null && preparedOrders.any { it.parentOderId() == parentId && it.key() != representativeDataRecord.key() && OrderStatus.cancellationAllowed(it.orderStatus()) })
    }

    @JvmStatic
    fun getOrderSizeOrCashQuantity(cashQuantity: Double?, orderSizeStr: String?, cashCurrency: String?, size: Double?): String {
        var orderSize = orderSizeStr ?: ""
        // A zero cashQuantity keeps orderSizeStr and ignores size; a nonzero cashQuantity is shown
        // with the cashCurrency symbol, while size is shown as a plain number.
        if (cashQuantity != null) {
            if (cashQuantity != 0.0) {
                orderSize = SharedUtils.getFormattedCurrencySymbolAndAmount(cashCurrency, NumberUtils.toDisplayStringAvoidExponential(cashQuantity)).toString()
            }
        } else if (size != null && size != 0.0) {
            orderSize = NumberUtils.toDisplayStringAvoidExponential(size)
        }

        return orderSize
    }

    @JvmStatic
    fun getColorFromTopLevelOcaGroupId(topLevelOcaGroupId: String, context: Context): Int {
        if (topLevelOcaGroupIdToModuloMap.containsKey(topLevelOcaGroupId)) {
            val moduloResult = topLevelOcaGroupIdToModuloMap[topLevelOcaGroupId]!!
            return BaseUIUtil.getColorFromTheme(context, ocaGroupColorArray[moduloResult])
        }

        val idInt = topLevelOcaGroupId.removePrefix("oco-").toIntOrNull()
        if (idInt != null) {
            topLevelOcaGroupIdToModuloMap[topLevelOcaGroupId] = idInt % ocaGroupColorArray.size
            val moduloResult = topLevelOcaGroupIdToModuloMap[topLevelOcaGroupId]!!
            return BaseUIUtil.getColorFromTheme(context, ocaGroupColorArray[moduloResult])
        } else {
            // Ids without a numeric suffix always get viz_blue_120 and are not cached, so they are
            // parsed again on each call.
            return BaseUIUtil.getColorFromTheme(context, R.attr.viz_blue_120)
        }
    }
}
