/*
 * Shows a modal market-data snapshot for one contract, identified by the conidEx string in the
 * launch bundle. The static showDialog overloads pack conidEx, position context and the BBO
 * exchange key into a Bundle and ask the activity to show dialog 122. createDialog builds the
 * dialog from that bundle: the constructor inflates the layout, binds every view, sets the fixed
 * labels and looks up the contract record. onCreate subscribes through Control, and each update
 * arrives at m_recordCallback, which moves to the UI thread and fills the price, bid/ask, volume
 * and range views. The refresh row subscribes again, cancel unsubscribes and removes dialog 122,
 * and the exchange rows open BBOExchangesDialog with the latest record.
 */
package cylerel.shared.activity.contractdetails;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import contract.ConidEx;

import control.Control;
import control.IRecordCallback;
import control.MktDataAvailability;
import control.Record;

import cylerel.shared.R;
import cylerel.shared.app.AppCompatBaseDialog;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import utils.DateFormatHelper;
import utils.S;

public class SnapshotDialog extends AppCompatBaseDialog {
    /**
     * Labels are resolved once, when the class loads. AS_OF_DATE is also used as a String.format
     * pattern with one argument by getFormattedSnapshotTime.
     */
    public static final String LAST_EXCHANGE = L.getString(R.string.LAST_EXCH);
    public static final String BID_EXCHANGE = L.getString(R.string.BID_EXCH);
    public static final String ASK_EXCHANGE = L.getString(R.string.ASK_EXCH);
    public static final String VOLUME = L.getString(R.string.VOLUME);
    public static final String AVG_VOL = L.getString(R.string.AVG_VOL);
    public static final String HIGH = L.getString(R.string.HIGH_LABEL_LONG);
    public static final String LOW = L.getString(R.string.LOW_LABEL_LONG);
    public static final String HIGH_W52 = L.getString(R.string.FTW_HIGH);
    public static final String LOW_W52 = L.getString(R.string.FTW_LOW);
    public static final String AS_OF_DATE = L.getString(R.string.AS_OF_DATE);
    public static final String REFRESH = L.getString(R.string.REFRESH);
    public static final String LOADING = L.getString(R.string.LOADING_);
    public final Activity m_activity;
    // Used for subscription.
    public final String m_conidEx;
    /**
     * Record for the contract itself, fetched once in the constructor; it supplies the symbol and
     * the market-data availability flags. It is separate from m_record, which holds snapshot
     * updates.
     */
    public final Record m_contractRecord;
    public final View m_bidAskContainer;
    public final TextView m_timestamp;
    /**
     * Latest snapshot record delivered by the callback. It stays null until the first update
     * arrives, so the exchange-row click handlers check it before opening BBOExchangesDialog.
     */
    public Record m_record;

    public final TextView m_volume;
    public final TextView m_avgVol;

    public final TextView m_high;
    public final TextView m_highW52;

    public final TextView m_low;
    public final TextView m_lowW52;

    public final TextView m_lastExchanges;
    public final View m_bidExchangePanel;
    public final TextView m_bidExchanges;
    public final View m_askExchangePanel;
    public final TextView m_askExchanges;

    public final ViewGroup m_refresh;
    public final TextView m_refreshText;

    public final TextView m_lastPrice;
    public final TextView m_lastSize;
    public final TextView m_lastX;
    public final TextView m_change;
    public final TextView m_changePercent;

    public final TextView m_bidSizeXPrice;
    public final TextView m_askPriceXSize;

    /**
     * Starts with the value from the launch bundle. Updates replace it only when they carry a
     * non-null key, so an update without a key keeps the previous one.
     */
    public String m_bboExchangesKey;

