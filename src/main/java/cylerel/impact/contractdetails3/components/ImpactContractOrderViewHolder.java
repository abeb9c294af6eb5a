/*
 * Binds one list row into an order row view, and handles two kinds of row: recurring investment
 * rows, which show the next maturity date, active state and frequency, and ordinary order rows,
 * which show the parsed order time, status, side, size and symbol text, order type and price,
 * legs, and an optional swap second row. update(int, BaseTableRow) is the entry point. It reads
 * the LiveOrdersTableModel only when the holder was built with a border, to choose a top, middle,
 * bottom or whole-section background from the row's position and the row after it. The static
 * setStatus, getStatusTextColor and getBackground turn an order status id into the status text,
 * color, bubble background and icon.
 */
package cylerel.impact.contractdetails3.components;

import amc.datamodel.orders.BaseOrderRow;
import amc.table.BaseTableRow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.AllowedFeatures;
import control.Record;
import control.Side;

import cylerel.activity.contractdetails4.section.orders.LiveOrderSeeAllRow;
import cylerel.activity.orders.OrderListUtils;
import cylerel.app.R;
import cylerel.shared.activity.liveorders.LiveOrderRecurringInvestmentRow;
import cylerel.shared.activity.liveorders.LiveOrdersTableModel;
import cylerel.shared.i18n.L;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.recurringinvestment.RecurringInvData;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.AccessibilityUtils;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.ImpactUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import orders.OrderDataRecord;
import orders.OrderTypeToken;

import utils.DateFormatHelper;
import utils.RecurringInvestmentStatusHelper;
import utils.S;

