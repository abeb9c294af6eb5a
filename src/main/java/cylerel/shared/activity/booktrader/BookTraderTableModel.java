package cylerel.shared.activity.booktrader;

import cylerel.shared.ui.table.BaseTableModel;

/**
 * The book trader's rows (BookTraderBaseRow, one per price), filled by its logic.
 */
public class BookTraderTableModel extends BaseTableModel {
    private BookTraderLogic m_logic;

    public BookTraderLogic logic() {
        return m_logic;
    }

    public void logic(BookTraderLogic logic) {
        m_logic = logic;
    }
}
