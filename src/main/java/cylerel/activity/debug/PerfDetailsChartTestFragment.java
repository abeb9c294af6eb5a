/*
 * Debug page that requests a performance chart for a conidex typed by the user and draws it in a
 * PerformanceChartView. The nested StatefullSubscription owns the request state: loadChart resets
 * it and asks Control for the chart, and the callbacks store either an error message or the
 * series. That state reaches the fragment through setChartData, either at once if a fragment is
 * bound or from preBind when one binds later. The subscription is fetched or created in
 * onResumeGuarded.
 */
package cylerel.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import chain.IPerformanceChartProcessor;
import chain.OptionChainDataRequest;
import chain.PerformanceChartPoint;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.base.IBaseFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.chart.profit.PerformanceChartData;
import cylerel.shared.chart.profit.PerformanceChartView;
import cylerel.shared.i18n.L;

import java.util.List;

import utils.S;

public class PerfDetailsChartTestFragment extends BaseFragment<PerfDetailsChartTestFragment.IntSubscription>
{
    private PerformanceChartView m_performanceDetailsChart;
    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.performance_details_chart_test, container, false);
        m_performanceDetailsChart = (PerformanceChartView) view.findViewById(R.id.performance_chart);
        view.findViewById(R.id.request_chart).setOnClickListener(v -> requestChart());
        return view;
    }

    @Override
    public void onResumeGuarded()
    {
        super.onResumeGuarded();
        getOrCreateSubscription();
    }

    private void requestChart()
    {
        final EditText conidExField = (EditText) rootView().findViewById(R.id.conidex);
        final String conidEx = conidExField.getText().toString().trim();
        // Nothing is requested when BaseUtils.isNotNull rejects the trimmed text.
        if (BaseUtils.isNotNull(conidEx)) {
            m_performanceDetailsChart.setLabel(L.getString(R.string.LOADING));
            getSubscription().loadChart(conidEx);
        }
    }

    @Override
    public IntSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params)
    {
        return new IntSubscription(key);
    }

    private void setChartData(final String errorLabel, final List<PerformanceChartPoint> series)
    {
        // An error label wins over the series; if both are null, the chart is left unchanged.
        if (BaseUtils.isNotNull(errorLabel)) {
            m_performanceDetailsChart.setLabel(errorLabel);
        } else if (series != null) {
            m_performanceDetailsChart.setChartData(new PerformanceChartData(series));
        }
    }

    public static class IntSubscription extends StatefullSubscription
    {
        public IntSubscription(BaseSubscription.SubscriptionKey key)
        {
            super(key);
        }

        /**
         * Last outcome of loadChart, held in the subscription so a fragment that binds later can
         * be redrawn from it.
         */
        public List m_series;
        public String m_error;

        public void loadChart(String conidEx)
        {
            m_series = null;
            // Loading is carried in the error slot. A fragment bound before the reply arrives gets
            // setChartData(LOADING, null) and shows the loading label.
            m_error = L.getString(R.string.LOADING);
            final OptionChainDataRequest request = OptionChainDataRequest.createPerformanceChartRequest(conidEx, 1);
            Control.instance().requestPerformanceChart(request, new IPerformanceChartProcessor()
            {
                @Override
                public void fail(String message)
                {
                    S.err("performanceChartRequest error: " + message);
                    m_error = message;
                    notifyFragmentIfNeeded();
                }

                @Override
                public void onPerformanceChart(List series, String label)
                {
                    m_error = null;
                    m_series = series;
                    notifyFragmentIfNeeded();
                }

                private void notifyFragmentIfNeeded()
                {
                    // fragment() can be null when nothing is bound; the state then waits in the
                    // fields until preBind pushes it.
                    final IBaseFragment fragment = fragment();
                    if (fragment != null) {
                        notifyFragment(fragment);
                    }
                }
            });
        }

        @Override
        public void preBind(IBaseFragment fragment)
        {
            super.preBind(fragment);
            // Example: after a rotation the new fragment binds, preBind pushes (null, series), and
            // the chart is redrawn without a new request.
            notifyFragment(fragment);
        }

        private void notifyFragment(IBaseFragment fragment)
        {
            ((PerfDetailsChartTestFragment)fragment).setChartData(m_error, m_series);
        }

        @Override
        public void onSubscribe()
        {

        }

        @Override
        public void onUnsubscribe()
        {

        }
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState)
    {

    }

    @Override
    public String toString()
    {
        // Tab title in DebugActivity.
        return "PDChart";
    }
}
