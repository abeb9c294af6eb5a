/*
 * Connects one contract's chart screen to historical price data, live orders and alerts, and turns
 * incoming data into paint requests for whichever activity or fragment is bound. Subscribing
 * builds a TimeSeriesKey from the contract's chart capabilities and saved Config choices, then
 * asks the time series manager for data through the inner TimeSeriesDataProcessor. Data and
 * failure callbacks, repaints and order syncs are posted to the AWorker queue and dropped when
 * their key no longer matches the processor's current key. The processor's key, m_data and
 * m_message are the shared state that every paint and message path reads. Binding sets the
 * delegate that supplies bitmap sizes and receives finished ChartPaintData; unbinding clears it
 * and the remembered size.
 */
package cylerel.shared.activity.base;

import account.Account;

import amc.table.ArTableRow;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import chart.CapabilityRecords;
import chart.ChartType;
import chart.StudiesSettings;
import chart.TimeSeriesKey;

import com.connection.util.BaseUtils;

import connect.IServiceListener;

import contract.ConidEx;

import control.AllowedFeatures;
import control.Control;
import control.PriceRule;
import control.Record;
import control.Side;

import cylerel.activity.base.IBaseFragment;
import cylerel.shared.R;
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel;
import cylerel.shared.app.AWorker;
import cylerel.shared.chart.ChartBitmapThread;
import cylerel.shared.chart.ChartLookAndFeel;
import cylerel.shared.chart.ChartPaintData;
import cylerel.shared.chart.ChartPainter;
import cylerel.shared.chart.ChartSettingsStudiesHelper;
import cylerel.shared.chart.ChartTraderLine;
import cylerel.shared.chart.ChartTraderModel;
import cylerel.shared.chart.ChartUtils;
import cylerel.shared.chart.ChartView;
import cylerel.shared.chart.IChartPaintCallback;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;

import history.ITimeSeriesDataProcessor;
import history.SourceWidget;
import history.TimeSeriesData;
import history.TimeSeriesManager;
import history.TimeSeriesPan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import utils.ArrayList;
import utils.S;

public class ChartSubscription extends ChildSubscription implements IChartPaintCallback {

	/**
	 * Selects the paint path in dataToPaint: when true a ChartBitmapThread is started per repaint,
	 * otherwise onBitmapReady is called directly.
	 */
	public static boolean s_useChartBitmapThread = false;

	public static final String CHART_EMPTY_MESSAGE = L.getString(R.string.NO_CHART_AVAILABLE);


	public static boolean s_debugChart = false;
	protected TimeSeriesData m_data;
	private IChartPaintCallback m_delegate;
	protected final ParentSubscription m_parent;
	protected final boolean m_fullScreen;
	/**
	 * Text shown instead of a chart (loading, empty or error); a non-null value also counts as
	 * content in the equal-key branch of subscribeToChart, so a resize still refreshes a chart
	 * that only shows a message.
	 */
	protected String m_message;
	protected int m_chartFont = (int) L.getDimension(R.dimen.chart_font_size);
	/**
	 * Bitmap size the current content was last prepared for; compared with the delegate's size to
	 * decide whether an equal-key subscribe must repaint.
	 */
	protected int m_chartWidth;
	protected int m_chartHeight;
	private ChartBitmapThread m_bitmapThread;
	private StudiesSettingsRequestor m_studiesSettingsRequest;

	/**
	 * Single processor instance for the whole subscription; its key marks which time series
	 * results are current, and it is the handle passed when unsubscribing.
	 */
	private final TimeSeriesDataProcessor m_dataProcessor = new TimeSeriesDataProcessor();
	private Bundle m_sharedBundle = new Bundle();
	private final ChartTraderModel m_chartTraderModel;
	private Runnable m_modelCallback;
	ContractLiveOrdersTableModel m_ordersModel;
	/** copy of orders rows - strong referenced */
	private volatile ArrayList m_ordersCopy;
	/**
	 * True only when this subscription itself started the orders model's data subscription, so
	 * doUnSubscribe undoes only what doSubscribe did.
	 */
	private boolean m_ordersSubscribedInt;

	public ChartSubscription(ParentSubscription parentSubscription, boolean fullScreen, ChartTraderModel chartTraderModel) {
		m_parent = parentSubscription;
		m_fullScreen = fullScreen;
		// Any model update triggers a repaint of the current data; a released line is passed on to
		// the delegate only when it has a side or a highlighted button.
		m_chartTraderListener = new ChartTraderModel.IListener() {
			@Override
			public void updateFromModel(ChartTraderLine line, MotionEvent ev) {
				dataToPaint(m_data);
				if (line != null && m_delegate != null) {
					if (line.side() != Side.NO_SIDE || line.highlightedBtn() != null) {
						m_delegate.onChartLineReleased(line, ev);
					}
				}
			}
		};
		m_chartTraderModel = chartTraderModel;
		// Runs after m_chartTraderModel is assigned because applyShowLiveOrder reads its mode.
		applyShowLiveOrder();
	}




	public ChartSubscription(ParentSubscription parentSubscription, boolean fullScreen, ChartView.Mode mode) {
		this(parentSubscription, fullScreen, new ChartTraderModel(mode));
	}


	public ChartSubscription(ParentSubscription parentSubscription, boolean fullScreen, ChartView.Mode mode, boolean supportChartTrading) {
		this(parentSubscription, fullScreen, new ChartTraderModel(mode, supportChartTrading));
	}

	private void applyShowLiveOrder() {
        // Live order lines are shown only if chart trading is allowed, and then either because the
        // user's config asks for it or because the exit strategy and post-trade modes always show
        // them.
        boolean allowTrade = control().allowedFeatures().allowChartTrader();
        ChartView.Mode mode = m_chartTraderModel.mode();
        boolean showImmediately = mode == ChartView.Mode.exitStrategy
                || mode == ChartView.Mode.exitStrategyNoParabola || mode == ChartView.Mode.postTradeExperience;
        boolean setOn = allowTrade && (Config.INSTANCE.showLiveOrder() || showImmediately);
        setShowLiveOrder(setOn);
    }

