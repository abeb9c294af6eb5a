package cylerel.activity.config;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;
import utils.BaseDeviceInfo;

/**
 * The login options (debug builds). It shows nothing.
 */
public class LoginOptionsActivity extends BaseActivity<BaseSubscription> {
    private static final int BACKDOOR_CLICKS = 5;
    private static final long BACKDOOR_WINDOW_MS = 2000;

    /**
     * The backdoor of daily and dev builds: five taps on the view within two seconds open the
     * login options. Other builds leave the view alone.
     */
    public static void addBackdoorClickListener(View view) {
        if (view == null || !BaseDeviceInfo.instance().isDailyOrDevBuild()) {
            return;
        }
        final long[] taps = new long[BACKDOOR_CLICKS];
        final int[] count = {0};
        view.setOnClickListener(v -> {
            final long now = SystemClock.uptimeMillis();
            taps[count[0] % BACKDOOR_CLICKS] = now;
            count[0]++;
            final long fifthLast = taps[count[0] % BACKDOOR_CLICKS];
            if (count[0] >= BACKDOOR_CLICKS && now - fifthLast <= BACKDOOR_WINDOW_MS) {
                count[0] = 0;
                v.getContext().startActivity(new Intent(v.getContext(), LoginOptionsActivity.class));
            }
        });
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
