package cylerel.shared.ui.table;

import cylerel.activity.liveorders.OrdersActionColumn;
import cylerel.activity.liveorders.OrdersContractDetailsColumn;
import cylerel.activity.liveorders.OrdersFillPriceColumn;
import cylerel.activity.liveorders.OrdersLastColumn;
import cylerel.activity.liveorders.OrdersTypeColumn;
import cylerel.activity.trades.unlimited.UnlimitedTradesHeaderAccountColumn;
import cylerel.activity.trades.unlimited.UnlimitedTradesHeaderDateColumn;
import cylerel.activity.trades.unlimited.UnlimitedTradesHeaderPnlColumn;
import cylerel.activity.trades.unlimited.UnlimitedTradesPnlColumn;
import cylerel.activity.trades.unlimited.UnlimitedTradesPriceAmtCommColumn;
import cylerel.activity.trades.unlimited.UnlimitedTradesRow;
import cylerel.activity.trades.unlimited.UnlimitedTradesTradeColumn;

/**
 * The layouts (column sets) of the app's tables.
 */
public class BaseLayoutManager {

    /**
     * The live orders table: contract, action, type, fill price and last price, then the columns
     * the user chose (WebAppColumnsChooserActivity keeps them under "LIVE_ORDERS").
     */
    public static Layout getLiveOrdersLayout() {
        Layout layout = new Layout<>(new OrdersContractDetailsColumn(), new OrdersActionColumn(), new OrdersTypeColumn(),
                new OrdersFillPriceColumn(), new OrdersLastColumn()).layoutId("LIVE_ORDERS");
        layout.columns().addAll(webAppColumns("LIVE_ORDERS", ""));
        return layout;
    }

    private static final BaseLayoutManager s_instance = new BaseLayoutManager();

    public static BaseLayoutManager instance() {
        return s_instance;
    }

    /**
     * The layout of the name among the layouts of a row group; the only group is the unlimited
     * trades rows (trade, date header and account header rows). Null for an unknown one.
     */
    public Layout<UnlimitedTradesRow> getLayout(String layoutName, String rowGroup) {
        if ("UNLIMITED_TRADES_ROW".equals(rowGroup)) {
            switch (layoutName) {
                case "UNLIMITED_TRADES":
                    return new Layout<>(new UnlimitedTradesTradeColumn("trade", 0), new UnlimitedTradesPriceAmtCommColumn("fillPriceAmtComm", 1),
                            new UnlimitedTradesPnlColumn("pnl", 2));
                case "UNLIMITED_TRADES_DATE_HEADER":
                    return new Layout<>(new UnlimitedTradesHeaderDateColumn("date", 0), new UnlimitedTradesHeaderPnlColumn("datePnl", 1));
                case "UNLIMITED_TRADES_ACCOUNT_HEADER":
                    return new Layout<>(new UnlimitedTradesHeaderAccountColumn("account", 0));
                default:
            }
        }
        return null;
    }

    /**
     * The columns of the market data panel of contract details of the sec type: those the user
     * chose, else the default ones; kept under the sec type's key.
     */
    public static Layout getMktDataPanelLayout(String secTypeKey) {
        return webAppColumnsLayout(secTypeKey);
    }

    /** The columns of the underlying's panel for contracts of the sec type. */
    public static Layout getUnderLyingMktDataPanelLayout(String secTypeKey) {
        return webAppColumnsLayout("UNDERLYING_" + secTypeKey);
    }

    private static Layout webAppColumnsLayout(String layoutId) {
        return new Layout<>(webAppColumns(layoutId, column.WebAppColumnsDescriptorWrapper.DEFAULT_MKT_PANEL_COLUMNS)
                .toArray(new Column[0])).layoutId(layoutId);
    }

    /** The web-app columns the user chose for the layout, else those of the default ids. */
    private static java.util.List<Column> webAppColumns(String layoutId, String defaultIds) {
        cylerel.shared.persistent.UserPersistentStorage storage = cylerel.shared.persistent.UserPersistentStorage.instance();
        String ids = storage != null ? storage.webAppColumnIds(layoutId) : null;
        java.util.List<Column> columns = new java.util.ArrayList<>();
        for (String id : (ids != null ? ids : defaultIds).split(",")) {
            Column webAppColumn = column.WebAppColumnsDescriptorWrapper.mktPanelColumn(id);
            if (webAppColumn != null) {
                columns.add(webAppColumn);
            }
        }
        return columns;
    }
}