    public void setShowLiveOrder(boolean showLiveOrder) {
        m_chartTraderModel.showLiveOrder(showLiveOrder);

		// The orders sync is posted to the worker so it runs on the same queue as data arrival and
		// repaints; with no worker only a warning is logged.
		AWorker worker = AWorker.instance();
		if (worker != null) {
			worker.addTask(() -> {
				syncWithOrdersModel();
			});
		} else {
			logger().warning(".setShowLiveOrder AWorker is null!");
		}
	}

	public static Control control() {
		return Control.instance();
	}


	@Override
	public void bind(Activity activity) {
		// Activities that do not implement IChartActivity are ignored, leaving the delegate
		// unchanged.
		if (activity instanceof IChartActivity) {
			m_delegate = ((IChartActivity) activity).getChartPaintCallback();
			bindInt(activity);
		}
	}

	@Override
	public void unbind(Activity activity) {
		unbindInt();
	}

	@Override
	public void bind(IBaseFragment baseFragment) {
		// Same as the activity variant, but the delegate comes from the fragment while resources
		// and the subscribe-in-bind check use its hosting activity.
		if (baseFragment instanceof IChartFragment) {
			m_delegate = ((IChartFragment) baseFragment).getChartPaintCallback();
			bindInt(baseFragment.getActivity());
		}
	}


	@Override
	public void unbind(IBaseFragment baseFragment) {
		unbindInt();
		super.unbind(baseFragment);
	}


	private void bindInt(Activity activity) {
		if (activity != null) {
			// Replaces the font size read from L at construction with the activity's own resource
			// value, which later feeds the maximum bar count.
			m_chartFont = (int) activity.getResources().getDimension(R.dimen.chart_font_size);
			m_chartTraderModel.addListener(m_chartTraderListener);
            applyShowLiveOrder();
			// Only activities that ask for it subscribe during bind; others rely on doSubscribe.
			if (activity instanceof IChartActivity && ((IChartActivity) activity).subscribeInBind()) {
				subscribeToChart();
			}
		} else {
			logger().err(".bindInt: activity is null");
		}
	}


	private final ChartTraderModel.IListener m_chartTraderListener;

	private void unbindInt() {
		// Zeroing the size means the next equal-key subscribe after a rebind sees a size change
		// and repaints for the new delegate.
		m_chartTraderModel.removeListener(m_chartTraderListener);
		m_delegate = null;
		m_chartHeight = 0;
		m_chartWidth = 0;
	}


	@Override
	public void doSubscribe() {
		// The trader model gets the record before any chart or alert subscription uses it.
		m_chartTraderModel.record((Record) params());
		// The orders feed is started only if it is not already running, and the flag records that
		// this subscription owns it.
		if (m_ordersModel != null && !m_ordersModel.isOrdersSubscribed()) {
			m_ordersModel.subscribeData();
			m_ordersSubscribedInt = true;
		}
		subscribeToChart();
		subscribeAlerts();
	}

	@Override
	public void doUnSubscribe(Object key) {
		doUnSubscribe((ConidEx) key);
	}

	protected void doUnSubscribe(ConidEx key) {
		// Cleanup of the time series side is queued behind any pending worker tasks, so an
		// in-flight subscribe or data task finishes first; clearing the key makes later callbacks
		// for the old key fail their key check.
		AWorker.instance().addTask(new Runnable() {
			@Override
			public void run() {
				stopThreadIfAlive();
				control().timeSeriesManager().unsubscribeTimeSeries(m_dataProcessor);
				m_dataProcessor.key(null, m_fullScreen);
				m_message = null;
				m_data = null;
			}
		});
		// Alerts and orders are released at once on the calling thread, not on the worker.
		unsubscribeAlerts();
		if (m_ordersSubscribedInt) {
			if (m_ordersModel != null && m_ordersModel.isOrdersSubscribed()) {
				m_ordersModel.unsubscribeData();
				m_ordersSubscribedInt = false;
			}
		}
	}

	protected TimeSeriesKey getTimeSeriesKey() {
		TimeSeriesKey timeSeriesKey = null;
		Record record = (Record) params();
		ConidEx conidEx = (ConidEx) key();
		// Both params (the Record) and key (the ConidEx) must be set; otherwise null is returned
		// and callers skip subscribing.
		if (conidEx == null || record == null) {
			logger().warning(getClass().getSimpleName() + " returning null TimeSeriesKey since record=" + record + "; conidEx=" + conidEx);
		} else {
			timeSeriesKey = getTimeSeriesKey(record, conidEx);
		}
		return timeSeriesKey;
	}

