package cylerel.shared.chart;

import contract.ConidEx;
import contract.SecType;

import control.Record;

/**
 * Small chart helpers.
 */
public final class ChartUtils {
    /** Decimals of forex chart prices (pips plus one digit). */
    public static final int FX_PRECISION = 5;

    private ChartUtils() {
    }

    /**
     * The number of decimals the chart prices are requested with: FX_PRECISION for forex, 0 (the
     * server's default) otherwise.
     */
    public static int fxPrecision(String secType) {
        return SecType.CASH.key().equals(secType) ? FX_PRECISION : 0;
    }

    /**
     * True when the contract of the record can be charted inside its screens: the record is known,
     * it is not a combo and the server does not restrict its chart.
     */
    public static boolean supportsIntegratedChart(Record record) {
        if (record == null) {
            return false;
        }
        final ConidEx conidEx = record.conidExchObj();
        return conidEx != null && !conidEx.isCombo() && !Boolean.TRUE.equals(record.restrictChart());
    }
}
