package cylerel.activity.portfolio.ia;

import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Opens an IA account. Its content comes with the IA work; for now it opens
 * empty under its title bar.
 */
public class IAOpenAccountActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
