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
}
