/*
 * Opens an empty screen: createStartIntent builds an explicit intent for this activity, and
 * onCreateGuarded runs the base step and then sets a bare FrameLayout as the content view.
 */
package cylerel.activity.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The refer-a-friend screen. It shows nothing.
 */
public class TwsFriendReferralActivity extends BaseActivity<BaseSubscription> {

    public static Intent createStartIntent(Context context) {
        return new Intent(context, TwsFriendReferralActivity.class);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        // A new FrameLayout with no children, so the screen has a content view that shows nothing.
        setContentView(new FrameLayout(this));
    }
}
