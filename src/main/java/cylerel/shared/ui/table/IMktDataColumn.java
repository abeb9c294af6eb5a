package cylerel.shared.ui.table;

/**
 * A column whose cells show market data fields: the fields (MktDataField ids) to subscribe.
 */
public interface IMktDataColumn {
    Integer[] getMktDataField();
}
