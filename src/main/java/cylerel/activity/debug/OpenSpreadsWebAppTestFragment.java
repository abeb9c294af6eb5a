/*
 * Debug page that launches the spreads web app in single-selection, multiple-selection or regular
 * mode for a fixed AAPL stock, with OPT as the second sec type. It keeps a timestamped,
 * colour-coded log of what happened. The two selection modes are started for a result through the
 * host activity with request code 1000, and DebugActivity forwards results to its pages so
 * onActivityResultGuarded here can log the outcome. The log text is saved in onSaveInstanceGuarded
 * and put back in onViewCreatedGuarded, so it lasts across recreation. Every log write goes
 * through appendToLog.
 */
package cylerel.activity.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.fragment.app.FragmentActivity;

import contract.ConidEx;
import contract.SecType;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.combo.webapp.WebAppComboActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.options.OptionsUtils;
import cylerel.shared.options.OptionsUtils.ComboWebAppStartParams;
import cylerel.shared.options.OptionsUtils.ComboWebAppStartupMode;
import cylerel.shared.util.BaseUIUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONException;

public class OpenSpreadsWebAppTestFragment extends BaseFragment<BaseSubscription> {
    /**
     * Formats the time prefix of each log entry; it is called only inside the UI-thread block of
     * appendToLog.
     */
    private final SimpleDateFormat m_TimeFormatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    private static final String LOG_BUNDLE_KEY = "Bundle.Key.Log";
    private static final ConidEx AAPL_CONIDEX = new ConidEx(265598, "NASDAQ");
    private static final String AAPL_SYMBOL = "AAPL";
    private static final SecType AAPL_SECTYPE = SecType.STK;
    /**
     * Request code matched in onActivityResultGuarded; results carrying other codes are not logged
     * here.
     */
    private static final int s_requestCode = 1000;

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spreads_webapp_test_fragment, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        TextView textView = view.requireViewById(R.id.log);

        // Only plain text was saved, so the restored log keeps its words but not its colours.
        if(savedInstanceState != null) {
            String logText = savedInstanceState.getString(LOG_BUNDLE_KEY);

            textView.setText(logText);
        }

        // clearLog empties the view. copyLog copies the plain text to the clipboard under the
        // label "Log" and confirms with a toast.
        BaseUIUtil.findViewAndApply(view, R.id.clearLog, (Consumer<View>) btn -> btn.setOnClickListener(__ -> textView.setText("")));
        BaseUIUtil.findViewAndApply(view, R.id.copyLog, (Consumer<View>) btn -> btn.setOnClickListener(__ -> {
            Context context = textView.getContext();
            BaseUIUtil.copyToClipboard(context, textView.getText().toString(), "Log");

            Toast.makeText(context, "Log copied to clipboard", Toast.LENGTH_SHORT).show();
        }));

        BaseUIUtil.findViewAndApply(view, R.id.singleSelMode, (Consumer<View>) btn -> btn.setOnClickListener(__ -> {
            ComboWebAppStartParams comboWebAppStartParams =
                    ComboWebAppStartParams.prepareParamsSingleSelectMode(AAPL_CONIDEX, AAPL_SYMBOL,
                            AAPL_SECTYPE, SecType.OPT, true);
            startComboActivity(comboWebAppStartParams);
        }));

        BaseUIUtil.findViewAndApply(view, R.id.multiSelMode, (Consumer<View>) btn -> btn.setOnClickListener(v -> {
            ComboWebAppStartParams comboWebAppStartParams =
                    ComboWebAppStartParams.prepareParamsMultipleSelectMode(AAPL_CONIDEX, AAPL_SYMBOL,
                            AAPL_SECTYPE, SecType.OPT, true);
            startComboActivity(comboWebAppStartParams);
        }));

