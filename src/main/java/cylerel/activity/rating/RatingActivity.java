package cylerel.activity.rating;

import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Asks the user to rate the app ("enjoying the app?"). Its content comes with the rating work;
 * for now it opens empty under its title bar.
 */
public class RatingActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