	protected TimeSeriesKey getTimeSeriesKey(Record record, ConidEx conidEx) {
		final String secType = record.secType();
		CapabilityRecords capability = record.getChartCapabilities();
		// Default type is LINE when the security type allows line charts, else BAR; a parsable
		// saved chart type then overrides it.
		ChartType chartType = capability.lineAllowed(secType) ? ChartType.LINE : ChartType.BAR;
		String configChartTypeStr = Config.INSTANCE.chartType();
		ChartType configChartType = configChartTypeStr != null ? ChartType.getChartTypeByKey(configChartTypeStr) : chartType;
		if (configChartType != null) {
			chartType = configChartType;
		}
		ChartView.Mode mode = m_chartTraderModel.mode();
		final boolean wantExtras = mode.wantExtras();
		final boolean wantVolume = mode.wantVolume(chartType);
		String chartPeriod = Config.INSTANCE.getChartPeriod(getDefaultChartPeriod());
		String barSize = Config.INSTANCE.barSize();
		final boolean orth = Config.INSTANCE.chartORTH() && capability.supportsORTH();
		final boolean chartIndicators = Config.INSTANCE.chartIndicators();
		final boolean chartAnnotations = Config.INSTANCE.chartAnnotations();
		final String sourcePrice = capability.getDefaultSourcePrice(secType);
		// Studies are requested only when the source price supports them and the mode wants
		// extras; otherwise the key carries null.
		final List<List> studies = capability.supportsStudies(sourcePrice) && wantExtras ? studiesConfig(secType) : null;
		final List<String> sizes = capability.getBarSizes(secType);
		final List<String> periods = capability.getChartPeriods(secType);
		final boolean lineAllowed = capability.lineAllowed(secType);
		// Bar sizes count as available when more than one is offered, or when line charts are not
		// allowed at all.
		boolean barSizeExists = sizes.size() > 1 || !lineAllowed;
		// Bar-size mode: a LINE type becomes BAR, the saved size is snapped to the nearest offered
		// size, and the period is cleared. Example: line allowed, sizes ["5min","1h"], saved
		// barSize "45min" leads here and snaps to "1h".
		if (!lineAllowed || (barSizeExists && BaseUtils.isNotNull(barSize))) {
			if (chartType == ChartType.LINE) {
				chartType = ChartType.BAR;
			}
			if (BaseUtils.isNull(barSize) || !sizes.contains(barSize)) {
				barSize = getNearestBarSize(barSize, sizes);
			}
			chartPeriod = null;
		} else {
			// Period mode: the period list depends on the chart type; with no saved period the
			// last entry is used, and an unlisted one is snapped with the same minute arithmetic
			// as bar sizes.
			List<String> allowedTimePeriods = (chartType == ChartType.LINE) ? periods : capability.getSupportedTimePeriodsForBarChart(secType);
			if (BaseUtils.isNull(chartPeriod)) {
				chartPeriod = allowedTimePeriods.get(allowedTimePeriods.size() - 1);
			} else if (!allowedTimePeriods.contains(chartPeriod)) {
				chartPeriod = getNearestBarSize(chartPeriod, allowedTimePeriods);
			}
			barSize = null;
			// Falls back to LINE when no bar sizes exist or the chosen period has no bar support.
			// Example: line allowed and only one size offered gives barSizeExists false, so the
			// chart is LINE even if a bar size was saved.
			if (!barSizeExists || !capability.isBarSizeSupported(secType, chartPeriod)) {
				chartType = ChartType.LINE;
			}
		}

		String[] indicators = null;
		// Indicators need both the config switch and a mode that wants volume for this chart type;
		// annotations need the config switch and extras.
		if (chartIndicators && wantVolume) {
			indicators = capability.getIndicators(secType).toStrArray();
		}
		String[] annotations = null;
		if (chartAnnotations && wantExtras) {
			annotations = capability.getAnnotations().toStrArray();
		}
		TimeSeriesKey timeSeriesKey = new TimeSeriesKey(conidEx,
				sourcePrice,
				chartPeriod,
				barSize,
				chartType,
				indicators,
				annotations,
				studies,
				orth,
				ChartUtils.fxPrecision(secType),
				TimeSeriesPan.NONE);
		return timeSeriesKey;
	}

	protected String getDefaultChartPeriod() {
		// Used when Config holds no chart period.
		return AllowedFeatures.impactBuild() ? "1d" : "2h";
	}

	private static List studiesConfig(String secType) {
		List studiesConfig = null;
		// Null unless the security type is known, study configuration is an allowed feature and
		// studies are switched on in Config.
		if (secType != null && control().allowedFeatures().allowStudyConfig() && Config.INSTANCE.chartStudies()) {
			studiesConfig = StudiesSettings.studyConfig(secType);
		}
		return studiesConfig;
	}

	protected void subscribeToChart() {
		Record record = (Record) params();
		if (record != null) {
			TimeSeriesKey timeSeriesKey = getTimeSeriesKey();
			if (timeSeriesKey != null) {
				// The trading view mode gets no time series subscription here, but the trader
				// model is still initialised.
				if (m_chartTraderModel.mode() != ChartView.Mode.tradingView) {
					subscribeToChart(timeSeriesKey, false);
				}
				m_chartTraderModel.initIfNeeded();
			} else {
				logger().warning(getClass().getSimpleName() + ".subscribeToChart ignored - no timeSeriesKey");
			}
		} else {
			logger().warning(getClass().getSimpleName() + ".subscribeToChart ignored - no Record");
		}
	}


	public void reSubscribeToChart() {
		// Clearing the processor key first guarantees the worker task sees a key mismatch and
		// requests fresh data instead of reusing the old series.
		m_dataProcessor.key(null, m_fullScreen);
		control().timeSeriesManager().clear();
		subscribeToChart();
	}

