package cylerel.activity.scanners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The filters of the stock scanner, where a scan starts. Its content comes with the scanners
 * work; for now it opens empty under its title bar.
 */
public class ScannerFiltersActivity extends BaseActivity<BaseSubscription> {

    /**
     * Opens the stock scanner from any context; from a non-activity context it starts in a new
     * task.
     */
    public static void startStockScanner(Context context) {
        final Intent intent = new Intent(context, ScannerFiltersActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
