/*
 * Debug console for the web-socket connection. Buttons drop the connection, flag the SSO token to
 * be broken, and request aggregated trades for today or the past seven days through the
 * "agg-trade-data" service. Connection and service log lines go into an on-screen TextView through
 * two colour-coded TextViewLogger targets: red for the connection, blue for the service. Request
 * ids and the log text are saved in the instance Bundle and restored, so that onDestroyGuarded can
 * remove every request this screen issued and then detach both loggers.
 */
package cylerel.activity.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.util.ILog;

import control.Control;

import cylerel.activity.base.BaseFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.util.BaseUIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONException;

import utils.Log;
import utils.Optional;

import ws.WebSocketConnection;
import ws.services.AggTradeDataService;
import ws.services.ServiceFactory;

public class WebSocketFragment extends BaseFragment<BaseSubscription> {

    /**
     * Bundle key for the log TextView's plain text; colour spans are not kept across a restore.
     */
    private static final String LOG_BUNDLE_KEY = "Bundle.Key.Log";
    /**
     * Bundle key for m_sentRequests.
     */
    private static final String REQUEST_IDS_KEY = "Requests.Keys";
    /**
     * Ids of trade requests issued from this screen, kept free of duplicates, so that each one can
     * be removed in onDestroyGuarded.
     */
    private final ArrayList<String> m_sentRequests = new ArrayList<>();

    /**
     * Formats the timestamp that prefixes each log entry, for example 14:02:09.315.
     */
    private final SimpleDateFormat m_TimeFormatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Stays empty until onViewCreatedGuarded, so log writes before then are silently dropped.
     */
    private Optional<TextView> m_logTextViewOpt = Optional.empty();

    /**
     * Attached to the connection's logger when a trade request is sent.
     */
    private final ILog m_textViewLoggerRed = new TextViewLogger(Color.RED);
    /**
     * Attached to the trade service's logger when a trade request is sent.
     */
    private final ILog m_textViewLoggerBlue = new TextViewLogger(Color.BLUE);