	public void subscribeToChart(final TimeSeriesKey key, final boolean save) {
		ConidEx conidEx = key.conidEx();
		// combo contracts are not charted
		if (conidEx == null || !conidEx.isCombo()) {
			// Persisting happens on the calling thread, before the worker task runs.
			if (save) {
				saveToConfig(key);
			}
			AWorker worker = AWorker.instance();
			if (worker != null) {
				worker.addTask(new Runnable() {
					@Override
					public void run() {
						// Guards against work queued before the parent subscription was destroyed.
						if (m_parent.destroyed()) {
							logger().warning(".subscribeToChart inWorker ignored - Parent subscription destroyed");
							return;
						}
						// Sizes come from the delegate and are 0 while unbound, which the
						// equal-key branch treats as nothing to paint.
						final int chartBitmapWidthPx = chartBitmapWidthPx();
						final int chartBitmapHeightPx = chartBitmapHeightPx();
						if (Control.logAll()) logger().log("Subscribe to chart:", true);
						TimeSeriesKey currentKey = m_dataProcessor.key();
						final TimeSeriesManager timeSeriesManager = control().timeSeriesManager();
						// Asks the manager whether it already holds a series satisfying this key
						// and bar count; the result matters only when the key equals the current
						// one.
						boolean match = timeSeriesManager.match(key, getMaxBarsCount(key), SourceWidget.QUOTE_DETAILS);
						// Pan requests always go back to the manager, keeping the current key and
						// message.
						if (key.pan().isPan()) {
							subscribeTimeSeries();
						} else if (BaseUtils.equals(key, currentKey) && match) {
							if (Control.logAll()) logger().log("Chart keys are equal:" + key.key(), true);
							if (m_delegate != null) {
								if (m_data != null || m_message != null) {
									// With an unchanged key, work is done only when the bitmap
									// size or chart type differs from what was last prepared;
									// otherwise the existing content stays.
									if (m_chartHeight != chartBitmapHeightPx ||
											m_chartWidth != chartBitmapWidthPx ||
											key.chartType() != currentKey.chartType()) {
										m_dataProcessor.key(key, m_fullScreen);
										if (Control.logAll()) {
											if (m_chartWidth != chartBitmapWidthPx) {
												logger().log("Chart width changed form:" + m_chartWidth + " to:" + chartBitmapWidthPx, true);
											} else if (m_chartHeight != chartBitmapHeightPx) {
												logger().log("Chart height changed form:" + m_chartHeight + " to:" + chartBitmapHeightPx, true);
											} else {
												logger().log("Chart bitmap is empty", true);
											}
										}
										// Any running paint for the old size is stopped before the
										// new size is stored.
										stopThreadIfAlive();
										m_chartWidth = chartBitmapWidthPx;
										m_chartHeight = chartBitmapHeightPx;
										if (m_data != null) {
											// Empty data or a zero dimension shows the empty-chart
											// message instead of painting.
											if (m_data.size() > 0 && m_chartWidth > 0 && m_chartHeight > 0) {
												dataToPaint(m_data);
											} else {
												m_message = CHART_EMPTY_MESSAGE;
											}
										}
										if (m_message != null) {
											notifyDelegateMessage();
										}
									}
								}
							} else {
								if (Control.logAll()) logger().log("Delegate is null", true);
							}
						} else {
							if (Control.logAll()) logger().log("New chart data requested for period:" + key.key(), true);
							// New key path: the key is switched first so late results for the old
							// key are dropped, then a loading message with progress is shown
							// before the request goes out.
							m_dataProcessor.key(key, m_fullScreen);
							stopThreadIfAlive();
							m_message = L.getString(R.string.LOADING_X, key.getLabelForChart());
							m_data = null;
							notifyDelegateMessage(true);
							subscribeTimeSeries();
						}
					}

					private void subscribeTimeSeries() {
						// Re-arms the one-time snapshot notification for the coming data.
						m_dataProcessor.reset();
						final TimeSeriesManager timeSeriesManager = control().timeSeriesManager();
						timeSeriesManager.subscribeTimeSeries(key, getMaxBarsCount(key), SourceWidget.QUOTE_DETAILS, m_dataProcessor);
					}

					private int getMaxBarsCount(TimeSeriesKey key) {
						// The bar count depends on the activity, font size and key, so it is
						// recomputed on each use.
						return ChartPainter.getMaxBarsCount(m_parent.activity(), m_chartFont, key);
					}
				});
			} else {
				logger().err(".subscribeToChart ignored. worker is null");
			}

		}
	}

	protected void saveToConfig(TimeSeriesKey key) {
		final String chartPeriod = key.timePeriod();
		// Config keeps either a period or a bar size: writing one clears the other; the chart type
		// is always saved.
		if (BaseUtils.isNotNull(chartPeriod)) {
			Config.INSTANCE.chartPeriodChanger("SUBSCRIPTION_CHANGER");
			Config.INSTANCE.chartPeriod(chartPeriod);
			Config.INSTANCE.barSize(null);
		}
		final String barSize = key.barSize();
		if (BaseUtils.isNotNull(barSize)) {
			Config.INSTANCE.barSize(barSize);
			Config.INSTANCE.chartPeriod(null);
		}
		Config.INSTANCE.chartType(key.chartType().key());
	}


	protected void saveTimePeriod(String timePeriod) {
		// Besides the current period, this also stores the default period for the full chart; a
		// null value leaves Config untouched.
		if (BaseUtils.isNotNull(timePeriod)) {
			Config.INSTANCE.defaultFullChartPeriod(timePeriod);
			Config.INSTANCE.chartPeriod(timePeriod);
		}
	}

	private void notifyDelegate(ChartPaintData chartPaintData) {
		if (m_delegate != null) {
			// The key sent is the processor's current one, not the key the paint was built for.
			m_delegate.onBitmapReady(m_dataProcessor.key(), chartPaintData);
		}
	}

	private void notifyDelegateMessage() {
		notifyDelegateMessage(false);
	}

	private void notifyDelegateMessage(boolean showProgress) {
		// These overloads rebuild the key from params via getTimeSeriesKey instead of reading the
		// processor's key, and send nothing when that key is null.
		notifyDelegateMessage(getTimeSeriesKey(), showProgress);
	}

	private void notifyDelegateMessage(TimeSeriesKey timeSeriesKey, boolean progress) {
		if (params() != null) {
			if (timeSeriesKey != null)
				notifyDelegateMessage(timeSeriesKey, m_message, progress);
		} else {
			logger().warning(".notifyDelegateMessage ignored null params");
		}
	}

	private void notifyDelegateMessage(TimeSeriesKey timeSeriesKey, String message) {
		if (params() != null) {
			notifyDelegateMessage(timeSeriesKey, message, false);
		} else {
			logger().warning(".notifyDelegateMessage ignored null params");
		}
	}

	private void notifyDelegateMessage(TimeSeriesKey timeSeriesKey, String message, boolean progress) {
		if (m_delegate != null) {
			m_delegate.onBitmapReady(timeSeriesKey, new ChartPaintData(message, progress));
		}
	}

	private void stopThreadIfAlive() {
		// Only a thread that is still running is stopped and released; a finished thread stays
		// referenced until replaced.
		if (m_bitmapThread != null) {
			if (m_bitmapThread.isAlive()) {
				m_bitmapThread.stopPaint();
				m_bitmapThread.interrupt();
				m_bitmapThread = null;
			}
		}
	}

	@Override
	public int chartBitmapHeightPx() {
		// Returns 0 while no delegate is bound, which subscribeToChart treats as no drawable area.
		return m_delegate != null ? m_delegate.chartBitmapHeightPx() : 0;
	}

	@Override
	public int chartBitmapWidthPx() {
		return m_delegate != null ? m_delegate.chartBitmapWidthPx() : 0;
	}


