/*
 * Builds a scrolling vertical list and fills it from the scanner metadata that SelvetroManager
 * returns for the STK security type. onCreateGuarded sets up the views before it sends the
 * request, so m_list exists whenever a callback arrives. Both the success and failure callbacks
 * post their work with runOnUiThread, so the views are touched on the UI thread whichever thread
 * calls back. On success each entry of the "instruments" array becomes one text row of symbol and
 * exchange; on failure the reason becomes a single row.
 */
package cylerel.activity.scanners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.util.BaseUIUtil;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import selvetro.SelvetroManager;
import selvetro.SelvetroMetadata;

import utils.ICallback;

/**
 * The filters of the stock scanner, where a scan starts: the stock (STK) scanner metadata that the
 * scanner service gives (SelvetroManager), one row an instrument (symbol and exchange).
 */
public class ScannerFiltersActivity extends BaseActivity<BaseSubscription> {
    /**
     * Vertical container inside the ScrollView; it is created in onCreateGuarded and filled only
     * from the UI-thread callbacks.
     */
    private LinearLayout m_list;

    /**
     * Opens the stock scanner from any context; from a non-activity context it starts in a new
     * task.
     */
    public static void startStockScanner(Context context) {
        final Intent intent = new Intent(context, ScannerFiltersActivity.class);
        // Android expects FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity; from an activity the scanner joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(m_list);
        setContentView(scroll);
        SelvetroManager.getInstance().requestSelvetroMetadata(new SelvetroMetadata.Request(Collections.singletonMap("secType", "STK")),
                new ICallback<SelvetroMetadata>() {
                    @Override
                    public void done(SelvetroMetadata metadata) {
                        runOnUiThread(() -> showMetadata(metadata.json()));
                    }

                    @Override
                    public void fail(String reason) {
                        runOnUiThread(() -> BaseUIUtil.addTextRow(m_list, reason));
                    }
                });
    }

    private void showMetadata(JSONObject json) {
        final JSONArray instruments = json.optJSONArray("instruments");
        // The null check sits in the loop condition, so a reply without an "instruments" array
        // adds no rows instead of failing.
        for (int i = 0; instruments != null && i < instruments.length(); i++) {
            final JSONObject instrument = instruments.optJSONObject(i);
            BaseUIUtil.addTextRow(m_list, instrument.optString("symbol") + " " + instrument.optString("exchange"));
        }
    }
}
