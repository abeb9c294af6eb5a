package history;

import chart.TimeSeriesKey;

import com.connection.fix.FixUtils;

import control.PriceRule;

import java.util.Arrays;
import java.util.regex.Pattern;

import messages.MapIntToString;
import messages.tags.FixTags;

import utils.S;

/**
 * The bars of one chart reply, oldest first, with the price bands of the contract (their low edges
 * and increments), and whether the data is a snapshot without live updates.
 */
public class TimeSeriesData {
    private final TimeSeriesKey m_key;
    private final double[] m_open;
    private final double[] m_high;
    private final double[] m_low;
    private final double[] m_close;
    private final double[] m_lowEdges;
    private final double[] m_priceIncrementIntervals;
    private final PriceData m_priceData;
    private final TimeSeriesManager.RequestStatus m_requestStatus;

    /** The price data that goes with the bars. */
    public static class PriceData {
        private final PriceRule m_priceRule;

        public PriceData(PriceRule priceRule) {
            m_priceRule = priceRule;
        }

        public PriceRule priceRule() {
            return m_priceRule;
        }
    }

    public TimeSeriesData(TimeSeriesKey key, double[] open, double[] high, double[] low, double[] close,
                          double[] lowEdges, double[] priceIncrementIntervals,
                          TimeSeriesManager.RequestStatus requestStatus) {
        m_key = key;
        m_open = open;
        m_high = high;
        m_low = low;
        m_close = close;
        m_lowEdges = lowEdges;
        m_priceIncrementIntervals = priceIncrementIntervals;
        m_priceData = new PriceData(new PriceRule(lowEdges, priceIncrementIntervals, false));
        m_requestStatus = requestStatus;
    }

    /** Reads a chart reply; bars that do not have four numbers are skipped. */
    public static TimeSeriesData fromMessage(TimeSeriesKey key, MapIntToString values) {
        String bars = FixTags.TIME_SERIES_DATA.get(values);
        String[] barTexts = bars == null || bars.isEmpty() ? new String[0] : bars.split(Pattern.quote(FixUtils.GRP_SEP));
        double[][] ohlc = new double[4][barTexts.length];
        int count = 0;
        for (String barText : barTexts) {
            String[] fields = barText.split(Pattern.quote(FixUtils.FLD_SEP));
            if (fields.length < 4) {
                S.warning("TimeSeriesData: bar skipped: " + barText);
                continue;
            }
            try {
                for (int i = 0; i < 4; i++) {
                    ohlc[i][count] = Double.parseDouble(fields[i]);
                }
                count++;
            } catch (NumberFormatException e) {
                S.warning("TimeSeriesData: bar skipped: " + barText);
            }
        }
        TimeSeriesManager.RequestStatus status = FixTags.CHART_SNAPSHOT.isTrue(values)
                ? TimeSeriesManager.RequestStatus.SNAPSHOT : TimeSeriesManager.RequestStatus.REALTIME;
        return new TimeSeriesData(key, Arrays.copyOf(ohlc[0], count), Arrays.copyOf(ohlc[1], count),
                Arrays.copyOf(ohlc[2], count), Arrays.copyOf(ohlc[3], count),
                doubles(FixTags.PRICE_LOW_EDGES.get(values)), doubles(FixTags.PRICE_INCREMENTS.get(values)), status);
    }

    private static double[] doubles(String text) {
        if (text == null || text.isEmpty()) {
            return new double[0];
        }
        String[] parts = text.split(Pattern.quote(FixUtils.FLD_SEP));
        double[] ret = new double[parts.length];
        int count = 0;
        for (String part : parts) {
            try {
                ret[count] = Double.parseDouble(part);
                count++;
            } catch (NumberFormatException e) {
                S.warning("TimeSeriesData: not a number: " + part);
            }
        }
        return Arrays.copyOf(ret, count);
    }

    public TimeSeriesKey key() {
        return m_key;
    }

    public String timePeriod() {
        return m_key == null ? null : m_key.timePeriod();
    }

    public int size() {
        return m_close.length;
    }

    public double open(int i) {
        return m_open[i];
    }

    public double high(int i) {
        return m_high[i];
    }

    public double low(int i) {
        return m_low[i];
    }

    public double close(int i) {
        return m_close[i];
    }

    /** Low edges of the contract's price bands. */
    public double[] lowEdges() {
        return m_lowEdges.clone();
    }

    /** Price increment of each band. */
    public double[] priceIncrementIntervals() {
        return m_priceIncrementIntervals.clone();
    }

    public PriceData priceData() {
        return m_priceData;
    }

    public TimeSeriesManager.RequestStatus requestStatus() {
        return m_requestStatus;
    }

    /** Logs how many bars a pan-back request brought. */
    public void logPanBack() {
        if (m_key != null && m_key.pan() != null && m_key.pan().isPan()) {
            S.log("TimeSeriesData: pan " + m_key.pan() + " gave " + size() + " bars for " + m_key.key());
        }
    }

    @Override
    public String toString() {
        return "TimeSeriesData[" + (m_key == null ? null : m_key.key()) + ", " + size() + " bars, " + m_requestStatus + "]";
    }
}
