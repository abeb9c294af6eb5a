package cylerel.shared.ui.table;

import android.view.View;

import amc.table.BaseTableRow;

import cylerel.shared.ui.table.sort.Sorter;

/**
 * One column of a table: its id (for logs and tests), weight (share of the row's width),
 * alignment (Gravity), the id of the cell's text view, its header(s), the layout of its cell
 * (0: a plain text view with that id) and its sorter. Subclasses make the cell's view holder.
 */
public abstract class Column {
    private final String m_id;
    private final int m_weight;
    private final int m_align;
    private int m_cellResourceId;
    private final String[] m_headers;
    private int m_cellLayoutId;
    private int m_headerCellLayoutId;
    private Sorter m_sorter;
    private Object m_configurable;

    public Column(String id, int weight, int align, int cellResourceId, String[] headers) {
        m_id = id;
        m_weight = weight;
        m_align = align;
        m_cellResourceId = cellResourceId;
        m_headers = headers;
    }

    public Column(int weight, int align, int cellResourceId, String... headers) {
        this(null, weight, align, cellResourceId, headers);
    }

    public abstract ViewHolder createViewHolder(View cell);

    public String getIdForLogOrAqa() {
        return m_id != null ? m_id : getClass().getSimpleName();
    }

    public int weight() {
        return m_weight;
    }

    public int align() {
        return m_align;
    }

    public int cellResourceId() {
        return m_cellResourceId;
    }

    public void cellResourceId(int cellResourceId) {
        m_cellResourceId = cellResourceId;
    }

    public String[] headers() {
        return m_headers;
    }

    /** The full title: the first header. */
    public String columnName() {
        return m_headers != null && m_headers.length > 0 ? m_headers[0] : "";
    }

    public String shortTitle() {
        return columnName();
    }

    public int cellLayoutId() {
        return m_cellLayoutId;
    }

    public void cellLayoutId(int cellLayoutId) {
        m_cellLayoutId = cellLayoutId;
    }

    public int headerCellLayoutId() {
        return m_headerCellLayoutId;
    }

    public void headerCellLayoutId(int headerCellLayoutId) {
        m_headerCellLayoutId = headerCellLayoutId;
    }

    public Sorter sorter() {
        return m_sorter;
    }

    public void sorter(Sorter sorter) {
        m_sorter = sorter;
    }

    /** What the column chooser configures this column through (the column itself, or null). */
    public Object getConfigurable() {
        return m_configurable;
    }

    public void configurable(Object configurable) {
        m_configurable = configurable;
    }

    /** The value the column's sorter orders the row by; none by default. */
    public Object getValueForSort(BaseTableRow row) {
        return null;
    }

    /** Whether the column shows data of the order (the live orders request's fields). */
    public boolean orderDataColumn() {
        return false;
    }

    /** Marks the column as one the user may choose for the page; returns it. */
    public static Column configurable(Column column) {
        column.configurable((Object) column);
        return column;
    }

    /** Marks the column as one of a partitioned portfolio; returns it. */
    public static Column forPartition(Column column) {
        column.m_forPartition = true;
        return column;
    }

    private boolean m_forPartition;

    public boolean isForPartition() {
        return m_forPartition;
    }

    /** Whether a tap on the header switches the column among its headers (it has more than one). */
    public boolean switchableOnTap() {
        return m_headers != null && m_headers.length > 1;
    }

    /** Shows the column's title in its header cell. */
    public void setupHeader(android.widget.TextView header) {
        header.setText(shortTitle());
    }
}
