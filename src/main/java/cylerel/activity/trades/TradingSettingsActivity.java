package cylerel.activity.trades;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Trading settings (order presets). Its content comes with the trading settings work; for now it
 * opens empty under its title bar.
 */
public class TradingSettingsActivity extends BaseActivity<BaseSubscription> {

    /**
     * @param data the link the settings were asked for with, kept as the intent data; may be null
     */
    public static Intent getStartingIntent(Activity activity, Uri data) {
        final Intent intent = new Intent(activity, TradingSettingsActivity.class);
        intent.setData(data);
        return intent;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /** Opens the presets of one contract (its conidEx); the result comes back under requestCode. */
    public static void openSpecificTickerPreset(Activity activity, String conidEx, boolean asksForAutoChange, int requestCode) {
        openSpecificTickerPreset(activity, conidEx, asksForAutoChange, requestCode, null);
    }

    /** As above, with the title the screen shows (null for the default). */
    public static void openSpecificTickerPreset(Activity activity, String conidEx, boolean asksForAutoChange, int requestCode, String title) {
        final Intent intent = getStartingIntent(activity, null);
        intent.putExtra("cylerel.activity.conidExchange", conidEx);
        intent.putExtra("cylerel.activity.trading.settings.asks_for_auto_change", asksForAutoChange);
        open(activity, intent, requestCode, title);
    }

    /** Opens the trading settings' main page. */
    public static void openMainScreen(Activity activity, int requestCode, String title) {
        open(activity, getStartingIntent(activity, null), requestCode, title);
    }

    /** Opens the decision maker page of the trading settings. */
    public static void openDecisionMaker(Activity activity, int requestCode) {
        final Intent intent = getStartingIntent(activity, null);
        intent.putExtra("cylerel.activity.trading.settings.decision_maker", true);
        open(activity, intent, requestCode, null);
    }

    private static void open(Activity activity, Intent intent, int requestCode, String title) {
        if (activity == null) {
            return;
        }
        if (title != null) {
            intent.putExtra("cylerel.activity.title", title);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
