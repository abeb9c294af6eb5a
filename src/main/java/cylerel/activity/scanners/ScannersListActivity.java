/*
 * Shows an empty screen: onCreateGuarded runs the base step and then sets a childless FrameLayout
 * as the content view.
 */
package cylerel.activity.scanners;

import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Lists the user's market scanners. It shows nothing.
 */
public class ScannersListActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
