package cylerel.shared.chart;

import account.Account;

import amc.datamodel.orders.BaseOrderRow;

import android.view.MotionEvent;

import control.PriceRule;
import control.Record;
import control.Side;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import utils.S;

/**
 * State of the chart trader of one chart: the mode, whether live orders are shown, and the
 * lines of the live orders of the contract. Listeners are told when the lines change.
 */
public class ChartTraderModel {
    private static boolean s_extraLogs;

    private final ChartView.Mode m_mode;
    private final boolean m_supportChartTrading;
    private final List<IListener> m_listeners = new CopyOnWriteArrayList<>();
    private final Object m_lock = new Object();
    private List<ChartTraderLine> m_orderLines = new ArrayList<>();
    private volatile boolean m_showLiveOrder;
    private volatile Record m_record;
    private volatile Account m_alertsAccount;
    private volatile boolean m_initialized;
    private volatile boolean m_snapshotReceived;

    /**
     * Told when the model changed; the line is the one that changed, or null.
     */
    public interface IListener {
        void updateFromModel(ChartTraderLine line, MotionEvent ev);
    }

    public ChartTraderModel(ChartView.Mode mode) {
        this(mode, false);
    }

    public ChartTraderModel(ChartView.Mode mode, boolean supportChartTrading) {
        m_mode = mode;
        m_supportChartTrading = supportChartTrading;
    }

    /**
     * True to log the chart trader's details.
     */
    public static boolean extraLogs() {
        return s_extraLogs;
    }

    public static void extraLogs(boolean extraLogs) {
        s_extraLogs = extraLogs;
    }

    public ChartView.Mode mode() {
        return m_mode;
    }

    /**
     * Whether orders may be placed or changed from the chart.
     */
    public boolean supportChartTrading() {
        return m_supportChartTrading;
    }

    public boolean showLiveOrder() {
        return m_showLiveOrder;
    }

    /**
     * Switching live orders off removes their lines.
     */
    public void showLiveOrder(boolean showLiveOrder) {
        m_showLiveOrder = showLiveOrder;
        if (!showLiveOrder) {
            synchronized (m_lock) {
                m_orderLines = new ArrayList<>();
            }
            notifyListeners(null, null);
        }
    }

    public void addListener(IListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(IListener listener) {
        m_listeners.remove(listener);
    }

    public Record record() {
        return m_record;
    }

    public void record(Record record) {
        m_record = record;
    }

    /**
     * Called on each subscribe; the first call starts the model with no lines.
     */
    public void initIfNeeded() {
        if (!m_initialized) {
            m_initialized = true;
            synchronized (m_lock) {
                m_orderLines = new ArrayList<>();
            }
        }
    }

    /**
     * The first data of a chart request arrived.
     */
    public void onChartSnapshoot() {
        m_snapshotReceived = true;
        if (extraLogs()) {
            S.debug("ChartTraderModel: chart snapshot received, mode=" + m_mode);
        }
    }

    /**
     * Makes one line per live order row (BaseOrderRow) while live orders are shown. The price of
     * an order line stays NaN: no order row member gives the order price yet, so such lines are
     * not painted.
     *
     * @param lowEdges                the price grid of the chart data, kept for the price rule
     * @param priceIncrementIntervals the price increments of the chart data
     */
    public void syncWithOrdersModel(utils.ArrayList orders, PriceRule priceRule, Object lowEdges, Object priceIncrementIntervals) {
        final List<ChartTraderLine> lines = new ArrayList<>();
        if (m_showLiveOrder) {
            for (int i = 0; i < orders.size(); i++) {
                final Object row = orders.get(i);
                if (row instanceof BaseOrderRow) {
                    final BaseOrderRow orderRow = (BaseOrderRow) row;
                    final Character side = orderRow.getSide();
                    lines.add(new ChartTraderLine(String.valueOf(orderRow.orderId()),
                            side != null ? Side.get(side.charValue()) : Side.NO_SIDE, Double.NaN, orderRow.getDescription()));
                }
            }
        }
        synchronized (m_lock) {
            m_orderLines = lines;
        }
        if (extraLogs()) {
            S.debug("ChartTraderModel.syncWithOrdersModel: " + lines.size() + " order lines, priceRule=" + priceRule);
        }
    }

    /**
     * The lines to paint.
     */
    public List<ChartTraderLine> lines() {
        synchronized (m_lock) {
            return Collections.unmodifiableList(new ArrayList<>(m_orderLines));
        }
    }

    /**
     * Alerts of this account are wanted on the chart.
     */
    public void subscribeAlerts(Account account) {
        m_alertsAccount = account;
    }

    public void unsubscribeAlerts() {
        m_alertsAccount = null;
    }

    private void notifyListeners(ChartTraderLine line, MotionEvent ev) {
        for (IListener listener : m_listeners) {
            listener.updateFromModel(line, ev);
        }
    }
}
