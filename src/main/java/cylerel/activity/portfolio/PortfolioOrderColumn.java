/*
 * Draws one order row of a portfolio table. The column creates a PortfolioOrderRowViewHolder for
 * each row view and names last price as its market-data field. Each update call on the holder
 * reads the row's OrderDataRecord and sets the child views from it: status icon, child
 * indentation, OCA connector and grouping lines, symbol, contract and exchange text, order time
 * and fill text. The holder finds its views once in the constructor, so update only changes their
 * contents, visibility and layout. The formatters and CALENDAR are static, so every holder shares
 * one instance of each.
 */
package cylerel.activity.portfolio;

import amc.datamodel.orders.BaseOrderRow;
import amc.table.BaseTableRow;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.connection.util.BaseUtils;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import control.Side;

import cylerel.activity.orders.AttachedOrderType;
import cylerel.activity.orders.OrderListUtils;
import cylerel.app.R;
import cylerel.shared.activity.liveorders.ChildOrderShiftViewHolder;
import cylerel.shared.activity.orders.OrderUtils;
import cylerel.shared.i18n.L;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.IMktDataColumn;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.BaseUIUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import mktdata.MktDataField;

import orders.OrderDataRecord;
import orders.OrderItemGroupMetadata;

import utils.S;
import utils.SharedUtils;

public class PortfolioOrderColumn extends Column implements IMktDataColumn {

    /**
     * Passes fixed settings and a single empty header string up to Column.
     */
    public PortfolioOrderColumn() {
        super(
              100
              , 3
              , -1
              , new String[]{""}
            );
    }

    @Override
    public ViewHolder createViewHolder(final View v) {
        return new PortfolioOrderRowViewHolder(v);
    }

    /**
     * Asks for one field only, LAST_PRICE, as the market data this column works with.
     */
    @Override
    public Integer[] getMktDataField() {
        return new Integer[] { MktDataField.LAST_PRICE };
    }