    public final IRecordCallback m_recordCallback = new IRecordCallback() {

        @Override
        public void onRecordChanged(final Record record) {
            // All view writes and the m_record assignment run in this posted runnable, so click
            // handlers reading m_record see it on the same thread as the views.
            m_activity.runOnUiThread(() -> {
                m_record = record;
                final String key = record.bboExchangeKeys();
                if (BaseUtils.isNotNull(key)) {
                    m_bboExchangesKey = key;
                }

                // Sets the refresh button and timestamp from this record's request-sent flag, so
                // the row switches back from Loading once data arrives.
                setupRefreshRowState(record);
                updateLastPrice(record);
                m_change.setText(record.changePriceFormatted());
                // Text colour is derived from the same formatted string that is displayed, for
                // both the change and the percent field.
                m_change.setTextColor(BaseUIUtil.getMarketTextColor(record.changePriceFormatted(), getContext()));
                m_changePercent.setText(record.changePercent());
                m_changePercent.setTextColor(BaseUIUtil.getMarketTextColor(record.changePercent(), getContext()));

                // The last-exchange row may be missing from the layout, in which case the
                // constructor left this field null.
                if (m_lastExchanges != null) {
                    m_lastExchanges.setText(BaseUtils.notNull(record.lastNBBOExchangeCodes()));
                }
                updateBidAsk(record);
                m_volume.setText(record.volume());
                m_avgVol.setText(record.avgDailyVolume());

                m_high.setText(record.high());
                m_highW52.setText(record.high52week());
                m_low.setText(record.low());
                m_lowW52.setText(record.low52week());
            });
        }
    };

