package cylerel.activity.recurringinvesttment;

import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Creates a recurring investment. Its content comes with the recurring investment work; for now
 * it opens empty under its title bar.
 */
public class RecurringInvestmentCreateActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