	@Override
	public boolean isCallbackDestroyed(ConidEx conidEx) {
		// With no delegate the callback counts as destroyed.
		return m_delegate != null ? m_delegate.isCallbackDestroyed(conidEx) : true;
	}

	@Override
	public ChartLookAndFeel lookAndFeel() {
		return m_delegate != null ? m_delegate.lookAndFeel() : ChartLookAndFeel.DEFAULT;
	}

	@Override
	public void onBitmapReady(final TimeSeriesKey timeSeriesKey, final ChartPaintData chartPaintData) {
		AWorker worker = AWorker.instance();
		if (worker == null) {
			logger().warning(".onBitmapReady AWorker is null");
		} else {
			// Posted to the worker; results for a key that is no longer current are dropped, and
			// the paint data's error text becomes the current message.
			worker.addTask(() -> {
				if (BaseUtils.equals(timeSeriesKey, m_dataProcessor.key())) {
					m_message = chartPaintData.errorText();
					notifyDelegate(chartPaintData);
				}
			});
		}
	};


	@Override
	public void showProgress(final String text, final TimeSeriesKey timeSeriesKey) {
		AWorker worker = AWorker.instance();
		if (worker == null) {
			logger().warning(".showProgress AWorker is null");
		} else {
			worker.addTask(() -> {
				// Updates the message only when the key is still current, then re-sends it without
				// the progress flag.
				if (BaseUtils.equals(timeSeriesKey, m_dataProcessor.key())) {
					m_message = text;
					notifyDelegateMessage();
				}
			});
		}
	};


	private void dataToPaint(TimeSeriesData data) {
		TimeSeriesKey key = m_dataProcessor.key();
		// Nothing happens before a key is set or while data is null.
		if (key != null) {
			if (data != null) {
				final boolean indicators = key.indicators() != null && key.indicators().length > 0;
				ChartPaintData chartPaintData;
				data.logPanBack();
				// Non-empty data gets a full painter that includes the trader model, so order
				// lines are drawn with the bars; empty data becomes the empty-chart message.
				if (data.size() > 0) {
					Record rec = (Record) params();
					ChartPainter chartPainter = new ChartPainter(data, indicators, key.chartType(), false, m_chartTraderModel, rec);
					chartPaintData = new ChartPaintData.Full(chartPainter, indicators, m_fullScreen,
							true,
							m_chartTraderModel.mode());
					// Marks the paint as a snapshot when the manager reports the data as one.
					chartPaintData.isChartSnapshot(data.requestStatus() == TimeSeriesManager.RequestStatus.SNAPSHOT);
				} else {
					m_message = CHART_EMPTY_MESSAGE;
					chartPaintData = new ChartPaintData(m_message);
				}
				if (s_useChartBitmapThread) {
					m_bitmapThread = new ChartBitmapThread(this, data, (ConidEx) key(), chartPaintData, m_chartFont);
					m_bitmapThread.start();
					if (Control.logAll()) logger().log("Bitmap thread started:" + key.conidEx() + " " + data.timePeriod(), true);
				} else {
					// The direct path goes through onBitmapReady, so the result is still queued on
					// the worker and checked against the current key.
					onBitmapReady(data.key(), chartPaintData);
					if (Control.logAll()) logger().log("Will use realtime chart painting:" + key.conidEx() + " " + data.timePeriod(), true);
				}
			}
		}
	}

	public void panBack() {
		// The null period is replaced in updateTimeSeriesKey by the current key's period and bar
		// size, with a backward pan.
		final String timePeriod = null;
		updateTimeSeriesKey(timePeriod, true);
	}

	/**
	 * 
	 * @return - null если не удалось установить
	 */
	public ChartType toggleImpactCharType() {
		// Null here means no record or contract, and the method returns null without subscribing.
		final TimeSeriesKey timeSeriesKey = getTimeSeriesKey();
		ChartType chartType = null;
		if (timeSeriesKey != null) {
			chartType = timeSeriesKey.chartType();
			// Toggles between LINE and CANDLE; any other current type, such as BAR, becomes LINE.
			chartType = chartType == ChartType.LINE ? ChartType.CANDLE : ChartType.LINE;
			Record record = (Record) params();
			// The record is non-null here because getTimeSeriesKey returned a key.
			final String secType = record.secType();
			final CapabilityRecords capabilityRecords = record.getChartCapabilities();
			final String sourcePrice = capabilityRecords.getDefaultSourcePrice(secType);
			String timePeriod = timeSeriesKey.timePeriod();
			final boolean wantVolume = m_chartTraderModel.mode().wantVolume(chartType);
			if (chartType == ChartType.CANDLE) {
				// A candle chart keeps the current period only if bars support it; otherwise the
				// nearest bar-chart period is used, and a null result keeps the old one.
				if (!capabilityRecords.isBarSizeSupported(secType, timePeriod)) {
					List<String> timePeriodBarSize = capabilityRecords.getSupportedTimePeriodsForBarChart(secType);
					String newTimePeriod = getNearestBarSize(timePeriod, timePeriodBarSize);
					if (!BaseUtils.isNull(newTimePeriod)) {
						logger().log("bar chart does not support selected line timePeriod=" + timePeriod + "; switching to nearest supported " + newTimePeriod, true);
						timePeriod = newTimePeriod;
					}
				}
			}
			String[] indicators = null;
			if (wantVolume) {
				indicators = capabilityRecords.getIndicators(secType).toStrArray();
			}
			TimeSeriesKey newKey = timeSeriesKey.createCopy(chartType, timePeriod, sourcePrice, indicators);
			// Saving stores the new chart type and period in Config for later keys.
			subscribeToChart(newKey, true);
		}
		return chartType;
	}

	public void updateTimeSeriesKey(String timePeriod) {
		updateTimeSeriesKey(timePeriod, false);
	}

