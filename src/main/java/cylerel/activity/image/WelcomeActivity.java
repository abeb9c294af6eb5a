package cylerel.activity.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The welcome screen shown before login (standard build). Its content comes with the welcome
 * work; for now it opens empty under its title bar.
 */
public class WelcomeActivity extends BaseActivity<BaseSubscription> {

    /**
     * @param newTask start the welcome screen as the root of a new task, dropping the screens
     *                that were open (as after a logout)
     */
    public static Intent createStartIntent(Context context, boolean newTask) {
        final Intent intent = new Intent(context, WelcomeActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
