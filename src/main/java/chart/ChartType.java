package chart;

/** How a price chart is drawn. */
public enum ChartType {
    LINE("line"),
    BAR("bar"),
    CANDLE("candle");

    private final String m_key;

    ChartType(String key) {
        m_key = key;
    }

    public String key() {
        return m_key;
    }

    /** Bars and candles are drawn per bar and so need a bar size. */
    public static boolean isBarType(ChartType type) {
        return type == BAR || type == CANDLE;
    }

    /** The type with this key, or null. */
    public static ChartType getChartTypeByKey(String key) {
        for (ChartType type : values()) {
            if (type.m_key.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