	private void updateTimeSeriesKey(String timePeriod, boolean panBack) {
		final TimeSeriesKey timeSeriesKey = getTimeSeriesKey();
		if (timeSeriesKey != null) {
			TimeSeriesPan pan = TimeSeriesPan.NONE;
			String barSize = null;
			// Pan back keeps the current period and bar size with a backward pan; otherwise, if
			// the current key uses bar sizes, the chosen value is taken as a bar size. Example:
			// key with barSize "5min" and choice "15min" gives barSize "15min" and period null.
			if (panBack) {
				pan = TimeSeriesPan.BACKWARD;
				barSize = timeSeriesKey.barSize();
				timePeriod = timeSeriesKey.timePeriod();
			} else if (timeSeriesKey.barSize() != null) {
				barSize = timePeriod;
				timePeriod = null;
			}
			// Both null means the selection could not be applied; the current key stays.
			if (BaseUtils.isNull(timePeriod) && BaseUtils.isNull(barSize)) {
				logger().err(".updateTimeSeriesKey TimeSeries & Bar Size selector failed to select proper value:" + String.valueOf(timePeriod));
				return;
			}
			TimeSeriesKey newKey = timeSeriesKey.createCopy(timePeriod, barSize, pan);
			// Skipped inside saveTimePeriod when the value was taken as a bar size, because the
			// period is then null.
			saveTimePeriod(timePeriod);
			subscribeToChart(newKey, true);
		} else {
			logger().err(".updateTimeSeriesKey getTimeSeriesKey returns null");
		}
	}

	/** need call cleanup to un-subscribe */
	public void setOrdersModel(ContractLiveOrdersTableModel ordersModel) {
		// Detaches the callback from the previously set model before the new model replaces it.
		removeModelCallback();
		m_ordersModel = ordersModel;
		m_ordersModel.addExtraListener(m_modelCallback = () -> {
			TimeSeriesData data = m_data;
			final ArTableRow row = m_ordersModel.rows();
			if (ChartTraderModel.extraLogs()) logger().debug("orders changed (num=" + row.size() + ") - chart repaint? m_data=" + data);
			// Rows are copied on the thread that reports the change, into the volatile field that
			// worker tasks read.
			m_ordersCopy = new ArrayList(row);
			// Without chart data there are no price edges to stick lines to, so the sync and
			// repaint wait for data arrival, which syncs again.
			if (data != null) {
				AWorker worker = AWorker.instance();
				if (worker == null) {
					logger().warning(".setOrdersModel AWorker is null");
				} else {
					worker.addTask(() -> {
						syncWithOrdersModel();
						dataToPaint(m_data); // LAUNCH A REPAINT
					});
				}
			}
		});
	}

	private void removeModelCallback() {
		// Callers must call this through cleanup; otherwise the listener stays registered on the
		// orders model.
		if (m_modelCallback != null && m_ordersModel != null) {
			m_ordersModel.removeExtraListener(m_modelCallback);
		}
	}

	public void cleanup() {
		removeModelCallback();
	}


	/**
	 * Passes the current copy of the order rows to the chart trader model.
	 */
	private void syncWithOrdersModel() {
		// Reads the volatile copy once so the whole sync uses one snapshot of the rows.
		ArrayList ordersCopy = m_ordersCopy;
		PriceRule priceRule = getPriceRule();
		// A price rule exists only once data has arrived, so this check also means m_data is set.
		if (priceRule != null) {
			if (m_ordersModel != null) {
				if (ordersCopy != null) {
					m_chartTraderModel.syncWithOrdersModel(ordersCopy, priceRule, m_data.lowEdges(), m_data.priceIncrementIntervals());
				} else {
					logger().warning(".syncWithOrdersModel() no ordersCopy - ignore");
				}
			} else {
				logger().warning(".syncWithOrdersModel() no ordersModel ignore");
			}
		} else {
			logger().warning(".syncWithOrdersModel() no priceRule - ignore");
		}
	}

	public PriceRule getPriceRule() {
		// Null until the first data arrives and after unsubscribe clears the data.
		return m_data != null ? m_data.priceData().priceRule() : null;
	}


	private void subscribeAlerts() {
		Account account = control().account();
		// Alerts are requested only while an account exists.
		if (account != null) {
			String shortSymbol = ((Record) params()).getShortSymbol();
			String contractDescription1 = ((Record) params()).contractDescription1();
			if (ChartTraderModel.extraLogs()) logger().debug("requestAlerts "
					+ " shortSymbol=" + shortSymbol
					+ "; contractDescription1=" + contractDescription1
					+ " ...");
			m_chartTraderModel.subscribeAlerts(account);
		}
	}

	private void unsubscribeAlerts() {
		m_chartTraderModel.unsubscribeAlerts();
	}


	public static String getNearestBarSize(String barSize, List<String> allowedBarSizes) {
		// A single allowed size is returned as is, even if the input cannot be parsed.
		if (allowedBarSizes.size() == 1) {
			return allowedBarSizes.get(0);
		}
		if (allowedBarSizes.isEmpty()) {
			throw new IllegalArgumentException("No allowed sizes for bar chart");
		}
		// Unparsable or null input counts as 0 minutes, so the smallest parsable allowed size
		// wins. Example: "40min" with ["30min","1h","1d"] gives distances 10, 20 and 1400, so
		// "30min" is returned.
		Integer minutes = barSize != null ? getMinutes(barSize) : null;
		if (minutes == null) {
			minutes = 0;
		}
		final Map<Integer, String> sizeMap = new HashMap<Integer, String>();
		for (final String size : allowedBarSizes) {
			// Allowed entries are lowercased before parsing, but the original spelling is what
			// gets returned; entries that do not parse are skipped, and if none parse the lookup
			// with a null key returns null.
			final Integer m = getMinutes(size.toLowerCase());
			if (m != null) {
				sizeMap.put(m, size);
			}
		}
		Integer nearest = null;
		int minDifference = Integer.MAX_VALUE;
		for (final Integer integer : sizeMap.keySet()) {
			final int diff = Math.abs(minutes - integer);
			// Strict less-than keeps the first of equally near sizes in HashMap iteration order.
			if (diff < minDifference) {
				minDifference = diff;
				nearest = integer;
			}
		}
		return sizeMap.get(nearest);
	}