    public static class PortfolioOrderRowViewHolder extends ViewHolder {
        /**
         * Reads a 12-character order time as two-digit year, month, day, hour, minute and second
         * in GMT. That is why update rejects any other length before parsing.
         */
        public static final SimpleDateFormat ORDER_TIME_FORMATTER = new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH) {{
            setTimeZone(TimeZone.getTimeZone("GMT"));
        }};
        /**
         * Formats the month and day shown for orders not placed today. It uses the device locale
         * and the formatter's default time zone.
         */
        public static  SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMM dd", Locale.getDefault());
        /**
         * Short time style in the default locale, shown for orders placed today.
         */
        public static final DateFormat TIME_FORMATTER = java.text.DateFormat.getTimeInstance(DateFormat.SHORT);
        /**
         * Computed once when the class loads, in GMT.
         */
        public static final Integer DAY_OF_YEAR = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.DAY_OF_YEAR);
        /**
         * Reused by every update to hold the parsed order time. Its GMT zone makes the year and
         * day-of-year comparison in update GMT-based.
         */
        public static final Calendar CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        public final ImageView m_statusImage;
        public final ImageView m_attachedOrderTypeIcon;
        public final View m_childOrderGap;
        public final TextView m_symbol;
        public final TextView m_contractDetails;
        public final TextView m_addInfo;
        public final TextView m_time;
        public final TextView m_description;
        public final TextView m_filledLastPrice;
        public final int m_filledIconTint;
        public final TextView m_extPosHolder;
        public final View m_groupingLine;
        public final View m_statusIconConnectorTop;
        public final View m_statusIconConnectorBottom;
        public final View m_connectorLevel1;
        public final View m_connectorLevel2;
        public final View m_separator;

        /**
         * Looks up each child view once. Both status-icon connectors get a shape with rounded
         * corners of the oca_connector_line_radius dimension: the bottom corners for the top
         * connector and the top corners for the bottom connector.
         */
        public PortfolioOrderRowViewHolder(View v) {
            super(v);
            m_statusImage = v.findViewById(R.id.view_status);
            m_attachedOrderTypeIcon = v.findViewById(R.id.attached_order_type_icon);
            m_childOrderGap = v.findViewById(R.id.child_order_gap);

            m_symbol = BaseUIUtil.findTextView(v, R.id.text_symbol);
            m_contractDetails = BaseUIUtil.findTextView(v, R.id.text_contract_details);
            m_addInfo = BaseUIUtil.findTextView(v, R.id.text_add_info);
            m_time = BaseUIUtil.findTextView(v, R.id.text_time);
            m_description = BaseUIUtil.findTextView(v, R.id.text_description);
            m_filledLastPrice = BaseUIUtil.findTextView(v, R.id.text_filled_last_price);
            m_filledIconTint = BaseUIUtil.getColorFromTheme(v, R.attr.primary_text);

            m_extPosHolder = BaseUIUtil.findTextView(v, R.id.ext_pos_holder);
            m_groupingLine = v.findViewById(R.id.grouping_line);
            m_statusIconConnectorTop = v.findViewById(R.id.status_icon_connector_top);
            m_statusIconConnectorBottom = v.findViewById(R.id.status_icon_connector_bottom);
            m_connectorLevel1 = v.findViewById(R.id.connector_level_1);
            m_connectorLevel2 = v.findViewById(R.id.connector_level_2);
            m_separator = v.findViewById(R.id.separator);

            m_statusIconConnectorTop.setBackground(
                    new MaterialShapeDrawable(ShapeAppearanceModel.builder()
                            .setBottomLeftCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                            .setBottomRightCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                            .build())
            );
            m_statusIconConnectorBottom.setBackground(
                    new MaterialShapeDrawable(ShapeAppearanceModel.builder()
                            .setTopLeftCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                            .setTopRightCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                            .build())
            );
        }

        @Override
        public void update(final BaseTableRow row) {
            final BaseOrderRow orderRow = (BaseOrderRow) row;
            final OrderDataRecord orderDataRecord = orderRow.record();
            if (orderDataRecord == null) {
                return;
            }

            OrderListUtils.applyTintAndDrawableForStatusIcon(m_statusImage, orderRow.getBgColorString());

            // Level 0 hides the gap entirely. Any higher level sets the gap width to what
            // calculateShiftGap returns for that level and the portfolio_orders_child_order_gap
            // dimension.
            int childOrderShiftLevel = orderRow.childShiftLevel();

            if (childOrderShiftLevel == 0) {
                m_childOrderGap.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams lp = m_childOrderGap.getLayoutParams();

                int shiftGap = ChildOrderShiftViewHolder.calculateShiftGap(childOrderShiftLevel,
                                L.getDimensionPixels(R.dimen.portfolio_orders_child_order_gap));
                lp.width = shiftGap;
                m_childOrderGap.setLayoutParams(lp);
                m_childOrderGap.setVisibility(View.VISIBLE);
            }

            m_symbol.setText(OrderListUtils.orderRowSymbolToDisplay(orderRow));

            OrderItemGroupMetadata groupMetadata = orderDataRecord.orderItemGroupMetadata();

            // Stays null when the record has no group metadata, which hides all four connector
            // views below.
            OrderItemGroupMetadata.ConnectorLineVisibilityInfo connectorLineVisibilityInfo = null;

            if (groupMetadata != null) {
                connectorLineVisibilityInfo = groupMetadata.getConnectorLineVisibilityInfo(childOrderShiftLevel);
            }

            BaseUIUtil.visibleOrGone(m_connectorLevel1,
                                     connectorLineVisibilityInfo != null && connectorLineVisibilityInfo.getShowConnectorLevel1());

            BaseUIUtil.visibleOrGone(m_connectorLevel2,
                                     connectorLineVisibilityInfo != null && connectorLineVisibilityInfo.getShowConnectorLevel2());

            BaseUIUtil.visibleOrGone(m_statusIconConnectorTop,
                    connectorLineVisibilityInfo != null && connectorLineVisibilityInfo.getShowStatusIconConnectorTop());

            BaseUIUtil.visibleOrGone(m_statusIconConnectorBottom,
                    connectorLineVisibilityInfo != null && connectorLineVisibilityInfo.getShowStatusIconConnectorBottom());

            boolean displayGroupingLine = OrderListUtils.shouldDisplayOcaGroupingLine(orderDataRecord);
            BaseUIUtil.visibleOrGone(m_groupingLine, displayGroupingLine);

            // Only the last order in its group gets rounded bottom corners and a bottom margin.
            // Every other order gets square corners and a margin of 0, set here so a rebound view
            // does not keep the last-order look. The tint is chosen by
            // getColorFromTopLevelOcaGroupId from the record's top-level OCA group id.
            if (displayGroupingLine) {
                int groupingLineBottomMargin = 0;
                ShapeAppearanceModel.Builder shapeAppearanceModelBuilder = ShapeAppearanceModel.builder();
                if (groupMetadata != null && groupMetadata.isLastOrderInGroup()) {
                    shapeAppearanceModelBuilder.setBottomLeftCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_grouping_line_radius));
                    shapeAppearanceModelBuilder.setBottomRightCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_grouping_line_radius));
                    groupingLineBottomMargin = L.getDimensionPixels(R.dimen.oca_grouping_line_vertical_margin);
                }
                ViewGroup.MarginLayoutParams marginsLayoutParams = (ViewGroup.MarginLayoutParams) m_groupingLine.getLayoutParams();
                marginsLayoutParams.bottomMargin = groupingLineBottomMargin;
                m_groupingLine.setLayoutParams(marginsLayoutParams);
                m_groupingLine.setBackground(new MaterialShapeDrawable(shapeAppearanceModelBuilder.build()));
                m_groupingLine.setBackgroundTintList(ColorStateList.valueOf(
                        OrderListUtils.getColorFromTopLevelOcaGroupId(orderDataRecord.topLevelOcaGroupId(), m_groupingLine.getContext())));
            }

            // When the order has direct children, the separator starts after the symbol margin
            // plus the icon size; for example, 8 and 24 pixels give a start margin of 32.
            // Otherwise it starts at 0.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_separator.getLayoutParams();
            int marginStart = 0;
            if (groupMetadata != null && groupMetadata.getHasDirectChildren()) {
                marginStart = L.getDimensionPixels(R.dimen.portfolio_orders_symbol_margin_start) +
                        L.getDimensionPixels(R.dimen.portfolio_orders_icon_size);
            }
            params.setMarginStart(marginStart);

            String contractDetails = OrderUtils.getContractDetailsForOrderRow(orderRow);
            if (BaseUtils.isNotNull(contractDetails)) {
                m_contractDetails.setText(contractDetails);
                m_contractDetails.setVisibility(View.VISIBLE);
            } else {
                m_contractDetails.setVisibility(View.GONE);
            }
            final String exchangeForDisplay = BaseUIUtil.getExchangeForDisplay(context(), orderDataRecord);
            m_addInfo.setText(BaseUIUtil.forceLTRTextDirection(exchangeForDisplay));
            BaseUIUtil.updateExtPosHolder(m_extPosHolder, orderDataRecord.extPosHolder());

            // The icon resource is set only when a type exists. Visibility is set either way, so a
            // row without a type hides an icon left from earlier data.
            AttachedOrderType attachedOrderType = orderDataRecord.attachedOrderType();
            if (attachedOrderType != null) {
                m_attachedOrderTypeIcon.setImageResource(attachedOrderType.getIconResId());
            }
            BaseUIUtil.visibleOrGone(m_attachedOrderTypeIcon, attachedOrderType != null);

            // Only a 12-character string is parsed. Any other length is logged with its length;
            // for example, 14 characters logs "unsupported order time len=14". A parse failure is
            // logged with the raw string. Both cases leave dateTimeParsed null, so the time text
            // is cleared. A missing value is not logged and also gives an empty time.
            String time = "";
            String datetime = "";
            final String dateTime = orderDataRecord.orderTime();
            java.util.Date dateTimeParsed = null;
            if (BaseUtils.isNotNull(dateTime)) {
                int len = dateTime.length();

                if (len == 12) {
                    try {
                        dateTimeParsed = ORDER_TIME_FORMATTER.parse(dateTime);

                        datetime = DATE_FORMATTER.format(dateTimeParsed);
                        time = TIME_FORMATTER.format(dateTimeParsed);
                    } catch (ParseException e) {
                        S.err("unable to parse order time '" + dateTime + "'");
                    }
                } else {
                    S.err("unsupported order time len=" + len);
                }
            }
            // The year is compared as well as the day of year, since the same day number in
            // another year is not today.
            if (dateTimeParsed != null) {
                CALENDAR.setTime(dateTimeParsed);
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                // An order from today (by GMT date) shows only the short time. Otherwise it
                // shows the "MMM dd" date.
                m_time.setText(CALENDAR.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && CALENDAR.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? time : datetime);
            } else {
                m_time.setText("");
            }

            // The text defaults to the plain filled amount. Only buy or sell orders switch to a
            // price form: filled orders add avgPrice and others add lastPrice, and each form is
            // used only when that price is present. A null side character leaves NO_SIDE, which
            // keeps the default.
            String fillValueString = OrderUtils.getFillValueString(orderDataRecord.formattedCumFill(), orderDataRecord.cumFill());
            String filledWithValue = L.getString(R.string.FILLED_WITH_VALUE, fillValueString);
            Side side = Side.NO_SIDE;
            Character characterSide = orderRow.getSide();
            if (characterSide != null) {
                side = Side.get(characterSide);
            }
            if (side.isBuySide() || side.isSellSide()) {
                if (OrderStatus.orderFilled(orderRow.getStatus())) {
                    String avgPrice = orderDataRecord.avgPrice();
                    if (BaseUtils.isNotNull(avgPrice)) {
                        filledWithValue = L.getString(R.string.FILLED_AVG_PRICE, fillValueString, avgPrice);
                    }
                } else {
                    String lastPrice = orderDataRecord.lastPrice();
                    if (BaseUtils.isNotNull(lastPrice)) {
                        filledWithValue = L.getString(R.string.FILLED_LAST_PRICE, fillValueString, BaseUtils.notNull(lastPrice));
                    }
                }
            }
            m_filledLastPrice.setText(filledWithValue);

            // The description is colored by the same side resolved above and is passed through
            // notNull first.
            m_description.setText(SharedUtils.colorSideOfDescription( m_description.getContext(), BaseUtils.notNull( orderRow.getDescription()),side ));
        }
    }
}
