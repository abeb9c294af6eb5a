package cylerel.activity.orders;

import account.Account;

import control.Record;

import cylerel.shared.activity.base.ChartSubscription;
import cylerel.shared.activity.base.ChildSubscription;
import cylerel.shared.activity.base.ParentSubscription;
import cylerel.shared.chart.ChartView;

import chart.TimeSeriesKey;

import java.util.Collections;
import java.util.List;

/**
 * The chart of the order ticket's price select pane: the contract's chart with its live orders,
 * subscribed while this subscription is. It remembers whether the user picked a price on it, so
 * the order names the chart trader as its origin.
 */
public class ChartPriceSelectSubscription extends ParentSubscription {
    private volatile Record m_record;
    private volatile boolean m_priceChangedInChartTrader;

    public ChartPriceSelectSubscription(SubscriptionKey key) {
        super(key);
    }

    @Override
    public ChildSubscription createChildSubscription() {
        return new PriceSelectChart(this);
    }

    public PriceSelectChart chartSubscription() {
        return (PriceSelectChart) childSubscription();
    }

    /** The contract to chart; a new one is charted at once while subscribed. */
    public void record(Record record) {
        if (record != null && record != m_record) {
            m_record = record;
            if (subscribed()) {
                chartSubscription().subscribe(record.conidExchObj(), record);
            }
        }
    }

    public Record record() {
        return m_record;
    }

    @Override
    protected void onSubscribe() {
        if (m_record != null) {
            chartSubscription().subscribe(m_record.conidExchObj(), m_record);
        }
    }

    @Override
    protected void onUnsubscribe() {
        ChildSubscription chart = chartSubscription();
        if (chart.subscribed()) {
            chart.unsubscribe(chart.key(), true);
        }
    }

    public boolean getPriceChangedInChartTrader() {
        return m_priceChangedInChartTrader;
    }

    public void priceChangedInChartTrader(boolean changed) {
        m_priceChangedInChartTrader = changed;
    }

    /** The chart shows the alerts of the account chosen; a new account's are asked for. */
    public void notifyAccountChanged(Account oldAccount) {
        ChildSubscription chart = chartSubscription();
        if (chart.subscribed()) {
            chart.resubscribe();
        }
    }

    @Override
    public String loggerName() {
        return "ChartPriceSelectSubscription";
    }

    /**
     * The chart itself: an order chart whose lines can be traded on.
     */
    public static class PriceSelectChart extends ChartSubscription {
        public PriceSelectChart(ParentSubscription parent) {
            super(parent, false, ChartView.Mode.exitStrategy, true);
        }

        /** The time period shown, or null before the chart has one. */
        public String timePeriod() {
            TimeSeriesKey key = getTimeSeriesKey();
            return key != null ? key.timePeriod() : null;
        }

        /** The time periods the contract can be charted for. */
        public List<String> timePeriods() {
            TimeSeriesKey key = getTimeSeriesKey();
            return key != null && params() != null ? getTimePeriodOrBarSizeList(key) : Collections.emptyList();
        }
    }
}
