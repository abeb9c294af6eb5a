package cylerel.shared.ui.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The columns a table shows, in order; T is the row type of the table.
 */
public class Layout<T> {
    private final List<Column> m_columns;

    public Layout(Column... columns) {
        m_columns = new ArrayList<>(Arrays.asList(columns));
    }

    public List<Column> columns() {
        return m_columns;
    }

    /**
     * The market data fields (MktDataField ids, Integers) of the columns other than the order
     * columns; null when there are none.
     */
    public List getColumnsMktDataField() {
        return fields(false);
    }

    /**
     * The order data fields (MktDataField ids, Integers) of the order columns; null when none.
     */
    public List getColumnsMktDataFieldForOrders() {
        return fields(true);
    }

    private List fields(boolean orderColumns) {
        List<Integer> ret = new ArrayList<>();
        for (Column column : m_columns) {
            if (column instanceof IMktDataColumn && column.orderDataColumn() == orderColumns) {
                for (Integer field : ((IMktDataColumn) column).getMktDataField()) {
                    if (field != null && field != Integer.MAX_VALUE && !ret.contains(field)) {
                        ret.add(field);
                    }
                }
            }
        }
        return ret.isEmpty() ? null : ret;
    }

    private String m_layoutId;

    /** The key the user's choice of the layout's columns is kept under; null for a fixed one. */
    public String layoutId() {
        return m_layoutId;
    }

    public Layout<T> layoutId(String layoutId) {
        m_layoutId = layoutId;
        return this;
    }

    /** The columns that the web apps' columns descriptor offers (WebAppColumn). */
    public List<Column> webAppColumns() {
        List<Column> ret = new ArrayList<>();
        for (Column column : m_columns) {
            if (column instanceof cylerel.shared.columnchooser.WebAppColumn) {
                ret.add(column);
            }
        }
        return ret;
    }
}