    /**
     * Throws IllegalArgumentException when the bundle is null or its conidEx is missing. Views are
     * bound before the contract record is fetched, and updateDescription must run after that fetch
     * because it reads m_contractRecord.
     */
    public SnapshotDialog(Activity activity, Bundle b) {
        super(activity);
        m_activity = activity;
        if (b == null) {
            throw new IllegalArgumentException("Cannot create SnapshotDialog with missing bundle");
        }
        m_conidEx = b.getString("cylerel.activity.conidExchange");
        if (BaseUtils.isNull(m_conidEx)) {
            throw new IllegalArgumentException("Cannot create SnapshotDialog with empty conidEx");
        }
        final String positionContextRequest = b.getString("cylerel.activity.legs.position");
        m_bboExchangesKey = b.getString("bbo_exchange_key");

        // Overridable hook. A replacement layout must still contain every id looked up below,
        // because most lookups are dereferenced without a null check.
        final View v = initAndCreateLayout();
        setView(v);
        TextView descriptionTv = v.findViewById(R.id.symbol);
        m_timestamp = v.findViewById(R.id.timestamp);
        BaseUIUtil.accessabilityDescription(m_timestamp, null, "TIMESTAMP");

        m_lastPrice = v.findViewById(R.id.last_price);
        BaseUIUtil.accessabilityDescription(m_lastPrice, R.string.LAST_PRICE, "LAST_PRICE");

        m_lastSize = v.findViewById(R.id.last_size);
        BaseUIUtil.accessabilityDescription(m_lastSize, R.string.LAST_SIZE, "LAST_SIZE");

        m_lastX = v.findViewById(R.id.lastX);
        BaseUIUtil.accessabilityDescription(m_lastX, null, "LAST_X");

        m_change = v.findViewById(R.id.change);
        BaseUIUtil.accessabilityDescription(m_change, R.string.CHANGE_FULL, "CHANGE");

        m_changePercent = v.findViewById(R.id.change_percent);
        BaseUIUtil.accessabilityDescription(m_changePercent, R.string.CHANGE_PERCENT, "CHANGE_PERCENT");

        m_bidSizeXPrice = v.findViewById(R.id.bidSizeXPrice);
        BaseUIUtil.accessabilityDescription(m_bidSizeXPrice, null, "BID_SIZE_X_PRICE");

        m_askPriceXSize = v.findViewById(R.id.askPriceXSize);
        BaseUIUtil.accessabilityDescription(m_askPriceXSize, null, "ASK_PRICE_X_SIZE");

        m_bidAskContainer = v.findViewById(R.id.bid_ask);

        // Position context from the bundle, which may be null, is passed along with the parsed
        // conidEx when the contract record is requested.
        m_contractRecord = Control.instance().getRecord(new ConidEx(m_conidEx), positionContextRequest);
        updateDescription(descriptionTv);

        // The refresh row and its separator are shown only when the contract's availability marks
        // it as snapshot data; otherwise both are GONE.
        int mdVisibility = View.GONE;
        if (MktDataAvailability.isSnapshot(m_contractRecord.mktDataAvailability())) {
            mdVisibility = View.VISIBLE;
        }

        v.findViewById(R.id.refresh_row).setVisibility(mdVisibility);
        v.findViewById(R.id.refresh_separator).setVisibility(mdVisibility);

        // The last-exchange row is optional. If it is absent, m_lastExchanges stays null and
        // neither a title nor a click handler is set.
        ViewGroup lastExchRow = v.findViewById(R.id.last_exch);
        m_lastExchanges = lastExchRow == null ? null : lastExchRow.findViewById(R.id.exchanges);
        if (lastExchRow != null) {
            View title = lastExchRow.findViewById(R.id.row_title);
            if (title instanceof TextView) {
                ((TextView) title).setText(LAST_EXCHANGE);
                BaseUIUtil.accessabilityDescription(m_lastExchanges, R.string.LAST_EXCHANGES, "LAST_EXCHANGES");
            }
        }

        // Unlike the last-exchange row, the bid and ask panels are required, because their lookups
        // are dereferenced directly.
        m_bidExchangePanel = v.findViewById(R.id.bid_exch);
        final View bidTitle = m_bidExchangePanel.findViewById(R.id.row_title);
        if (bidTitle != null) {
            ((TextView) bidTitle).setText(BID_EXCHANGE);
        }
        m_bidExchanges = m_bidExchangePanel.findViewById(R.id.exchanges);
        BaseUIUtil.accessabilityDescription(m_bidExchanges, R.string.BID_EXCHANGES, "BID_EXCHANGES");
        m_askExchangePanel = v.findViewById(R.id.ask_exch);
        final View askTitle = m_askExchangePanel.findViewById(R.id.row_title);
        if (askTitle != null) {
            ((TextView) askTitle).setText(ASK_EXCHANGE);
        }
        m_askExchanges = m_askExchangePanel.findViewById(R.id.exchanges);
        BaseUIUtil.accessabilityDescription(m_askExchanges, R.string.ASK_EXCHANGES, "ASK_EXCHANGES");

        // All three rows reuse one two-column layout with start/end label and value ids. Labels
        // are set once here; values are filled by the callback.
        ViewGroup row = v.findViewById(R.id.additional_md0);
        ((TextView) row.findViewById(R.id.start_label)).setText(VOLUME);
        m_volume = row.findViewById(R.id.start_value);
        BaseUIUtil.accessabilityDescription(m_volume, R.string.LEFT_VALUE, "LEFT_VALUE");
        ((TextView) row.findViewById(R.id.end_label)).setText(AVG_VOL);
        m_avgVol = row.findViewById(R.id.end_value);
        BaseUIUtil.accessabilityDescription(m_avgVol, R.string.RIGHT_VALUE, "RIGHT_VALUE");

        row = v.findViewById(R.id.additional_md1);
        ((TextView) row.findViewById(R.id.start_label)).setText(HIGH);
        m_high = row.findViewById(R.id.start_value);
        BaseUIUtil.accessabilityDescription(m_high, R.string.HIGH_LEFT_VALUE, "HIGH_LEFT_VALUE");
        ((TextView) row.findViewById(R.id.end_label)).setText(HIGH_W52);
        m_highW52 = row.findViewById(R.id.end_value);
        BaseUIUtil.accessabilityDescription(m_highW52, R.string.HIGH_RIGHT_VALUE, "HIGH_RIGHT_VALUE");


        row = v.findViewById(R.id.additional_md2);
        ((TextView) row.findViewById(R.id.start_label)).setText(LOW);
        m_low = row.findViewById(R.id.start_value);
        BaseUIUtil.accessabilityDescription(m_low, R.string.LOW_LEFT_VALUE, "LOW_LEFT_VALUE");
        ((TextView) row.findViewById(R.id.end_label)).setText(LOW_W52);
        m_lowW52 = row.findViewById(R.id.end_value);
        BaseUIUtil.accessabilityDescription(m_lowW52, R.string.LOW_RIGHT_VALUE, "LOW_RIGHT_VALUE");

        m_refresh = v.findViewById(R.id.refresh);
        m_refreshText = m_refresh.findViewById(R.id.refresh_text);
        // Tapping refresh subscribes again, which also resets the refresh row to its loading state
        // straight away.
        m_refresh.setOnClickListener(view -> subscribeForSnapshotMktData());

        // Close goes through the overridden cancel, so the snapshot subscription is dropped before
        // the dialog is removed.
        v.findViewById(R.id.close_button).setOnClickListener(view -> cancel());
        if (lastExchRow != null) {
            lastExchRow.setOnClickListener(v1 -> {
                if (m_record != null) {
                    BBOExchangesDialog.showDialog(m_activity, m_bboExchangesKey, m_record.lastNBBOExchangeCodes());
                }
            });
        }
        // Each panel passes the shared BBO key together with that side's exchange codes from the
        // latest record; taps are ignored until the first update.
        m_bidExchangePanel.setOnClickListener(v3 -> {
            if (m_record != null) {
                BBOExchangesDialog.showDialog(m_activity, m_bboExchangesKey, m_record.bidNBBOExchangeCodes());
            }
        });
        m_askExchangePanel.setOnClickListener(v4 -> {
            if (m_record != null) {
                BBOExchangesDialog.showDialog(m_activity, m_bboExchangesKey, m_record.askNBBOExchangeCodes());
            }
        });
    }

