package cylerel.shared.chart;

/**
 * The order screen beside a price select chart: it gives the order's prices and takes the prices
 * picked on the chart, and shows or closes the chart pane.
 */
public interface IPriceSelectProvider {
    /** The order's price of that type (a Double), or null when the order has none. */
    Object getCurrentPrice(ChartTraderLinePriceType priceType);

    void setPrice(ChartTraderLinePriceType priceType, double price);

    /** Closes the chart pane. */
    void closeRightPanel();

    void showChartTrader(boolean show);

    /** Asks for a snapshot of the contract's market data; true when it was asked for. */
    boolean requestSnapshot();
}
