/*
 * Shows one contract's chart over the whole screen. The activity reads the contract from its
 * intent extra and looks up its record. It creates a FullChartSubscription when none is attached
 * yet, then gives that subscription's chart child to a ChartAdapter inside a FrameLayout. The
 * subscription binds its chart before binding itself. While subscribed, it subscribes the chart to
 * the record's contract and unsubscribes it afterwards. The adapter paints the chart, is sized to
 * the holder, and is destroyed with the screen.
 */
package cylerel.activity.contractdetails2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import control.Control;
import control.Record;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.ChartSubscription;
import cylerel.shared.activity.base.ChildSubscription;
import cylerel.shared.activity.base.ParentSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.chart.ChartAdapter;
import cylerel.shared.chart.ChartView;
import cylerel.shared.chart.IChartPaintCallback;

/**
 * The contract's chart over the whole screen, as the full-chart button of contract details opens
 * it for the contract under "cylerel.contractdetails.data": the screen is the chart
 * subscription's IChartActivity, and a period chosen for it is kept as the full chart's.
 */
public class FullChartActivity extends BaseActivity<FullChartActivity.FullChartSubscription> implements ChartSubscription.IChartActivity {
    private FrameLayout m_holder;
    private ChartAdapter m_chartAdapter;

    public static Intent createIntent(Context context, ContractSelectedParcelable contract) {
        return new Intent(context, FullChartActivity.class).putExtra("cylerel.contractdetails.data", contract);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        m_holder = new FrameLayout(this);
        setContentView(m_holder);
        // The record is looked up first because both the new subscription and the adapter need the
        // same record.
        final Record record = Control.instance().getRecord(ContractSelectedParcelable.getFromIntent(getIntent()).conidExchObj(), null);
        // A subscription that is already attached is reused; the record looked up just above is
        // then not stored in it.
        if (getSubscription() == null) {
            // The constructor registers the new subscription with SubscriptionMgr, and the
            // getSubscription() call below depends on that registration.
            new FullChartSubscription(createSubscriptionKey(), record);
        }
        // The mode here must match the one the subscription's child chart is created with in
        // createChildSubscription.
        m_chartAdapter = new ChartAdapter(this, m_holder, true, getSubscription().chart(), ChartView.Mode.exitStrategyNoParabola, record);
        m_holder.addView(m_chartAdapter.chart());
    }

    @Override
    public void onDestroyGuarded() {
        m_chartAdapter.destroy();
        super.onDestroyGuarded();
    }

    @Override
    public IChartPaintCallback getChartPaintCallback() {
        return m_chartAdapter;
    }

    /** The chart subscribes with its subscription, once bound. */
    @Override
    public boolean subscribeInBind() {
        return false;
    }

    @Override
    public void updateChartSize() {
        // Sizes the chart to the holder's current width and height in pixels.
        m_chartAdapter.updateSize(m_holder.getWidth(), m_holder.getHeight());
    }

    /** The chart of the contract, subscribed while the screen is shown. */
    public static class FullChartSubscription extends ParentSubscription {
        private final Record m_record;

        /**
         * The record is fixed here, so the chart subscribes to and unsubscribes from the same
         * contract for the subscription's whole life.
         */
        public FullChartSubscription(SubscriptionKey key, Record record) {
            super(key);
            m_record = record;
            cylerel.app.SubscriptionMgr.setSubscription(this);
        }

        @Override
        public ChildSubscription createChildSubscription() {
            return new ChartSubscription(this, true, ChartView.Mode.exitStrategyNoParabola);
        }

        public ChartSubscription chart() {
            return (ChartSubscription) childSubscription();
        }

        /** The chart paints for the screen before it subscribes. */
        @Override
        public void bind(Activity activity) {
            chart().bind(activity);
            super.bind(activity);
        }

        @Override
        public void unbind(Activity activity) {
            chart().unbind(activity);
            super.unbind(activity);
        }

        @Override
        protected void onSubscribe() {
            // The chart is keyed by the record's conidExchObj, and onUnsubscribe uses the same
            // key.
            chart().subscribe(m_record.conidExchObj(), m_record);
        }

        @Override
        protected void onUnsubscribe() {
            chart().unsubscribe(m_record.conidExchObj(), true);
        }
    }
}