	private static Integer getMinutes(String barSizeStr) {
		String timeStr = null;
		Integer multiplier = null;
		// "min" is tested before "m" so that "5min" is 5 minutes, not months. Examples: "2h" gives
		// 120, "1d" gives 1440, "3m" gives 129600, "1y" gives 525600.
		if (barSizeStr.endsWith("min")) {
			timeStr = barSizeStr.substring(0, barSizeStr.indexOf("min"));
			multiplier = 1;
		} else if (barSizeStr.endsWith("h")) {
			timeStr = barSizeStr.substring(0, barSizeStr.indexOf("h"));
			multiplier = 60;
		} else if (barSizeStr.endsWith("d")) {
			timeStr = barSizeStr.substring(0, barSizeStr.indexOf("d"));
			multiplier = 60 * 24;
		} else if (barSizeStr.endsWith("w")) {
			timeStr = barSizeStr.substring(0, barSizeStr.indexOf("w"));
			multiplier = 60 * 24 * 7;
		} else if (barSizeStr.endsWith("m")) {
			timeStr = barSizeStr.substring(0, barSizeStr.indexOf("m"));
			multiplier = 60 * 24 * 30;
		} else if (barSizeStr.endsWith("y")) {
			timeStr = barSizeStr.substring(0, barSizeStr.indexOf("y"));
			multiplier = 60 * 24 * 365;
		}

		// A suffix with a non-numeric prefix, or no known suffix, returns null after at most a
		// warning.
		if (BaseUtils.isNotNull(timeStr)) {
			try {
				return Integer.parseInt(timeStr) * multiplier;
			} catch (NumberFormatException e) {
				S.warning("Can't parse string to number. String: " + timeStr);
			}
		}
		return null;
	}

	public List<String> getTimePeriodOrBarSizeList(TimeSeriesKey key) {
		return ((Record) params()).getTimePeriodOrBarSizeList(key);
	}

	public void updateFromRecord() {
		dataToPaint(m_data);
	}

	public void requestStudiesSettings(final Runnable reDraw) {
		// A new request starts only when none is pending; calls made while one is in flight are
		// dropped and their redraw is not run.
		if (m_studiesSettingsRequest == null || m_studiesSettingsRequest.isDone()) {
			m_studiesSettingsRequest = new StudiesSettingsRequestor();
			m_studiesSettingsRequest .query(new Runnable() {
				@Override
				public void run() {
					// On success the fetched study configurations are persisted and a first study
					// is preselected before the caller redraws.
					Config.INSTANCE.chartStudyConfig(StudiesSettings.s_studyConfig);
					Config.INSTANCE.chartStudyGroupConfig(StudiesSettings.s_groupConfig);
					ChartSettingsStudiesHelper.preselectFirstStudyIfNeeded();
					reDraw.run();
				}
			});
		}
	}


	class LoadingHourglassState extends StatefullSubscription.HourglassState {
		public LoadingHourglassState(StatefullSubscription subscription, boolean cancellable, Runnable callback) {
			// Qualified superclass call that ties the hourglass state to the given subscription.
			subscription.super(cancellable, callback);
		}


		void startLoading() {
			startAction();
		}

		@Override
		public String toString() {
			return "ChartSubscription.LoadingHourglassState";
		}
	}

	class StudiesSettingsRequestor {

		protected LoadingHourglassState m_hourglassState;
		/**
		 * Cancelling the hourglass only sets the flag; the pending query still finishes and then
		 * skips the callback.
		 */
		protected Runnable m_cancelCallback = new Runnable() {
			public void run() {
				m_canceled = true;
			}
		};

		protected boolean m_done;
		protected boolean m_canceled;
		protected TimerState m_waitState;

		protected final Runnable HIDE_HOURGLASS_TASK = new Runnable() {
			@Override
			public void run() {
				// Runs on the worker; the null check makes repeated hides harmless, and the parent
				// UI is refreshed after the hourglass is removed.
				if (m_hourglassState != null) {
					m_hourglassState.clearCurrentState();
					m_hourglassState = null;
					m_parent.notifyUI();
				}
			}
		};

		void query(Runnable callback) {
			// Config already received: the callback runs at once on the caller's thread.
			if (StudiesSettings.configReceived()) {
				callback.run();
				m_done = true;
				return;
			}
			final IServiceListener serviceListener = new IServiceListener() {
				@Override
				public void onServices() {
					// The listener removes itself on the first services change and gives up only
					// if the connection is gone then.
					Control.instance().removeServiceListener(this);
					if (!Control.instance().isConnected()) {
						logger().err("Disconnected while waiting Studies config. cancel and dismiss");
						StudiesSettingsRequestor.this.clearStates();
						m_done = true;
					}
				}
			};
			Control.instance().addServiceListener(serviceListener);
			m_waitState = new TimerState(m_parent) {
				@Override
				public String toString() {
					return "ChartSubscription.TimerState";
				}

				@Override
				public void timedOut() {
					// The hourglass appears only if the config has not arrived within the timer
					// delay, so quick answers show no spinner.
					m_hourglassState = new LoadingHourglassState(m_parent, true, m_cancelCallback);
					m_hourglassState.startLoading();
				}
			};
			m_waitState.startWaiting();
			StudiesSettings.queryConfig(new Runnable() {
				@Override
				public void run() {
					// Clearing the states before the callback ensures the wait timer cannot show
					// the hourglass afterwards.
					Control.instance().removeServiceListener(serviceListener);
					clearStates(); // stop the wait timer and hide the hourglass
					if (m_canceled) {
						logger().warning("got StudyConfig but request already canceled");
					} else {
						callback.run();
					}
					m_done = true;
				}
			});
		}

		protected void clearStates() {
			// The timer is stopped on the calling thread; hiding the hourglass is posted to the
			// worker.
			if (m_waitState != null) {
				m_waitState.clearCurrentState();
				m_waitState = null;
			}
			AWorker worker = AWorker.instance();
			if (worker == null) {
				logger().warning(".clearStates AWorker is null") ;
				return;
			}
			worker.addTask(HIDE_HOURGLASS_TASK);
		}

		public boolean isDone() {
			// A cancelled request counts as done, so the next requestStudiesSettings call starts a
			// new one.
			return m_canceled || m_done;
		}
	}