    @Override
    public View onCreateViewGuarded(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.websocket_test, container, false);
        return root;
    }

    @Override
    public void onViewCreatedGuarded(final View view, final Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // requireViewById throws if the layout has no R.id.log view.
        m_logTextViewOpt = Optional.of(view.requireViewById(R.id.log));
        if (savedInstanceState != null) {
            // Restores only the plain text, so earlier red, blue and black colouring is lost after
            // recreation.
            m_logTextViewOpt.ifPresent(logView-> logView.setText(savedInstanceState.getString(LOG_BUNDLE_KEY)));
            ArrayList<String> sentRequests = savedInstanceState.getStringArrayList(REQUEST_IDS_KEY);
            // Restored ids are added to the list so that requests from before recreation are still
            // removed on destroy.
            if (sentRequests != null) m_sentRequests.addAll(sentRequests);
        }

        // Both dates are fixed when the view is created, not when a button is pressed. tsDate is
        // exactly seven days before todayDate, at the same time of day.
        Calendar cal = Calendar.getInstance();
        Date todayDate =  cal.getTime();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date tsDate = cal.getTime();


        BaseUIUtil.findViewAndApply(view, R.id.clearLog, (Consumer<? super View>)button-> button.setOnClickListener((View.OnClickListener) v-> m_logTextViewOpt.ifPresent(logView-> logView.setText(""))));
        BaseUIUtil.findViewAndApply(view, R.id.copyLog, (Consumer<? super View>)button-> button.setOnClickListener((View.OnClickListener) v-> m_logTextViewOpt.ifPresent(logView-> {
            BaseUIUtil.copyToClipboard(logView.getContext(), logView.getText().toString(), "Log");
            Toast.makeText(logView.getContext(), "Log copied to clipboard", Toast.LENGTH_SHORT).show();
        })));
        BaseUIUtil.findViewAndApply(view, R.id.dropConnection, (Consumer<? super View>)button-> button.setOnClickListener((View.OnClickListener) v-> {
            appendToLogWithLineSeparator("Dropping connection");
            Control.instance().getWsConnection().dropConnection();
        }));
        // Sets a static flag on WebSocketConnection. As the log line says, it takes effect on the
        // next connection, not the current one.
        BaseUIUtil.findViewAndApply(view, R.id.brokeSSO, (Consumer<? super View>)button-> button.setOnClickListener(v-> {
            WebSocketConnection.s_breakToken = true;
            appendToLogWithLineSeparator("SSO will be broken on a next connection.");
        }));
        // Requests trades with from and to both set to todayDate. Replies arrive at m_listener,
        // and the request id is recorded unless it is null or already listed.
        BaseUIUtil.findViewAndApply(view, R.id.requestTodayTrades, (Consumer<? super View>)button-> button.setOnClickListener((View.OnClickListener) v-> {
            AggTradeDataService aggTradeDataService = (AggTradeDataService) ServiceFactory.getOrCreateService("agg-trade-data");
            aggTradeDataService.logger().addTarget(m_textViewLoggerBlue);
            Control.instance().getWsConnection().logger().addTarget(m_textViewLoggerRed);

            String requestId = aggTradeDataService.requestTradesForDateRange(todayDate, todayDate, AggTradeDataService.AggTradeDataFields.allFields(), m_listener);
            if (requestId!=null && !m_sentRequests.contains(requestId)) {
                m_sentRequests.add(requestId);
            }
        }));

        // Same as the request above, but for the range tsDate to todayDate, which spans seven
        // days.
        BaseUIUtil.findViewAndApply(view, R.id.requestWeekTrades, (Consumer<? super View>)button-> button.setOnClickListener((View.OnClickListener) v-> {
            AggTradeDataService aggTradeDataService = (AggTradeDataService) ServiceFactory.getOrCreateService("agg-trade-data");
            aggTradeDataService.logger().addTarget(m_textViewLoggerBlue);
            Control.instance().getWsConnection().logger().addTarget(m_textViewLoggerRed);

            String requestId = aggTradeDataService.requestTradesForDateRange(tsDate, todayDate, AggTradeDataService.AggTradeDataFields.allFields(), m_listener);
            if (requestId!=null && !m_sentRequests.contains(requestId)) {
                m_sentRequests.add(requestId);
            }
        }));

    }

    @Override
    public void onSaveInstanceGuarded(final Bundle outState) {
        super.onSaveInstanceGuarded(outState);
        // Both the log and the request ids are written only when the log view exists.
        m_logTextViewOpt.ifPresent( tv -> {
            outState.putString(LOG_BUNDLE_KEY, tv.getText().toString());
            outState.putStringArrayList(REQUEST_IDS_KEY, m_sentRequests);
        });
    }

    @Override
    public void onDestroyGuarded() {
        // getOrCreateService returns the service for this key, creating it if needed, so the
        // cleanup below always has a service to act on.
        AggTradeDataService aggTradeDataService = (AggTradeDataService) ServiceFactory.getOrCreateService("agg-trade-data");
        m_sentRequests.forEach(aggTradeDataService::removeCommand);

        aggTradeDataService.logger().removeTarget(m_textViewLoggerBlue);
        Control.instance().getWsConnection().logger().removeTarget(m_textViewLoggerRed);
        // The superclass is called last, after the commands and logger targets are released.
        super.onDestroyGuarded();
    }

    @Override
    public void onCreateGuarded(final Bundle savedInstanceState) {
    }

    @Override
    public BaseSubscription createSubscription(final BaseSubscription.SubscriptionKey key, final Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public String toString() {
        return "Web Socket";
    }

    /**
     * Writes replies through this fragment's own logger(), not directly into the on-screen log.
     */
    private final AggTradeDataService.IAggTradeDataListener m_listener = new AggTradeDataService.IAggTradeDataListener() {
        @Override
        public void onTrades(final String requestId, final Date from, final Date to, final List listOfTrades, final boolean hasMore, final boolean endOfSnapshot, final String pnlBaseCurrency) {
            WebSocketFragment.this.logger().log(".requestTrades.onTrades listOfTrades(size="+listOfTrades.size()+")="+listOfTrades+"; hasMore="+hasMore+"; endOfSnapshot="+endOfSnapshot+"; pnlBaseCurrency"+pnlBaseCurrency);
        }

        @Override
        public void onError(final String requestId, final Date from, final Date to, final String message) {
            WebSocketFragment.this.logger().log( ".requestTrades.onError message="+message);
        }
    };


    private void appendToLog(String message, int color) {
        appendToLog(message, false, color);
    }

    public void appendToLogWithLineSeparator(String message) {
        appendToLog(message, true, Color.BLACK);
    }

    private void appendToLog(String message, boolean addLineSeparator, int color) {
        // Runs through invokeInUiThreadIfNeeded because logger targets can be called from
        // whichever thread logs. The whole text is rebuilt from the current contents, which keeps
        // the spans of earlier entries.
        BaseUIUtil.invokeInUiThreadIfNeeded( ()-> m_logTextViewOpt.ifPresent(logView-> {
            SpannableStringBuilder rawString = new SpannableStringBuilder(logView.getText());
            // Each entry begins on a new line. With a separator it gets one more newline, giving a
            // blank line before it, for example "\n\n14:02:09.315 Dropping connection".
            SpannableString ss = new SpannableString("\n" + (addLineSeparator?"\n":"") + m_TimeFormatter.format(System.currentTimeMillis()) + " " + message);
            // The colour covers the whole new entry. The EXCLUSIVE_EXCLUSIVE flag keeps later
            // appended text from picking up this colour.
            ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rawString.append(ss);
            logView.setText(rawString);
        }));
    }

    /**
     * An inner class, so that every level can reach the enclosing fragment's appendToLog. Every
     * message is written in m_color without a separator line.
     */
    public class TextViewLogger implements ILog{

        public final int m_color;

        @Override
        public void log(final String message) {
            appendToLog(message, m_color);
        }

        @Override
        public void log(final String message, final boolean flag) {
            log(message);
        }

        @Override
        public void debug(final String message) {
            log(message);
        }

        @Override
        public void warning(final String message) {
            log(message);
        }

        @Override
        public void err(final String message, Throwable ex) {
            err(message);
        }

        @Override
        public void err(final String message) {
            log(message);
        }

        @Override
        public void err(final Exception ex) {
            err(ex.getMessage());
        }

        @Override
        public String getErrorDetails(final Throwable ex) {
            return Log.errorDetails(ex);
        }

        public TextViewLogger(final int color) {
            m_color = color;
        }

        /**
         * Always reports extended logging as enabled.
         */
        @Override
        public boolean extLogEnabled() {
            return true;
        }

        /**
         * Always asks to receive all messages, whatever the level.
         */
        @Override
        public boolean logAll() {
            return true;
        }
    }

}
