package cylerel.shared.chart;

/**
 * The order prices a chart trader line can stand for.
 */
public enum ChartTraderLinePriceType {
    limit,
    stop,
    trigger,
    priceCap
}
