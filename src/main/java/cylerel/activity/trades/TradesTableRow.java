package cylerel.activity.trades;

import android.content.Context;

import amc.table.BaseTableRow;

import contract.SecType;

import trades.Trade;

import utils.SharedUtils;

/**
 * A row of the trades table: one trade, or (NoDataRow) a message where trades would be.
 */
public class TradesTableRow extends BaseTableRow {
    private final Trade m_trade;

    public TradesTableRow(Trade trade) {
        m_trade = trade;
    }

    public Trade trade() {
        return m_trade;
    }

    public boolean isTradeRow() {
        return true;
    }

    public SecType secType() {
        return SecType.get(m_trade.secType());
    }

    public String execId() {
        return m_trade.executionId();
    }

    /** The line under the symbol: the contract's second description. */
    public String getInfo() {
        return m_trade.contractDescription2();
    }

    public String getSymbol() {
        return m_trade.symbol();
    }

    public boolean liquidationTrade() {
        return m_trade.liquidationTrade();
    }

    public int getSideColor(Context context) {
        return SharedUtils.getColorBySide(m_trade.side(), context);
    }

    /**
     * A message row (no trades, an error); rowType 0 is centred.
     */
    public static class NoDataRow extends TradesTableRow {
        private final String m_title;
        private final int m_rowType;

        public NoDataRow(String title, int rowType) {
            super(null);
            m_title = title;
            m_rowType = rowType;
        }

        public String title() {
            return m_title;
        }

        public int rowType() {
            return m_rowType;
        }

        @Override
        public boolean isTradeRow() {
            return false;
        }
    }
}
