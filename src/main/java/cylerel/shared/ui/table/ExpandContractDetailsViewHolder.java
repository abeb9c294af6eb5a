/*
 * Binds the expanded detail cells of a table row to the Record from the row's expander data
 * provider. update lets the superclass bind first. When a provider exists, it fills today's high
 * and low, then a second titled pair of cells whose meaning depends on the security type; without
 * a provider the four value cells are blanked. Cells that show prices go through
 * PriceRenderer.prepare before their text is set, with a CashPriceSupport wrapping the record so
 * the renderer gets the record's price rendering hint.
 */
package cylerel.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.Record;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

/**
 * ViewHolder for default expand contract data: description, local symbol, type (STK, OPT, FUT) + today high/low etc
 */
public class ExpandContractDetailsViewHolder extends ExpandContDetViewHolder {

    /**
     * Cells under title_1, which the constructor labels once with the today high/low string; the
     * record's high and low are shown here.
     */
    public final AdjustableTextView m_todayHigh;
    public final AdjustableTextView m_todayLow;
    /**
     * Second pair of value cells under m_title2; setSecondaryTitleAndValues chooses both the title
     * and what these cells show from the security type.
     */
    public final AdjustableTextView m_value21;
    public final AdjustableTextView m_value22;
    public final TextView m_title2;

    public ExpandContractDetailsViewHolder(final View view) {
        // Single-column variant: passes hasTwoColumns as false to the main constructor.
        this(view, false);
    }

    public ExpandContractDetailsViewHolder(final View view, final boolean hasTwoColumns) {
        super(view, hasTwoColumns);
        m_todayHigh = (AdjustableTextView) view.findViewById(R.id.value_1_1);
        m_todayLow = (AdjustableTextView) view.findViewById(R.id.value_1_2);
        m_value21 = (AdjustableTextView) view.findViewById(R.id.value_2_1);
        m_value22 = (AdjustableTextView) view.findViewById(R.id.value_2_2);
        TextView val = (TextView) view.findViewById(R.id.title_1);
        val.setText(R.string.TODAY_HL);
        m_title2 = (TextView) view.findViewById(R.id.title_2);
        // Each cell is looked up by id first, then all four value cells are handed together to
        // BaseUIUtil.setSmallestTextSize.
        BaseUIUtil.setSmallestTextSize(view, m_todayHigh, m_todayLow, m_value21, m_value22);
    }


    @Override
    public void update(BaseTableRow row) {
        super.update(row);
        final CtExpanderDataProvider provider = (CtExpanderDataProvider) row.expanderDataProvider();
        if (provider != null) {
            Record r = provider.record();
            final int mktDataShowMode = BaseUIUtil.getMktDataShowMode(r, r.getExchangeOrListingExchange(), false);
            // show mode 6 is painted with the frozen color
            updateTodayHighLow(row, mktDataShowMode == 6 ? BaseUIUtil.getColorFromTheme(context(), R.attr.frozen_fg) : defaultFgColor());
            setSecondaryTitleAndValues(r);
        } else {
            // The holder can be bound to another row, so without a provider the old values are
            // cleared rather than left showing.
            m_todayHigh.setText("");
            m_todayLow.setText("");
            m_value21.setText("");
            m_value22.setText("");
        }
    }




    public final void updateTodayHighLow(BaseTableRow row, int color) {
        // The provider is cast and used without a null check, so callers must make sure the row
        // has one; update calls this only inside its provider check.
        final CtExpanderDataProvider prov = (CtExpanderDataProvider) row.expanderDataProvider();
        final Record record = prov.record();
        final ICashPriceSupport rules = new CashPriceSupport(record);
        // prepare runs on each cell before its text is set, with the rules object carrying the
        // record's price rendering hint.
        PriceRenderer.prepare(rules, m_todayHigh, record.high());
        PriceRenderer.prepare(rules, m_todayLow, record.low());
        m_todayHigh.setTextColor(color);
        m_todayHigh.setText(record.high());
        m_todayLow.setTextColor(color);
        m_todayLow.setText(record.low());
    }

    public final void setSecondaryTitleAndValues(final Record record) {
        // Picks the second title and values by security type. Example: a FUT record gets the title
        // FUT_OI/PRIOR_CLOSE, open interest in the first cell and prior close in the second. A
        // type not matched below falls to the last branch and shows the 52-week high and low.
        final SecType secType = SecType.get(record.secType());
        // The first cell's pips setting is reset to 0 on every call, whichever branch runs.
        m_value21.pips(0);
        if (SecType.FUT == secType) {
            // The capacity is only a starting size; the builder grows if the two localized strings
            // are longer.
            StringBuilder sb = new StringBuilder(20);
            sb.append(L.getString(R.string.FUT_OI)).append("/");
            sb.append(L.getString(R.string.PRIOR_CLOSE));
            m_title2.setText(sb.toString());
            m_value21.setText(record.futOpenInterest());
            final ICashPriceSupport rules = new CashPriceSupport(record);
            final String priorClose = record.priorClose();
            PriceRenderer.prepare(rules, m_value22, priorClose);
            m_value22.setText(record.priorClose());
        } else if (SecType.OPT == secType || SecType.FOP == secType) {
            m_title2.setText(R.string.GREEKS);
            // A missing greek leaves its value empty, so no earlier value stays shown.
            if (BaseUtils.isNotNull(record.delta())) {
                m_value21.setText("\u03B4 " + record.delta());
            } else {
                m_value21.setText("");
            }
            if (BaseUtils.isNotNull(record.gamma())) {
                m_value22.setText("\u03B3 " + record.gamma());
            } else {
                m_value22.setText("");
            }
        } else if (SecType.WAR == secType || SecType.IOPT == secType) {
            m_title2.setText(R.string.MRK_PR);
            m_value21.setText(record.markPrice());
            // Types with a single value clear the second cell, so a value from an earlier binding
            // doesn't stay.
            m_value22.setText("");
        }  else if (SecType.CMDTY ==  secType || SecType.CASH ==  secType) {
            m_title2.setText(R.string.PRIOR_CLOSE);
            final ICashPriceSupport rules = new CashPriceSupport(record);
            final String priorClose = record.priorClose();
            PriceRenderer.prepare(rules, m_value21, priorClose);
            m_value21.setText(priorClose);
            m_value22.setText("");
        }else if (SecType.BOND == secType || SecType.BILL == secType) {
            m_title2.setText(R.string.LST_YILD);
            m_value21.setText(record.lastYield());
            m_value22.setText("");
        } else if (SecType.UNKNOWN == secType) {
            // An unknown type clears the title and both cells.
            m_title2.setText("");
            m_value21.setText("");
            m_value22.setText("");
        } else {
            m_title2.setText(R.string.HL_52);
            m_value21.setText(record.high52week());
            m_value22.setText(record.low52week());
        }
        // Colors are reset after every branch, so the frozen color set in update reaches only
        // today's high and low.
        m_value21.setTextColor(defaultFgColor());
        m_value22.setTextColor(defaultFgColor());
    }

    /**
     * Adapter that gives PriceRenderer the record's price rendering hint; the hint is read from
     * the record on each call, not stored.
     */
    public static class CashPriceSupport implements ICashPriceSupport {
        public final Record m_record;

        public CashPriceSupport(final Record record) {
            m_record = record;
        }

        @Override
        public int getPriceRenderingHint() {
            return m_record.priceRenderingHint();
        }
    }
}