	/**
	 * Implemented by activities that host this chart; subscribeInBind decides whether binding also
	 * subscribes.
	 */
	public interface IChartActivity {
		IChartPaintCallback getChartPaintCallback();
		boolean subscribeInBind();
		void updateChartSize();
	}

	public interface IChartFragment {
		IChartPaintCallback getChartPaintCallback();
	}

	private abstract class TimerState extends StatefullSubscription.AbstractState {
		private Timer m_timer;

		TimerState(StatefullSubscription routine) {
			routine.super();
		}

		void startWaiting() {
			startAction();
		}

		@Override
		public void doAction() {
			// One-shot task run on the Timer's own thread after 300 ms; a null m_timer means the
			// wait was cleared first, so timedOut is skipped.
			TimerTask task = new TimerTask() {
				public void run() {
					// m_timer valid checks that waiting task was not canceled before receiving callback
					if (m_timer != null) {
						timedOut();
					}
				}
			};

			m_timer = new Timer("TimerState");
			m_timer.schedule(task, 300);
		}

		@Override
		public boolean clearCurrentState() {
			// Cancels a pending timeout before the base state is cleared.
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
			return super.clearCurrentState();
		}

		@Override public void show() {
		}

		@Override public void hide() {
		}

		/**
		 * Called on the Timer thread, not the worker.
		 */
		protected abstract void timedOut();
	}

	public class TimeSeriesDataProcessor implements ITimeSeriesDataProcessor {
		/**
		 * Volatile because the key is set and read from the worker, the UI and the manager's
		 * callback threads.
		 */
		private volatile TimeSeriesKey m_key;
		private volatile boolean m_fullScreen;
		/**
		 * True after construction or reset, so the first data for a subscription triggers the
		 * trader model's snapshot notification exactly once.
		 */
		private boolean m_waitingSnapshot = true;

		@Override
		public String toString() {
			return "TimeSeriesDataProcessor[" + "#" + System.identityHashCode(this) + " " + hashCode() + "; fullScreen=" + m_fullScreen + "; m_key=" + m_key + ']';
		}

		public TimeSeriesDataProcessor() {
		}

		public TimeSeriesKey key() {
			return m_key;
		}

		public void key(TimeSeriesKey key, boolean isFullScreen) {
			m_key = key;
			m_fullScreen = isFullScreen;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			TimeSeriesDataProcessor that = (TimeSeriesDataProcessor) o;

			// Equality and hash follow the current key and full-screen flag, so both change
			// whenever key(...) is called. Example: full screen with a null key hashes to 31.
			if (!BaseUtils.equals(m_key, that.m_key)) return false;
			return m_fullScreen == that.m_fullScreen;
		}

		@Override
		public int hashCode() {
			int result = m_fullScreen ? 31 : 0;
			result += m_key != null ? m_key.hashCode() : 0;
			return result;
		}

		@Override
		public void onTimeSeriesDataReceived(final TimeSeriesKey key, final TimeSeriesData data) {
			AWorker worker = AWorker.instance();
			if (worker == null) {
				logger().warning(".onTimeSeriesDataReceived AWorker is null");
			} else {
				worker.addTask(() -> {
					// Data for any key other than the current one is ignored.
					if (BaseUtils.equals(m_key, key)) {
						ChartSubscription.this.m_data = data;
						if (ChartSubscription.this.m_data != null) {
							if (ChartTraderModel.extraLogs()) {
								logger().debug("got chart data, "
										+ (m_ordersCopy == null ? "ordersCopy==null" : "orders num=" + m_ordersCopy.size()));
							}
							// Orders are synced before painting so live order lines line up with
							// the new price edges.
							if (m_ordersModel != null) {
								// STICK LIVE ORDER LINES TO CHART VALUES:
								syncWithOrdersModel();
							}
							if (m_waitingSnapshot) {
								m_chartTraderModel.onChartSnapshoot();
								m_waitingSnapshot = false;
							}
						}
						// Arrived data clears any loading or error message; painting happens only
						// while a delegate is bound.
						m_message = null;
						if (m_delegate != null) {
							stopThreadIfAlive();
							final int dataSize = m_data != null ? m_data.size() : 0;
							logger().debug("got " + dataSize + " chart bars");
							if (dataSize > 0) {
								dataToPaint(m_data);
							} else {
								// Empty data goes through showProgress, which queues another
								// worker task to show the empty-chart message.
								showProgress(CHART_EMPTY_MESSAGE, key);
							}
						}
					}
				});
			}
		}

		@Override
		public void fail(final TimeSeriesKey activeTimeSeriesKey, final TimeSeriesKey timeSeriesKey, final String error) {
			AWorker worker = AWorker.instance();
			if (worker == null) {
				logger().warning("TimeSeriesDataProcessor.fail AWorker is null");
			} else {
				worker.addTask(() -> {
					// Only failures for the current key count; a null secondary key means the
					// whole chart failed, so data is dropped and the error becomes the message,
					// while otherwise only that key's error is reported and state is kept.
					if (BaseUtils.equals(m_key, activeTimeSeriesKey)) {
						if (timeSeriesKey == null) {
							m_data = null;
							m_message = error;
							notifyDelegateMessage(m_key, false);
						} else {
							notifyDelegateMessage(timeSeriesKey, error);
						}
					}
				});
			}
		}

		public void reset() {
			// Called before each new time series request.
			m_waitingSnapshot = true;
		}
	}

	public ContractLiveOrdersTableModel ordersModel() {
		return m_ordersModel;
	}

	public Bundle sharedBundle() {
		return m_sharedBundle;
	}
	/**
	 * Replaces the shared bundle; callers that held the old one keep the old instance.
	 */
	public void sharedBundle(Bundle sharedBundle) {
		this.m_sharedBundle = sharedBundle;
	}

	public ChartTraderModel chartTraderModel() {
		return m_chartTraderModel;
	}

	@Override
	public String loggerName() {
		return "ChartSubscription";
	}

	@Override
	public void onChartLineReleased(ChartTraderLine chartTraderLine, MotionEvent ev) {
	}

}
