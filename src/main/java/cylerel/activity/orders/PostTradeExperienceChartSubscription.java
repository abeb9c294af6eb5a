/*
 * Chart subscription for the post-trade experience view: it builds a line-chart TimeSeriesKey from
 * the record's chart capabilities, preferring the "1m" period, and its save overrides do nothing,
 * so neither key nor period is stored.
 */
package cylerel.activity.orders;

import chart.CapabilityRecords;
import chart.ChartType;
import chart.TimeSeriesKey;

import com.connection.util.BaseUtils;

import contract.ConidEx;

import control.Record;

import cylerel.shared.activity.base.ChartSubscription;
import cylerel.shared.activity.base.ParentSubscription;
import cylerel.shared.chart.ChartUtils;
import cylerel.shared.chart.ChartView;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.BaseUIUtil;

import history.TimeSeriesPan;

import java.util.List;

import utils.ArString;
import utils.ICriteria;
import utils.S;

public class PostTradeExperienceChartSubscription extends ChartSubscription {

    /**
     * Accepts only the exact string "1m"; the Object form casts first, so a non-String input
     * throws ClassCastException.
     */
    public static ICriteria ONE_MONTH_TIME_PERIOD_FILTER = new ICriteria() {
        @Override
        public boolean accept(final Object o) {
            return accept( (String) o);
        }

        public boolean accept(final String period) {
            return BaseUtils.equals( "1m", period);
        }
    };

    public PostTradeExperienceChartSubscription(ParentSubscription parentSubscription) {
        super(parentSubscription, true, ChartView.Mode.postTradeExperience);
    }

    @Override
    public String loggerName() {
        return "PostTradeExperienceChartSubscription";
    }

    @Override
    public void saveToConfig(TimeSeriesKey timeSeriesKey) {
        // nothing to save
    }

    @Override
    public void saveTimePeriod(String timePeriod) {
        // nothing to save
    }

    @Override
    public TimeSeriesKey getTimeSeriesKey(final Record record, final ConidEx contractId) {
        final String secType = record.secType();
        final CapabilityRecords caps = record.getChartCapabilities();

        // ORTH only if enabled in Config and supported by the record
        final boolean useORTH = Config.INSTANCE.chartORTH() && caps.supportsORTH();

        final String sourcePrice = caps.getDefaultSourcePrice(secType);

        // first, get time periods
        // filter only by 1M
        // if  we do not have 1m time period, use last available, if no available, fall back to "1m"
        final ArString timePeriods = caps.getChartPeriods(secType);
        final List<String> filtered = BaseUIUtil.filterList(timePeriods, ONE_MONTH_TIME_PERIOD_FILTER);
        // With periods "1d", "1w", "1y", none matches "1m", so the last one, "1y", is used; a list
        // holding "1m" gives "1m"; when S.isNull reports no periods at all, "1m" is used anyway.
        final String timePeriod = S.isNull(filtered) ?
                (S.isNull(timePeriods) ? "1m" : timePeriods.getString(timePeriods.size() - 1))
                : filtered.get(0);

        // Always a line chart with no pan; source price and FX precision follow the record's
        // security type.
        final TimeSeriesKey tsk = new TimeSeriesKey(contractId, sourcePrice, timePeriod, null, ChartType.LINE, null, null, null, useORTH,
                ChartUtils.fxPrecision(secType),
                TimeSeriesPan.NONE);
        return tsk;
    }
}
