/*
 * Shows an empty screen: after the base class's guarded create step, a childless FrameLayout
 * becomes the content view, and nothing is ever added to it.
 */
package cylerel.activity.recurringinvesttment;

import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Creates a recurring investment. It shows nothing.
 */
public class RecurringInvestmentCreateActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