public class ImpactContractOrderViewHolder extends ViewHolder {
    /**
     * Parses the raw order time, which must be exactly 12 characters in yyMMddHHmmss form and is
     * read as GMT. The parsed Date is then shown through DATE_FORMATTER and TIME_FORMATTER in the
     * device time zone.
     */
    public final static SimpleDateFormat ORDER_TIME_FORMATTER = new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH) {{
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }};

    /**
     * The month-day label uses the default locale captured when the class is loaded, while
     * TIME_FORMATTER uses the platform's short time style.
     */
    public static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMM dd", Locale.getDefault());
    public final static DateFormat TIME_FORMATTER = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * Sets the order in which a screen reader walks the row: descriptions, legs, status text and
     * icon, then date and time.
     */
    public static final List IDS_ORDER_FOR_SCREEN_READER = Collections.unmodifiableList(
            Arrays.asList(R.id.description_1, R.id.description_2, R.id.description_legs, R.id.status,
                    R.id.status_icon, R.id.date, R.id.time));

    public final View m_content;
    public final TextView m_mainDescription;
    public final TextView m_secondaryDescription;
    public final TextView m_legsDescription;
    public final TextView m_date;
    public final TextView m_time;
    public final TextView m_status;
    public final TextView m_extPosHolder;
    public final View m_separator;
    public final ImageView m_statusIcon;
    /**
     * When true, each row draws its own section background and the separator line is never shown.
     */
    public final boolean m_withBorder;
    /**
     * Read only inside the m_withBorder branches, so it can be null for holders built without a
     * border.
     */
    public final LiveOrdersTableModel m_model;

    /**
     * An optional second line, shown only for exchange-side orders, with its own description and
     * status views.
     */
    public final View m_secondRow;
    public final TextView m_secondRowMainDescription;
    public final TextView m_secondRowSecondaryDescription;
    public final TextView m_secondRowStatus;
    public final ImageView m_secondRowStatusIcon;

    /**
     * No border and no model, which is valid because the model is only used when a border is
     * requested.
     */
    public ImpactContractOrderViewHolder(View view) {
        this(view, false, null);
    }

    public ImpactContractOrderViewHolder(View view, boolean withBorder, LiveOrdersTableModel model) {
        super(view);
        m_content = view;
        m_mainDescription = BaseUIUtil.findTextView(view, R.id.description_1);
        m_secondaryDescription = BaseUIUtil.findTextView(view, R.id.description_2);
        m_legsDescription = BaseUIUtil.findTextView(view, R.id.description_legs);
        m_date = BaseUIUtil.findTextView(view, R.id.date);
        m_time = BaseUIUtil.findTextView(view, R.id.time);
        m_status = BaseUIUtil.findTextView(view, R.id.status);
        m_extPosHolder = BaseUIUtil.findTextView(view, R.id.ext_pos_holder);
        m_separator = view.findViewById(R.id.impact_orders_separator);
        m_statusIcon = view.findViewById(R.id.status_icon);
        // Bordered rows use background drawables to mark section edges, so the separator is hidden
        // up front.
        if (withBorder) {
            m_separator.setVisibility(View.GONE);
        }
        m_withBorder = withBorder;
        m_model = model;
        AccessibilityUtils.setOrderedAccessibilityDelegate(view, IDS_ORDER_FOR_SCREEN_READER);

        // The layout must contain a second_row view, because its children are looked up inside it
        // without a null check.
        m_secondRow = view.findViewById(R.id.second_row);
        m_secondRowMainDescription = BaseUIUtil.findTextView(m_secondRow, R.id.second_row_description_1);
        m_secondRowSecondaryDescription = BaseUIUtil.findTextView(m_secondRow, R.id.second_row_description_2);
        m_secondRowStatus = BaseUIUtil.findTextView(m_secondRow, R.id.second_row_status);
        m_secondRowStatusIcon = m_secondRow.findViewById(R.id.second_row_status_icon);
    }

    @Override
    public void update(int position, BaseTableRow row) {
        // Auxiliary rows and rows that are not order rows leave the view as it was bound last.
        if (row.auxiliary() || !(row instanceof BaseOrderRow)) {
            return;
        }

        BaseOrderRow orderRow = (BaseOrderRow) row;
        if (row instanceof LiveOrderRecurringInvestmentRow) {
            LiveOrderRecurringInvestmentRow recurringRow = (LiveOrderRecurringInvestmentRow) row;
            // The holder may last have shown an ordinary order, so the swap row, legs line and
            // separator are hidden explicitly.
            m_secondRow.setVisibility(View.GONE);
            m_legsDescription.setVisibility(View.GONE);
            if (m_separator != null) {
                m_separator.setVisibility(View.GONE);
            }
            if (m_withBorder) {
                int drawable = R.drawable.impact_partitioned_portfolio_row_bg;
                // This branch has no single-row case: with one row, position 0 gets the top
                // drawable. Otherwise the bottom drawable goes on the last position or on a row
                // followed by a see-all row. For example, with count 5 and a LiveOrderSeeAllRow at
                // index 3, position 2 gets the bottom drawable.
                if (position == 0) {
                    drawable = R.drawable.impact_partitioned_portfolio_section_top;
                } else {
                    int count = m_model.getSize();
                    if (position == count - 1) {
                        drawable = R.drawable.impact_partitioned_portfolio_section_bottom;
                    } else if (position + 1 < count && m_model.rows().get(position + 1) instanceof LiveOrderSeeAllRow) {
                        drawable = R.drawable.impact_partitioned_portfolio_section_bottom;
                    }
                }
                m_content.setBackgroundResource(drawable);
            }

            RecurringInvData data = recurringRow.data();
            Record contractRecord = recurringRow.contractRecord();
            // Set the date and time...
            m_date.setText(R.string.NEXT);
            // An inactive plan shows the NEXT label with an empty time.
            m_time.setText(data.isActive() ? DateFormatHelper.MONTH_DAY_YEAR_FORMAT.format(data.nextMaturityDate()) : "");

            // Set the proper status icon...
            RecurringInvestmentStatusHelper.setStatus(m_status, m_statusIcon, data.isActive());
            // Recurring descriptions may wrap to two lines; the ordinary-order path below resets
            // this to a single line.
            m_mainDescription.setSingleLine(false);
            m_mainDescription.setMaxLines(2);
            // Use the contract record to get the underlying and exchange...
            CharSequence displaySymbol;
            // When the exchange is shown, the symbol and exchange form one spannable, forced
            // left-to-right so that RTL locales keep their order.
            if (ImpactUtils.showExchange(contractRecord)) {
                String displayExchange = BaseUIUtil.getExchangeForDisplay(context(), contractRecord);
                displaySymbol = BaseUIUtil.forceLTRTextDirection(ImpactUtils.symbolExchangeSpannableForImpact(m_mainDescription.getContext(), contractRecord.underlying(), displayExchange));
            } else {
                displaySymbol = contractRecord.underlying();
            }

            // If there is no underlying symbol, the main description keeps whatever text it had
            // before.
            if (BaseUtils.isNotNull(displaySymbol)) {
                m_mainDescription.setText(RecurringInvestmentStatusHelper.formattedDescription(data, displaySymbol));
            }
            m_secondaryDescription.setText(RecurringInvestmentStatusHelper.getFrequencyString(data.frequency()));
            return;
        }

        // This undoes the two-line setting a recurring row may have left on this reused view.
        m_mainDescription.setSingleLine(true);
        OrderDataRecord rec = orderRow.record();
        String orderTime = rec != null ? rec.orderTime() : null;
        String date = "";
        String time = "";
        if (BaseUtils.isNotNull(orderTime)) {
            int len = orderTime.length();
            // Any other length is logged and leaves the date and time blank. For example, a
            // 14-character string is rejected before parsing.
            if (len != 12) { // only the yyMMddHHmmss form is supported
                S.err("unsupported order time len=" + len);
            } else {
                try {
                    Date orderDate = ORDER_TIME_FORMATTER.parse(orderTime);
                    date = DATE_FORMATTER.format(orderDate);
                    time = TIME_FORMATTER.format(orderDate);
                } catch (ParseException pex) {
                    S.err("unable to parse order time '" + orderTime + '\'');
                }
            }
        }

        // A non-zero child shift level marks a leg nested under a parent order. Legs show no date,
        // time, separator or external holder, and use a smaller font.
        boolean isLegLevel = orderRow.childShiftLevel() != 0;

        if (isLegLevel) {
            m_date.setText("");
            m_time.setText("");
            // setTextSize(float) takes scaled pixels, so dividing the pixel dimension by density
            // gives the unit size it expects.
            m_mainDescription.setTextSize(L.getDimensionPixels(R.dimen.impact_orders_font_medium) / BaseUIUtil.density());
            m_separator.setVisibility(View.GONE);
            m_extPosHolder.setVisibility(View.GONE);
        } else {
            m_date.setText(date);
            m_time.setText(time);
            m_mainDescription.setTextSize(L.getDimensionPixels(R.dimen.impact_orders_font_size) / BaseUIUtil.density());
            // The separator sits above a row, so it is shown only for unbordered rows after the
            // first.
            BaseUIUtil.visibleOrGone(!m_withBorder && position != 0, m_separator);
            BaseUIUtil.updateExtPosHolder(m_extPosHolder, rec.extPosHolder());
        }

        // Set the border, if required
        if (m_withBorder) {
            // The default middle background applies when none of the edge cases below match.
            int drawable = R.drawable.impact_partitioned_portfolio_row_bg;
            int count = m_model.getSize();
            // A single row gets the full section background. Otherwise the bottom edge goes on the
            // last position, or on the position followed by a see-all row.
            if (count == 1) {
                drawable = R.drawable.impact_partitioned_portfolio_section_bg;
            } else if (position == 0) {
                drawable = R.drawable.impact_partitioned_portfolio_section_top;
            } else if (position == count - 1
                    || (position + 1 < count && m_model.rows().get(position + 1) instanceof LiveOrderSeeAllRow)) {
                drawable = R.drawable.impact_partitioned_portfolio_section_bottom;
            }
            m_content.setBackgroundResource(drawable);
        }

        // Set the status
        String status = rec.orderStatus();
        // The same status is written to both rows, and setStatus skips any view that is null.
        setStatus(m_status, m_statusIcon, status, rec.shortOrderStatus());
        setStatus(m_secondRowStatus, m_secondRowStatusIcon, status, rec.shortOrderStatus());

        Character side = orderRow.getSide();
        Side sideEnum = Side.get(side);
        // A side of 'F' is labelled with the sell side name and also suppresses the legs line
        // further down.
        final String displaySide = side == 'F' ? Side.SELL_SIDE.name() : sideEnum.name();
        CharSequence mainDescription = rec.impactPrimaryDescription();
        // Without a server-provided description, the text is built as side, then size or cash
        // quantity, then symbol, joined by single spaces.
        if (BaseUtils.isNull(mainDescription)) {
            Number quant = rec.size();
            Double size = quant != null ? quant.doubleValue() : null;
            mainDescription = TextUtils.concat(
                    displaySide,
                    " ",
                    OrderListUtils.getOrderSizeOrCashQuantity(
                            rec.cashQuantity(),
                            rec.formattedCumFill(),
                            rec.currency(),
                            size),
                    " ",
                    OrderListUtils.orderRowSymbolToDisplay(orderRow));
        }

        m_mainDescription.setText(mainDescription);

        // Exchange-side orders show the second row as Side.BUY_SIDE.name() followed by the swap
        // symbol. Every other side hides it.
        if (sideEnum == Side.EXCHANGE_SIDE) {
            String swapDescription = Side.BUY_SIDE.name() + " " + rec.swapSymbol();
            m_secondRowMainDescription.setText(swapDescription);
            m_secondRow.setVisibility(View.VISIBLE);
        } else {
            m_secondRow.setVisibility(View.GONE);
        }

        String secondaryDescription = rec.impactSecondaryDescription();
        // The fallback is the order type's display name, followed by the dominant price when one
        // is present, separated by a space.
        if (BaseUtils.isNull(secondaryDescription)) {
            secondaryDescription = OrderTypeToken.getByKey(rec.orderType()).displayName();
            final String dominantPrice = rec.dominantPrice();
            if (BaseUtils.isNotNull(dominantPrice)) {
                secondaryDescription += " " + dominantPrice;
            }
        }

        // When the exchange must be shown, it is prefixed to the secondary text on both rows.
        if (ImpactUtils.showExchange(
                rec.impactTradeEligible(),
                rec.getExchangeOrListingExchange(),
                rec.secType(), rec.currency(), rec.extPosHolder(),
                rec.directedExchange(),
                SecType.isCombo(SecType.get(rec.secType())))) {
            CharSequence descriptionWithExchange = TextUtils.concat(BaseUIUtil.getExchangeForDisplay(context(), rec), " ", secondaryDescription);
            m_secondaryDescription.setText(descriptionWithExchange);
            m_secondRowSecondaryDescription.setText(descriptionWithExchange);
        } else {
            m_secondaryDescription.setText(secondaryDescription);
            m_secondRowSecondaryDescription.setText(secondaryDescription);
        }

        if (side != 'F' && BaseUtils.isNotNull(rec.contractDescription2())) {
            m_legsDescription.setVisibility(View.VISIBLE);
            m_legsDescription.setText(rec.contractDescription2());
        } else {
            m_legsDescription.setVisibility(View.GONE);
        }

        boolean isCancelled = OrderStatus.CANCELLED.getId().equals(status);
        boolean useHsbcUI = AllowedFeatures.useHsbcUi();

        // Strikethrough is turned off explicitly in the else branch. Without that, a holder last
        // bound to a cancelled order would keep struck-through text.
        if (isCancelled && !useHsbcUI) {
            BaseUIUtil.setStrikethroughOn(m_mainDescription);
            BaseUIUtil.setStrikethroughOn(m_secondaryDescription);
            BaseUIUtil.setStrikethroughOn(m_legsDescription);
            BaseUIUtil.setStrikethroughOn(m_secondRowMainDescription);
            BaseUIUtil.setStrikethroughOn(m_secondRowSecondaryDescription);
        } else {
            BaseUIUtil.setStrikethroughOff(m_mainDescription);
            BaseUIUtil.setStrikethroughOff(m_secondaryDescription);
            BaseUIUtil.setStrikethroughOff(m_legsDescription);
            BaseUIUtil.setStrikethroughOff(m_secondRowMainDescription);
            BaseUIUtil.setStrikethroughOff(m_secondRowSecondaryDescription);
        }
    }

    /**
     * Binds as position 0, so the row gets first-row treatment: no separator, and the top
     * background, or the whole-section background when the model has one row.
     */
    @Override
    public void update(BaseTableRow row) {
        update(0, row);
    }

    /**
     * Pre-submitted and submitted map to neutral, filled to positive and cancelled to negative.
     * Any other status, or a null id, gets neutral.
     */
    public static int getStatusTextColor(Context context, String statusId) {
        if (BaseUtils.isNotNull(statusId)) {
            OrderStatus status = OrderStatus.getById(statusId);
            switch (status) {
                case PRE_SUBMITTED:
                case SUBMITTED:
                    return BaseUIUtil.getColorFromTheme(context, R.attr.impact_neutral);
                case FILLED:
                    return BaseUIUtil.getColorFromTheme(context, R.attr.impact_positive);
                case CANCELLED:
                    return BaseUIUtil.getColorFromTheme(context, R.attr.impact_negative);
            }
        }
        return BaseUIUtil.getColorFromTheme(context, R.attr.impact_neutral);
    }

    /**
     * The text shows the short status when it is present and the full status otherwise. The bubble
     * background and text color are always derived from the full status id. The icon is shown only
     * when an icon view exists and the AllowedFeatures UI check passes; otherwise it is hidden.
     */
    public static void setStatus(TextView statusView, ImageView statusIcon, String status, String shortStatus) {
        if (statusView != null) {
            statusView.setText(BaseUtils.isNotNull(shortStatus) ? shortStatus : status);
            int backgroundId = getBackground(status);
            if (backgroundId != 0) {
                statusView.setBackgroundResource(backgroundId);
            } else {
                statusView.setBackgroundDrawable(null);
            }
            statusView.setTextColor(getStatusTextColor(statusView.getContext(), status));
        }

        boolean visible = statusIcon != null && AllowedFeatures.useHsbcUi();
        if (visible) {
            OrderStatus orderStatus = OrderStatus.getById(status);
            statusIcon.setImageResource(orderStatus.getHsbcIconResId());
            statusIcon.setContentDescription(L.getString(R.string.ACCESSIBILITY_STATUS, orderStatus.getDisplayName()));
        }
        BaseUIUtil.visibleOrGone(statusIcon, visible);
    }

    /**
     * Filled maps to the positive bubble and cancelled to the negative bubble. Every other or
     * missing status keeps the neutral bubble, so 0 is never returned and the null branch in
     * setStatus is not reached.
     */
    private static int getBackground(String status) {
        int backgroundId = R.drawable.impact_bubble_neutral;
        if (BaseUtils.isNotNull(status)) {
            OrderStatus orderStatus = OrderStatus.getById(status);
            switch (orderStatus) {
                case FILLED:
                    backgroundId = R.drawable.impact_bubble_positive;
                    break;
                case CANCELLED:
                    backgroundId = R.drawable.impact_bubble_negative;
                    break;
            }
        }
        return backgroundId;
    }
}
