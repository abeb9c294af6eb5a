/*
 * Renders the rows of a trade details screen, either as name/value pairs or as a contract
 * clarification panel, through one view holder reused for both kinds. On each update the holder
 * checks the row's type. Name/value rows get their text, privacy mode, colour and an optional
 * tooltip dialog, and the clarification UI is cleared and hidden. Clarification rows hide the name
 * and value, drop the tooltip, and pass the row's listener and type to
 * ContractClarificationUILogic. Rows share a liquidation flag that is false unless a subclass
 * overrides it.
 */
package cylerel.activity.trades;

import amc.table.BaseTableRow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import crypto.ContractClarificationOrigin;

import cylerel.app.R;
import cylerel.shared.crypto.ContractClarificationUILogic;
import cylerel.shared.ui.component.FormattedTextView;
import cylerel.shared.ui.component.PrivacyDisplayMode;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.BaseUIUtil;

public class TradeDetailColumn extends Column {
    public TradeDetailColumn(String[] attr) {
        super(100, Gravity.START, R.id.column_0, attr);
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new TradeViewHolder(view);
    }

    public static class TradeViewHolder extends ViewHolder {

        public final TextView m_name;
        public final FormattedTextView m_value;
        public final View m_rowView;
        /**
         * Both colours are read from the theme once per holder, so update only switches between
         * them.
         */
        public final int m_actionTextColor;
        public final int m_defaultTextColor;
        public final ImageView m_tooltipIcon;
        public final ContractClarificationUILogic m_contractClarificationUILogic;

        public TradeViewHolder(View v) {
            super(v);
            m_rowView = v;
            m_name = (TextView)v.findViewById(R.id.name);
            m_value = (FormattedTextView)v.findViewById(R.id.value);
            m_actionTextColor = BaseUIUtil.getAccentTextColor(v);
            m_defaultTextColor = BaseUIUtil.getColorFromTheme(v, R.attr.primary_text);
            m_contractClarificationUILogic = new ContractClarificationUILogic(v, -1);
            m_tooltipIcon = (ImageView)v.findViewById(R.id.tooltip_icon);
        }

        /**
         * With a dialog id, a click on the row shows that dialog, but only if the view's context
         * is an Activity. With null, the click listener is removed and the icon is hidden, so a
         * recycled holder does not keep an earlier row's dialog.
         */
        public final void initTooltipIcon(final Integer tooltipDialog) {
            final boolean tooltipDialogND = tooltipDialog != null;
            if (tooltipDialogND) {
                m_rowView.setOnClickListener(view -> {
                    final Context context = view.getContext();
                    if (context instanceof Activity)
                        ((Activity)context).showDialog(tooltipDialog);
                });
            } else {
                m_rowView.setOnClickListener(null);
            }
            BaseUIUtil.visibleOrGone(m_tooltipIcon, tooltipDialogND);
        }

        @Override
        public void update(BaseTableRow row) {
            if (row instanceof TradeTableRow) {
                // Both views are made visible again because a clarification row shown earlier in
                // this recycled holder hides them.
                m_name.setVisibility(View.VISIBLE);
                m_value.setVisibility(View.VISIBLE);

                TradeTableRow tradeRow = (TradeTableRow)row;
                m_name.setText(tradeRow.name());
                // forceLtr rows pass their value through BaseUIUtil.forceLTRTextDirection before
                // display.
                m_value.setText(tradeRow.forceLtr() ? BaseUIUtil.forceLTRTextDirection(tradeRow.value()) : tradeRow.value());
                initTooltipIcon(tradeRow.tooltipSharedDialogId());

                // The privacy mode is applied on every update, so each row sets its own mode on
                // the shared value view.
                PrivacyDisplayMode pdm = tradeRow.privacyDisplayMode();
                m_value.initPrivacyDisplayMode(pdm);

                // Both branches set a colour: liquidation rows get the accent colour, and any
                // other row must reset the primary colour that a reused view may have lost.
                if (tradeRow.resolveLiquidationTrade()) {
                    m_value.setTextColor(m_actionTextColor);
                } else {
                    m_value.setTextColor(m_defaultTextColor);
                }

                // Clearing the clarification logic first keeps an earlier clarification request
                // from this holder out of a name/value row.
                m_contractClarificationUILogic.cleanUp();
                m_contractClarificationUILogic.hideUI();
            } else if (row instanceof ContractClarificationRow) {
                m_name.setVisibility(View.GONE);
                m_value.setVisibility(View.GONE);
                initTooltipIcon(null);
                ContractClarificationRow clarificationRow = (ContractClarificationRow) row;
                m_contractClarificationUILogic.onClarificationListener(clarificationRow.contractClarificationListener());
                // Clarifications from this screen are requested with the POSITION origin.
                m_contractClarificationUILogic.requestClarification(clarificationRow.contractClarificationType(),
                        ContractClarificationOrigin.POSITION);
            }
        }
    }

    /**
     * Base for rows of this column; resolveLiquidationTrade returns false here, so only subclasses
     * that override it get the accent colour.
     */
    public static abstract class BaseTradeRow extends BaseTableRow {
        public boolean resolveLiquidationTrade() {
            return false;
        }
    }

    public static class ContractClarificationRow extends BaseTradeRow {

        public final String m_contractClarificationType;
        /**
         * The listener is set after construction and can still be null when update passes it on.
         */
        public ContractClarificationUILogic.OnClarificationListener m_contractClarificationListener;

        public ContractClarificationRow(String clarificationType) {
            m_contractClarificationType = clarificationType;
        }

        public ContractClarificationUILogic.OnClarificationListener contractClarificationListener() {
            return m_contractClarificationListener;
        }

        public void contractClarificationListener(ContractClarificationUILogic.OnClarificationListener contractClarificationListener) {
            m_contractClarificationListener = contractClarificationListener;
        }

        public String contractClarificationType() {
            return m_contractClarificationType;
        }
    }
}
