/*
 * Has only a static factory: createStartIntent builds the explicit intent that opens this activity
 * from any context.
 */
package cylerel.impact.friendreferral;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact refer-a-friend screen. It shows nothing.
 */
public class ImpactFriendReferralActivity extends BaseActivity<BaseSubscription> {

    public static Intent createStartIntent(Context context) {
        return new Intent(context, ImpactFriendReferralActivity.class);
    }
}
