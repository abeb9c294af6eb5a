package cylerel.activity.mta;

import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Mobile Trading Assistant screen. Its content comes with the MTA work; for now it opens
 * empty under its title bar.
 */
public class MtaActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
