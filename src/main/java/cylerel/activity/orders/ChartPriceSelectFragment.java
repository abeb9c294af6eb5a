/*
 * Builds the chart pane beside the order ticket and keeps it in step with the contract's record
 * and with the order. updateFromRecord first stores the record in the subscription, then builds
 * the header and chart adapter on the first record and only updates them afterwards. The chart
 * subscription is bound to this fragment when the chart is built and unbound in
 * onDestroyViewGuarded. The order screen passes in a provider through priceSelectProvider; the
 * header tap, the snapshot button and the pane's visibility all go through it, so they do nothing
 * while it is null.
 */
package cylerel.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.connection.util.BaseUtils;

import control.Record;

import cylerel.activity.base.BaseFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.ChartSubscription;
import cylerel.shared.chart.ChartAdapter;
import cylerel.shared.chart.ChartSettingsDialog;
import cylerel.shared.chart.ChartTraderLinePriceType;
import cylerel.shared.chart.ChartView;
import cylerel.shared.chart.IChartPaintCallback;
import cylerel.shared.chart.IPriceSelectProvider;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.BaseUIUtil;

import orders.OrderRulesResponse;

/**
 * The chart pane beside the order ticket: the contract's chart under a header with its symbol
 * and last price. A tap on the header takes the last price as the order's limit price and closes
 * the pane. Without streaming market data a snapshot button asks for the data.
 */
public class ChartPriceSelectFragment extends BaseFragment<ChartPriceSelectSubscription> implements ChartSubscription.IChartFragment {
    /**
     * Set by setSubscription; when present it wins over the fragment's own subscription in
     * getSubscription, so every method here uses it.
     */
    private ChartPriceSelectSubscription m_handedSubscription;
    private IPriceSelectProvider m_provider;
    private PriceSelectHeaderAdapterWithSymbol m_header;
    private ChartAdapter m_chartAdapter;
    private ViewGroup m_chartHolder;
    private View m_content;
    private View m_snapshotButton;
    private Dialog m_settingsDialog;
    /**
     * Only switchToSnapshotMode sets this, and nothing here clears it, so once set the snapshot
     * button stays visible for this fragment.
     */
    private boolean m_snapshotMode;
    /**
     * Holds the result of the last onOeChange; it is false until then, so a header tap does
     * nothing before the order has been reported.
     */
    private boolean m_chartTraderSupported;

