package cylerel.activity.trades;

import cylerel.shared.ui.component.PrivacyDisplayMode;

/**
 * One name/value row of the trade details screen, made from a Builder.
 */
public class TradeTableRow extends TradeDetailColumn.BaseTradeRow {
    private final String m_name;
    private final CharSequence m_value;
    private final PrivacyDisplayMode m_privacyDisplayMode;
    private final boolean m_forceLtr;
    private final boolean m_resolveLiquidationTrade;

    private TradeTableRow(Builder builder) {
        m_name = builder.m_name;
        m_value = builder.m_value;
        m_privacyDisplayMode = builder.m_privacyDisplayMode;
        m_forceLtr = builder.m_forceLtr;
        m_resolveLiquidationTrade = builder.m_resolveLiquidationTrade;
    }

    public static TradeTableRow from(Builder builder) {
        return new TradeTableRow(builder);
    }

    public String name() {
        return m_name;
    }

    public CharSequence value() {
        return m_value;
    }

    /** Whether the value is laid out left to right in any locale (numbers, ids). */
    public boolean forceLtr() {
        return m_forceLtr;
    }

    /** The dialog a tap on the row shows, or null for none. */
    public Integer tooltipSharedDialogId() {
        return null;
    }

    public PrivacyDisplayMode privacyDisplayMode() {
        return m_privacyDisplayMode;
    }

    /** Whether the row is the Action of a liquidation trade: accented, a tap explains it. */
    @Override
    public boolean resolveLiquidationTrade() {
        return m_resolveLiquidationTrade;
    }

    /** The values of a row. */
    public static class Builder {
        private final String m_name;
        private final CharSequence m_value;
        private final PrivacyDisplayMode m_privacyDisplayMode;
        private final boolean m_forceLtr;
        private boolean m_resolveLiquidationTrade;

        public Builder(String name, CharSequence value, PrivacyDisplayMode privacyDisplayMode, boolean forceLtr) {
            m_name = name;
            m_value = value;
            m_privacyDisplayMode = privacyDisplayMode;
            m_forceLtr = forceLtr;
        }

        public Builder resolveLiquidationTrade(boolean resolveLiquidationTrade) {
            m_resolveLiquidationTrade = resolveLiquidationTrade;
            return this;
        }
    }
}