        BaseUIUtil.findViewAndApply(view, R.id.regularMode, (Consumer<View>) btn -> btn.setOnClickListener(v -> {
            ComboWebAppStartParams comboWebAppStartParams =
                    ComboWebAppStartParams.prepareParamsRegularMode(AAPL_CONIDEX, AAPL_SYMBOL,
                            AAPL_SECTYPE, SecType.OPT, true);
            startComboActivity(comboWebAppStartParams);
        }));
    }

    private void startComboActivity(ComboWebAppStartParams comboWebAppStartParams) {
        FragmentActivity activity = requireActivity();
        ComboWebAppStartupMode startupMode = comboWebAppStartParams.startupMode();
        appendToLogWithLineSeparator("Starting Spreads webapp in " + startupMode.codeName(), Color.BLACK);
        // The two selection modes call startActivityForResult on the activity rather than the
        // fragment, so the result reaches DebugActivity, which passes it back here. Any other mode
        // starts the web app without waiting for a result.
        switch(startupMode) {
            case SINGLE_SELECTION:
            case MULTIPLE_SELECTION:
                Intent intent = WebAppComboActivity.getStartActivityIntent(activity, comboWebAppStartParams, false);
                activity.startActivityForResult(intent, s_requestCode);
                appendToLogWithLineSeparator("Activity started with awaiting a result", Color.BLACK);
                break;
            default:
                intent = WebAppComboActivity.getStartActivityIntent(activity, comboWebAppStartParams, false);
                activity.startActivity(intent);
                appendToLogWithLineSeparator("Activity started", Color.BLACK);
                break;
        }
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent resultData) {
        // Outcome colours: green for OK with data, logging the "cylerel.activity.conidExchange"
        // extra; red for OK with no intent; blue for any other result code.
        if(requestCode == s_requestCode) {
            if(resultCode == Activity.RESULT_OK) {
                if(resultData != null) {
                    String conidExStrReply = resultData.getStringExtra("cylerel.activity.conidExchange");
                    appendToLogWithLineSeparator("Activity finished with OK code. ConidEx: " + conidExStrReply, Color.GREEN);
                } else {
                    appendToLogWithLineSeparator("Activity finished with OK code, but no data in intent", Color.RED);
                }
            } else {
                appendToLogWithLineSeparator("Activity finished with not OK code", Color.BLUE);
            }


        }

        // super runs for every request code, including 1000.
        super.onActivityResultGuarded(requestCode, resultCode, resultData);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        super.onSaveInstanceGuarded(outState);
        TextView textView = requireViewById(R.id.log);
        // Stored as a plain string under LOG_BUNDLE_KEY, for onViewCreatedGuarded to read back.
        outState.putString(LOG_BUNDLE_KEY, textView.getText().toString());
    }

    @Override
    public String toString() {
        return "Spreads Webapp";
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        // This page subscribes to nothing, so it returns the shared NULL_SUBSCRIPTION.
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public String loggerName() {
        return "OpenSpreadsWebAppTestFragment";
    }

    /**
     * Logs with a blank line before the entry; the two-argument private overload logs without one.
     */
    public void appendToLogWithLineSeparator(final String strToAppend, final int text_color) {
        appendToLog(strToAppend, true, text_color);
    }

    private void appendToLog(final String strToAppend, int text_color) {
        appendToLog(strToAppend, false, text_color);
    }

    private void appendToLog(final String strToAppend, boolean withLineSeparator, int text_color) {
        // Runs the view update on the UI thread, posting it there if the caller is on another
        // thread.
        BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
            TextView textView = requireViewById(R.id.log);
            // Building on the current text keeps the spans of earlier entries, so each entry keeps
            // its own colour.
            SpannableStringBuilder editable = new SpannableStringBuilder(textView.getText());
            // Example: with withLineSeparator true, "Activity started" logged at 09:15:02.125
            // appends "\n\n09:15:02.125 Activity started". That is a blank line followed by the
            // timestamped entry.
            SpannableString spanText = new SpannableString(
                    "\n" +
                            (withLineSeparator ? "\n" : "") +
                            m_TimeFormatter.format(System.currentTimeMillis()) + " " + strToAppend);
            // The colour span covers the whole new piece, including its leading newlines and
            // timestamp.
            spanText.setSpan(
                    new ForegroundColorSpan(text_color),
                    0,
                    spanText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            editable.append(spanText);
            textView.setText(editable);
        });

    }
}