    @Override
    public ChartPriceSelectSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return new ChartPriceSelectSubscription(key);
    }

    /** The subscription the order screen kept over a recreation is used instead of a new one. */
    @Override
    public ChartPriceSelectSubscription getSubscription() {
        return m_handedSubscription != null ? m_handedSubscription : super.getSubscription();
    }

    public void setSubscription(ChartPriceSelectSubscription subscription) {
        m_handedSubscription = subscription;
    }

    public void priceSelectProvider(IPriceSelectProvider provider) {
        m_provider = provider;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.chart_price_select, container, false);
        m_content = root.findViewById(R.id.chart_price_select_content);
        m_chartHolder = root.findViewById(R.id.chart_holder);
        m_snapshotButton = root.findViewById(R.id.snapshot_button);
        // The chart is asked for again only when requestSnapshot returns true; a false return
        // leaves the chart as it is.
        m_snapshotButton.setOnClickListener(v -> {
            if (m_provider != null && m_provider.requestSnapshot()) {
                refreshChart();
            }
        });
        root.findViewById(R.id.chart_settings_button).setOnClickListener(v -> {
            // The dialog is kept so that hideChartSettingsDialog and onDestroyViewGuarded can
            // dismiss it later.
            m_settingsDialog = onCreateDialog(40, null, getActivity());
            m_settingsDialog.show();
        });
        // Applies the current snapshot flag to the newly inflated button, so a recreated view
        // keeps the mode.
        updateSnapshotButton();
        return root;
    }

    /** The contract's data changed: the header, and the chart once the contract is known. */
    public void updateFromRecord(Record record) {
        ChartPriceSelectSubscription subscription = getSubscription();
        Activity activity = getActivity();
        View root = getView();
        // Returns without storing the record when the view is gone or the fragment is detached.
        if (record == null || subscription == null || activity == null || root == null) {
            return;
        }
        // Stored first, so the subscription charts a changed contract and selectLastPrice reads
        // this same record.
        subscription.record(record);
        // The header and chart are built once per view; onDestroyViewGuarded clears them, so the
        // next view builds them again.
        if (m_header == null) {
            m_header = new PriceSelectHeaderAdapterWithSymbol(activity, root.findViewById(R.id.price_select_header),
                    v -> selectLastPrice(), true, record);
        }
        m_header.update(record);
        if (m_chartAdapter == null) {
            m_chartAdapter = new ChartAdapter(activity, m_chartHolder, false, subscription.chartSubscription(), ChartView.Mode.exitStrategy, record);
            m_chartHolder.addView(m_chartAdapter.chart());
            subscription.chartSubscription().bind(this);
            // Posted so the size is read after layout; updateChartSize skips the call while the
            // holder's width is still 0.
            m_chartHolder.post(this::updateChartSize);
        } else {
            m_chartAdapter.updateFromRecord(record);
        }
    }

    /** The last price becomes the order's limit price, picked on the chart. */
    private void selectLastPrice() {
        ChartPriceSelectSubscription subscription = getSubscription();
        Record record = subscription != null ? subscription.record() : null;
        if (m_provider == null || record == null || !m_chartTraderSupported || BaseUtils.isNull(record.lastPrice())) {
            return;
        }
        try {
            // Grouping commas are removed before parsing, so "1,234.50" becomes 1234.5; text that
            // is still not a number is logged and ignored.
            double price = Double.parseDouble(record.lastPrice().replace(",", ""));
            m_provider.setPrice(ChartTraderLinePriceType.limit, price);
            // Marks the subscription so that the order is known to have had its price picked on
            // the chart.
            subscription.priceChangedInChartTrader(true);
            m_provider.closeRightPanel();
        } catch (NumberFormatException e) {
            logger().warning(".selectLastPrice not a price: " + record.lastPrice());
        }
    }

    /**
     * The order changed; the pane shows while the price chart is switched on and the order has a
     * price to pick.
     */
    public void onOeChange(Object dataHolder, Long orderId, OrderRulesResponse orderRules) {
        m_chartTraderSupported = isChartTraderSupported(dataHolder);
        if (m_provider != null) {
            // The pane shows only when the order has a limit price and the price chart setting is
            // on; either one being false hides it.
            m_provider.showChartTrader(m_chartTraderSupported && Config.INSTANCE.priceChartInOrderEntry());
        }
    }

    /** Whether the order has a limit price the chart can set. */
    public boolean isChartTraderSupported(Object dataHolder) {
        // A non-null current limit price means the order type carries a limit the chart can move.
        return dataHolder != null && m_provider != null && m_provider.getCurrentPrice(ChartTraderLinePriceType.limit) != null;
    }

    public void switchToSnapshotMode() {
        m_snapshotMode = true;
        updateSnapshotButton();
    }

    public void updateSnapshotButton() {
        BaseUIUtil.visibleOrGone(m_snapshotButton, m_snapshotMode);
    }

    /** Asks for the chart's data again. */
    public void refreshChart() {
        ChartPriceSelectSubscription subscription = getSubscription();
        if (subscription != null) {
            subscription.chartSubscription().resubscribe();
        }
    }

    public void updateChartSize() {
        if (m_chartAdapter != null && m_chartHolder.getWidth() > 0) {
            m_chartAdapter.updateSize(m_chartHolder.getWidth(), m_chartHolder.getHeight());
        }
    }

    /** 1 while the pane is closed (the content faded out), 0 once it is open. */
    public void applyAlpha(float alpha) {
        // The content's alpha is the inverse of the value passed: 0.25 gives 0.75, and 1 makes the
        // content invisible.
        if (m_content != null) {
            m_content.setAlpha(1f - alpha);
        }
    }

    public void deleteAlpha() {
        // Restores full opacity whatever the last applyAlpha value was.
        if (m_content != null) {
            m_content.setAlpha(1f);
        }
    }

    public void hideChartSettingsDialog() {
        if (m_settingsDialog != null && m_settingsDialog.isShowing()) {
            m_settingsDialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        ChartPriceSelectSubscription subscription = getSubscription();
        // Only dialog 40 is built here; without a subscription it also falls through to the base
        // class.
        if (id == 40 && subscription != null) {
            ChartPriceSelectSubscription.PriceSelectChart chart = subscription.chartSubscription();
            // The method references let the dialog read the current period and write a new one
            // straight to the chart subscription.
            return new ChartSettingsDialog(activity, chart.timePeriods(), chart::timePeriod, chart::updateTimeSeriesKey);
        }
        return super.onCreateDialog(id, args, activity);
    }

    @Override
    public IChartPaintCallback getChartPaintCallback() {
        // Null until the first record builds the chart, and null again after the view is
        // destroyed.
        return m_chartAdapter;
    }

    @Override
    public void onDestroyViewGuarded() {
        // The dialog is dismissed and the chart unbound before the adapter is destroyed, so chart
        // updates stop reaching this fragment first.
        hideChartSettingsDialog();
        ChartPriceSelectSubscription subscription = getSubscription();
        if (subscription != null) {
            subscription.chartSubscription().unbind(this);
        }
        if (m_chartAdapter != null) {
            m_chartAdapter.destroy();
            m_chartAdapter = null;
        }
        m_header = null;
        super.onDestroyViewGuarded();
    }

    @Override
    public String loggerName() {
        return "ChartPriceSelectFragment";
    }
}