    public void updateDescription(TextView descriptionTv) {
        descriptionTv.setText(BaseUIUtil.forceLTRTextDirection(m_contractRecord.getShortSymbol()));
        BaseUIUtil.accessabilityDescription(descriptionTv, m_contractRecord.getShortSymbol(), "SYMBOL");
    }

    public View initAndCreateLayout() {
        return getLayoutInflater().inflate(R.layout.vendor_rule_market_data, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh dialog starts a subscription. After a restore, only this instance's callback is
        // re-attached to the existing snapshot subscription in Control. Both paths run before
        // super.onCreate.
        if (savedInstanceState == null) {
            subscribeForSnapshotMktData();
        } else {
            Control.instance().updateSnapshotCallback(m_conidEx, m_recordCallback);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void cancel() {
        // 122 is the same dialog id that showDialog passes to the activity.
        Control.instance().unsubscribeFromSnapshotMktData(m_conidEx);
        m_activity.removeDialog(122);
    }

    public TextView lastPrice() {
        return m_lastPrice;
    }

    /**
     * The separator view is hidden only when price and size are both empty. For example, price
     * "12.5" with a null size keeps it visible.
     */
    public void updateLastPrice(Record r) {
        String lastPrice = r.lastPrice();
        String lastSize = r.lastSize();
        m_lastSize.setText(lastSize);
        m_lastPrice.setText(lastPrice);
        m_lastX.setVisibility(BaseUtils.isNull(lastPrice) && BaseUtils.isNull(lastSize) ? View.GONE : View.VISIBLE);
    }

    public Record contractRecord() {
        return m_contractRecord;
    }

    /**
     * A side counts as present if either its price or its size is set. The texts are rewritten
     * only when at least one side is present; otherwise the whole container is hidden and keeps
     * its old text. Each exchange panel is then toggled on its own side's flag.
     */
    public final void updateBidAsk(Record r) {
        m_bidExchanges.setText(BaseUtils.notNull(r.bidNBBOExchangeCodes()));
        m_askExchanges.setText(BaseUtils.notNull(r.askNBBOExchangeCodes()));

        String bidPrice = r.bidPrice();
        String bidSize = r.bidSize();
        String askPrice = r.askPrice();
        String askSize = r.askSize();

        final boolean hasBid = BaseUtils.isNotNull(bidPrice) || BaseUtils.isNotNull(bidSize);
        final boolean hasAsk = BaseUtils.isNotNull(askPrice) || BaseUtils.isNotNull(askSize);

        final boolean hasEitherBidOrAsk = hasBid || hasAsk;
        if (hasEitherBidOrAsk) {
            m_bidSizeXPrice.setText(bidSizeXPrice(hasBid, bidSize, bidPrice));
            m_askPriceXSize.setText(askPriceXSize(hasAsk, askPrice, askSize));
        }
        BaseUIUtil.visibleOrGone(m_bidAskContainer, hasEitherBidOrAsk);

        BaseUIUtil.visibleOrGone(m_askExchangePanel, hasAsk);
        BaseUIUtil.visibleOrGone(m_bidExchangePanel, hasBid);

        updateBidAskInt(hasBid, hasAsk);
    }

    /**
     * Empty hook, called last in updateBidAsk with the flags computed there.
     */
    public void updateBidAskInt(final boolean hasBid, final boolean hasAsk) {

    }

    /**
     * Returns an empty string when there is no bid. For example, size "100" and price "12.5" give
     * "100 x 12.5". In right-to-left mode the operands swap to "12.5 x 100" and the result is
     * forced to left-to-right direction. A missing operand passes through BaseUtils.notNull.
     */
    public CharSequence bidSizeXPrice(boolean hasBid, String bidSize, String bidPrice) {
        CharSequence ret = "";

        if (hasBid) {
            boolean rtlEnabled = BaseUIUtil.isInRtl();
            if (!rtlEnabled) {
                ret = String.format("%s x %s",
                        BaseUtils.notNull(bidSize),
                        BaseUtils.notNull(bidPrice));
            } else {
                // Reversed order, forced to left-to-right direction.
                ret = String.format("%s x %s",
                        BaseUtils.notNull(bidPrice),
                        BaseUtils.notNull(bidSize));
                ret = BaseUIUtil.forceLTRTextDirection((String) ret);
            }
        }
        return ret;
    }

    /**
     * Mirrors bidSizeXPrice with price first: price "12.6" and size "200" give "12.6 x 200", or
     * "200 x 12.6" forced to left-to-right in right-to-left mode. Returns an empty string when
     * there is no ask.
     */
    public CharSequence askPriceXSize(boolean hasAsk, String askPrice, String askSize) {
        CharSequence ret = "";

        if (hasAsk) {
            boolean rtlEnabled = BaseUIUtil.isInRtl();
            if (!rtlEnabled) {
                ret = String.format("%s x %s",
                        BaseUtils.notNull(askPrice),
                        BaseUtils.notNull(askSize));
            } else {
                // Reversed order, forced to left-to-right direction.
                ret = String.format("%s x %s",
                        BaseUtils.notNull(askSize),
                        BaseUtils.notNull(askPrice));
                ret = BaseUIUtil.forceLTRTextDirection((String) ret);
            }
        }
        return ret;
    }

    /**
     * The subscription flags are derived from the contract's availability. Right after
     * subscribing, Control's snapshot record is read so the refresh row can show its pending state
     * without waiting for the first callback.
     */
    public void subscribeForSnapshotMktData() {
        final Control control = Control.instance();
        final MktDataAvailability flags = MktDataAvailability.getSnapshotFlag(m_contractRecord.mktDataAvailability());
        control.subscribeForSnapshotMktData(m_conidEx, m_recordCallback, flags);
        setupRefreshRowState(control.getSnapshotRecord(m_conidEx));
    }

    /**
     * While a snapshot request is outstanding, the button and text are disabled, the text reads
     * LOADING and the timestamp shows "--". A timestamp is formatted only when refresh is allowed
     * and the record has a snapshot time.
     */
    public final void setupRefreshRowState(final Record record) {
        final boolean allowRefresh = !record.snapshotRequestSent().get();
        m_refresh.setEnabled(allowRefresh);
        m_refreshText.setEnabled(allowRefresh);
        m_refreshText.setText(allowRefresh ? REFRESH : LOADING);
        final String snapshotTime = record.snapshotTime();
        if (allowRefresh && BaseUtils.isNotNull(snapshotTime)) {
            m_timestamp.setText(getFormattedSnapshotTime(snapshotTime, DateFormatHelper.snapShotDateFormat()));
        } else {
            m_timestamp.setText("--");
        }
    }

    /**
     * @param snapshotTime expected format - {@code long} in string form representing milliseconds since epoch.
     * @param format       A formatter for converting the timestamp into `as of date`.
     * @return Message related to `snapshotTime` or `--` if invalid input is provided.
     */
    public static String getFormattedSnapshotTime(final String snapshotTime, final SimpleDateFormat format) {
        // The time must parse as a decimal long of epoch milliseconds. A non-numeric value such as
        // "abc" is logged and yields "--", and a null or empty value returns "--" without logging.
        String formatted = "--";
        if (BaseUtils.isNull(snapshotTime)) {
            return formatted;
        }
        try {
            final long dateInMillis = Long.parseLong(snapshotTime);
            formatted = String.format(AS_OF_DATE, format.format(new Date(dateInMillis)));
        } catch (NumberFormatException e) {
            S.err("Could not parse snapshot time", e);
        }
        return formatted;
    }

    /**
     * Convenience overload without order-rule text.
     */
    public static void showDialog(Activity activity, Record record) {
        showDialog(activity, record, null);
    }

    /**
     * Extracts conidEx, BBO key and position context from the record and delegates to the full
     * overload.
     */
    public static void showDialog(Activity activity, Record record, final String orderRuleYellowText) {
        showDialog(activity,
                record.conidExch(),
                record.bboExchangeKeys(),
                record.positionContextRequest(),
                orderRuleYellowText);
    }

    public static void showDialog(Activity activity,
                                  String conidEx,
                                  String bboExchangesKey,
                                  String positionContextRequest,
                                  String orderRuleYellowText) {
        // Missing activity or conidEx is logged and nothing is shown, so the constructor's checks
        // are not reached through this path.
        if ((activity == null) || !BaseUtils.isNotNull(conidEx)) {
            S.err("Cannot open snapshot/consolidated dialog with missing activity or conidex.");
            return;
        }
        Bundle b = new Bundle();
        b.putString("cylerel.activity.conidExchange", conidEx);
        b.putString("cylerel.activity.legs.position", positionContextRequest);
        b.putString("bbo_exchange_key", bboExchangesKey);
        // The order-rule text is added to the bundle only when present.
        if (BaseUtils.isNotNull(orderRuleYellowText)) {
            b.putString("cylerel.order.rule.trading.currency", orderRuleYellowText);
        }
        // The dialog id is passed with the bundle to the activity.
        activity.showDialog(122, b);
    }

    public View refreshText() {
        return m_refreshText;
    }

    /** The dialog's content: the layout of initAndCreateLayout. */
    public View contentView() {
        return m_timestamp.getRootView();
    }

    /**
     * Factory that passes the bundle given to the activity's showDialog on to the constructor, so
     * the constructor's bundle checks apply here too.
     */
    public static SnapshotDialog createDialog(Activity activity, Bundle b) {
        return new SnapshotDialog(activity, b);
    }
}
