/*
 * Renders one live order, or one recurring investment, as a compact table row. The column hands
 * its single params object to every view holder it creates. Each holder looks up its child views
 * once, shapes the connector backgrounds and applies the per-column visibilities in init, then
 * restyles the same views in update each time a row is bound. Recurring-investment rows take a
 * short path that hides every grouping element. Order rows go on to set indentation, status icon,
 * connector lines, the OCA grouping line and the separator offset from the record's group
 * metadata.
 */
package cylerel.activity.orders

import amc.table.BaseTableRow

import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import com.connection.util.BaseUtils
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

import control.Side

import cylerel.shared.R
import cylerel.shared.activity.liveorders.LiveOrderRecurringInvestmentRow
import cylerel.shared.activity.liveorders.LiveOrderRow
import cylerel.shared.i18n.L
import cylerel.shared.ui.table.Column
import cylerel.shared.ui.table.ViewHolder
import cylerel.shared.util.BaseUIUtil

import utils.DateFormatHelper
import utils.RecurringInvestmentStatusHelper
import utils.SharedUtils

/**
 * Column for rendering orders in compact form.
 */
class CompactOrderRowColumn(
    val params: CompactOrderRowViewHolder.CompactOrderRowViewHolderParams
): Column(100, 3, -1, *arrayOf("")) {

    /**
     * Holds references to the row's child views so that update only changes text, visibility,
     * backgrounds and margins and never looks views up again.
     */
    class CompactOrderRowViewHolder(view: View, params: CompactOrderRowViewHolderParams) : ViewHolder(view) {

        /**
         * The same params instance is read both in init, for per-column layout, and in update, for
         * per-row decisions.
         */
        val params: CompactOrderRowViewHolderParams = params
        private val groupingLine: View = view.findViewById(R.id.groupingLine)
        private val childOrderGap: Space = view.findViewById(R.id.childOrderGap)
        private val statusIconConnectorTop: View = view.findViewById(R.id.statusIconConnectorTop)
        private val ivStatus: ImageView = view.findViewById(R.id.ivStatus)
        private val statusIconConnectorBottom: View = view.findViewById(R.id.statusIconConnectorBottom)
        private val connectorLevel1: View = view.findViewById(R.id.connectorLevel1)
        private val connectorLevel2: View = view.findViewById(R.id.connectorLevel2)
        private val tvDescription: TextView = view.findViewById(R.id.tvDescription)
        private val tvFilledLabel: TextView = view.findViewById(R.id.tvFilledLabel)
        private val tvCurrentFill: TextView = view.findViewById(R.id.tvCurrentFill)
        private val separator: View = view.findViewById(R.id.separator)
        /**
         * Resolved once from the theme and used only to tint the recurring-investment icon.
         */
        private val accentColor: Int = BaseUIUtil.getColorFromTheme(view, R.attr.colorAccent)

        init {
            // The top connector is rounded only on its bottom corners and the bottom connector
            // only on its top corners. These shapes are fixed here, so update only toggles their
            // visibility.
            statusIconConnectorTop.background = MaterialShapeDrawable(
                ShapeAppearanceModel.builder()
                    .setBottomLeftCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                    .setBottomRightCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                    .build()
            )
            statusIconConnectorBottom.background = MaterialShapeDrawable(
                ShapeAppearanceModel.builder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                    .setTopRightCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                    .build()
            )

            // Without the start margin, the child gap loses its margin and each connector's margin
            // is reduced by the orders start margin. For example, with a connector margin of 24
            // and a start margin of 16, the connector would start at 8.
            if (!params.includeStartMargin) {
                // Calculate modified layout params where appropriate
                (childOrderGap.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    marginStart = 0
                    // Assigning layoutParams back is what makes the view pick up the edited
                    // margin.
                    childOrderGap.layoutParams = this
                }
                (connectorLevel1.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    marginStart = L.getDimensionPixels(R.dimen.cd4_orders_connector_1_margin_start) -
                            L.getDimensionPixels(R.dimen.cd4_orders_margin_start)
                    connectorLevel1.layoutParams = this
                }
                (connectorLevel2.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    marginStart = L.getDimensionPixels(R.dimen.cd4_orders_connector_2_margin_start) -
                            L.getDimensionPixels(R.dimen.cd4_orders_margin_start)
                    connectorLevel2.layoutParams = this
                }
            }
            // Set once here because params never change per row. The filled label, by contrast, is
            // decided in update because it depends on the row type.
            tvCurrentFill.visibility = if (params.showFilledText) VISIBLE else GONE
            separator.visibility = if (params.showSeparator) VISIBLE else GONE
        }

        /**
         * Rows that are not LiveOrderRow, and auxiliary rows, return at once and leave the views
         * as the last bind set them.
         */
        override fun update(row: BaseTableRow?) {
            if (row !is LiveOrderRow || row.auxiliary()) {
                return
            }

            // With no context, the description cannot be colored, so the row is left untouched.
            val context = childOrderGap.context ?: return

            val isRecurringInvestment = row is LiveOrderRecurringInvestmentRow

            // The label appears only for ordinary orders, and only when params show filled text.
            tvFilledLabel.visibility = if (!isRecurringInvestment && params.showFilledText) VISIBLE else GONE

            if (isRecurringInvestment) {
                val recurringRow = row as LiveOrderRecurringInvestmentRow

                ivStatus.apply {
                    setImageResource(R.drawable.ic_recurring_investments)
                    imageTintList = ColorStateList.valueOf(accentColor)
                }

                // For a recurring row, the description is the instruction text built from its
                // data. The fill slot shows the next maturity date in month-day-year form.
                tvDescription.text = RecurringInvestmentStatusHelper.getTwsInstruction(recurringRow.data())

                tvCurrentFill.text = L.getString(R.string.RI_SCHEDULED_DATE, DateFormatHelper.MONTH_DAY_YEAR_FORMAT.format(recurringRow.data().nextMaturityDate()))

                // Hide OCA group ordering UI
                connectorLevel1.visibility = GONE
                // All connector and grouping views are hidden. This path returns before the child
                // gap width and the separator margin are touched.
                connectorLevel2.visibility = GONE
                statusIconConnectorTop.visibility = GONE
                statusIconConnectorBottom.visibility = GONE
                groupingLine.visibility = GONE
                return
            }

            // Render Order

            val liveOrderRow = row
            // A missing record returns after the filled label's visibility has already been set
            // above.
            val record = liveOrderRow.record() ?: return

            // Update contents to row data
            tvDescription.text = SharedUtils.colorSideOfDescription(
                context, BaseUtils.notNull(liveOrderRow.description),
                liveOrderRow.side?.let { Side.get(it) })
                // include trailing order type symbol
                .let { descriptionWithColoredSide ->
                    record.attachedOrderType()?.run {
                        // When the record has an attached order type, a " X " placeholder is
                        // appended and handed to setImageSpanAtPlaceHolder with that type's
                        // iconResId, the text size, a 0.85 factor and the primary foreground
                        // color. Otherwise the side-colored description is used as is.
                        SpannableStringBuilder(descriptionWithColoredSide).apply {
                            append(" X ")
                        }.let { builder ->
                            val size = tvDescription.textSize.toInt()
                            SharedUtils.setImageSpanAtPlaceHolder(
                                builder, size, 0.85f, " X ",
                                iconResId,
                                BaseUIUtil.getColorFromTheme(tvDescription.context, R.attr.fg_primary),
                                tvDescription.context
                            )
                        }
                    } ?: descriptionWithColoredSide
                }
            tvCurrentFill.text = liveOrderRow.fillString
            // The gap width is the child shift level times the child gap dimension. For example,
            // level 2 with a 12px gap gives 24px, and level 0 gives zero width. When
            // skipChildShift is set, the width from the layout is kept.
            if(!params.skipChildShift) {
                childOrderGap.apply {
                    layoutParams = layoutParams.apply {
                        width = liveOrderRow.childShiftLevel() * L.getDimensionPixels(R.dimen.cd4_orders_child_order_gap)
                    }
                }
            }

            // The status icon's tint and drawable are chosen from the row's bgColorString.
            OrderListUtils.applyTintAndDrawableForStatusIcon(ivStatus, liveOrderRow.bgColorString)

            val groupMetaData = record.orderItemGroupMetadata()
            // Null when the record has no group metadata. Every null-safe check below then yields
            // false, so all four connectors become GONE.
            val connectorLineVisibilityInfo = groupMetaData?.getConnectorLineVisibilityInfo(liveOrderRow.childShiftLevel())
            // True only when the OCA group id contains "oco-". A null id counts as not OCO.
            val isOco = (record.ocaGroupId()?.contains("oco-") == true)

            // The level connectors are hidden only under HIDE_ALL. HIDE_GROUPING_LINE_ONLY still
            // shows them when the metadata asks for them.
            connectorLevel1.visibility = if (connectorLineVisibilityInfo?.showConnectorLevel1 == true && params.groupingLineVisibilityLevel != CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel.HIDE_ALL) {
                VISIBLE
            } else {
                GONE
            }

            connectorLevel2.visibility = if (connectorLineVisibilityInfo?.showConnectorLevel2 == true && params.groupingLineVisibilityLevel != CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel.HIDE_ALL) {
                VISIBLE
            } else {
                GONE
            }

            // For OCO rows, this connector shows only under SHOW_ALL. For other rows, it shows
            // under SHOW_ALL or HIDE_GROUPING_LINE_ONLY. In every case it also needs the metadata
            // flag.
            statusIconConnectorTop.visibility = if (connectorLineVisibilityInfo?.showStatusIconConnectorTop == true && (!isOco || params.groupingLineVisibilityLevel == CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel.SHOW_ALL) && params.groupingLineVisibilityLevel != CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel.HIDE_ALL) {
                VISIBLE
            } else {
                GONE
            }


            // Same rule as the top connector, applied to the bottom flag.
            statusIconConnectorBottom.visibility = if (connectorLineVisibilityInfo?.showStatusIconConnectorBottom == true && (!isOco || params.groupingLineVisibilityLevel == CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel.SHOW_ALL) && params.groupingLineVisibilityLevel != CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel.HIDE_ALL) {
                VISIBLE
            } else {
                GONE
            }

            //
            // Apply OCA grouping line
            //

            // Only display the grouping line for records that need it and when not hidden by params
            val shouldDisplayGroupingLine =
                OrderListUtils.shouldDisplayOcaGroupingLine(record) && params.groupingLineVisibilityLevel == CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel.SHOW_ALL

            // Only SHOW_ALL lets the grouping line appear. The other two levels always hide it.
            groupingLine.visibility = if (shouldDisplayGroupingLine) VISIBLE else GONE

            if (shouldDisplayGroupingLine) {
                val shapeBuilder = ShapeAppearanceModel.builder()
                // The first row of a group gets rounded top corners and a top margin, and the last
                // row gets the same at the bottom. A row that is both first and last gets both.
                // Middle rows get square corners and zero margins.
                val topMargin = if (groupMetaData?.isFirstInGroup == true) {
                    shapeBuilder.setTopLeftCorner(
                        CornerFamily.ROUNDED,
                        L.getDimension(R.dimen.oca_grouping_line_radius)
                    )
                    shapeBuilder.setTopRightCorner(
                        CornerFamily.ROUNDED,
                        L.getDimension(R.dimen.oca_grouping_line_radius)
                    )
                    L.getDimensionPixels(R.dimen.oca_grouping_line_vertical_margin)
                } else {
                    0
                }
                val bottomMargin = if (groupMetaData?.isLastOrderInGroup == true) {
                    shapeBuilder.setBottomLeftCorner(
                        CornerFamily.ROUNDED,
                        L.getDimension(R.dimen.oca_grouping_line_radius)
                    )
                    shapeBuilder.setBottomRightCorner(
                        CornerFamily.ROUNDED,
                        L.getDimension(R.dimen.oca_grouping_line_radius)
                    )
                    L.getDimensionPixels(R.dimen.oca_grouping_line_vertical_margin)
                } else {
                    0
                }

                groupingLine.apply {
                    // apply vertical margins for the first and last order of the group
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // "this." is required because the local topMargin and bottomMargin vals
                        // shadow the MarginLayoutParams fields inside apply.
                        this.topMargin = topMargin
                        this.bottomMargin = bottomMargin
                        // This layoutParams resolves to the grouping line's property, so this line
                        // writes the edited margins back to the view.
                        layoutParams = this
                    }

                    // A new drawable is built on every bind because the corner shape depends on
                    // the row's position in the group.
                    background = MaterialShapeDrawable(shapeBuilder.build())

                    // The tint comes from the record's top-level OCA group id rather than the
                    // row's own group id.
                    backgroundTintList = ColorStateList.valueOf(
                        OrderListUtils.getColorFromTopLevelOcaGroupId(
                            record.topLevelOcaGroupId(),
                            groupingLine.context
                        )
                    )
                }
            }

            // Indent and move separator according to visibility of OCA group lines
            if (params.showSeparator) {
                // The start margin is the base margin (if included), plus shift level times the
                // gap, plus icon size and description margin when a bottom connector or direct
                // children exist, plus that amount again for direct children. For example, a level
                // 1 row with direct children gets base + gap + 2 × (icon + description margin).
                separator.apply {
                    // start is aligned with description if current row has a connector
                    var marginStart =
                        if (params.includeStartMargin) L.getDimensionPixels(R.dimen.cd4_orders_margin_start) else 0

                    marginStart += liveOrderRow.childShiftLevel() * L.getDimensionPixels(R.dimen.cd4_orders_child_order_gap)

                    // This aligns the separator with the description text, which sits past the
                    // status icon.
                    if (connectorLineVisibilityInfo?.showStatusIconConnectorBottom == true || groupMetaData?.hasDirectChildren == true) {
                        marginStart += L.getDimensionPixels(R.dimen.cd4_orders_icon_size)
                        marginStart += L.getDimensionPixels(R.dimen.cd4_orders_description_margin_start)
                    }

                    // rows with direct children are shifted once more
                    if (groupMetaData?.hasDirectChildren == true) {
                        marginStart += L.getDimensionPixels(R.dimen.cd4_orders_icon_size) +
                                L.getDimensionPixels(R.dimen.cd4_orders_description_margin_start)
                    }

                    // Assigning the edited params back applies the new start margin.
                    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        this.marginStart = marginStart
                    }
                }
            }
        }

        /**
         * @param includeStartMargin if false, the start margin is dropped and the connector margins are shifted back by it
         */
        data class CompactOrderRowViewHolderParams(
            val includeStartMargin: Boolean = true,
            val skipChildShift: Boolean = false,
            val groupingLineVisibilityLevel: GroupingLineVisibilityLevel = GroupingLineVisibilityLevel.SHOW_ALL,
            val showFilledText: Boolean = true,
            val showSeparator: Boolean = true
        ) {
            /**
             * SHOW_ALL shows every grouping element. HIDE_ALL hides the connectors and the
             * grouping line. HIDE_GROUPING_LINE_ONLY hides the grouping line and the OCO icon
             * connectors but keeps the other connectors.
             */
            enum class GroupingLineVisibilityLevel {
                SHOW_ALL,
                HIDE_ALL,
                HIDE_GROUPING_LINE_ONLY
            }

            companion object {
                @JvmStatic
                fun getParamsForOrderEntryAttachedOrdersSection(): CompactOrderRowViewHolderParams {
                    return CompactOrderRowViewHolderParams(
                        includeStartMargin = false,
                        skipChildShift = false,
                        groupingLineVisibilityLevel = GroupingLineVisibilityLevel.HIDE_GROUPING_LINE_ONLY,
                        showFilledText = true,
                        showSeparator = true
                    )
                }
            }
        }
    }

    /**
     * Every holder receives this column's params, so all rows in the column share one
     * configuration.
     */
    override fun createViewHolder(view: View): CompactOrderRowViewHolder {
        return CompactOrderRowViewHolder(view, params)
    }
}
