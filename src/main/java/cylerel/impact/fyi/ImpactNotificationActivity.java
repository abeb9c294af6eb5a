package cylerel.impact.fyi;

import android.view.View;

import cylerel.activity.fyi.BaseNotificationActivity;
import cylerel.activity.fyi.NotificationFragment;
import cylerel.app.R;

/**
 * The Impact notifications screen (FYI, bulletins, push messages by the extra
 * "cylerel.fyi.notification_mode"): the notices under the Impact title bar; its configure icon
 * opens the Impact FYI settings.
 */
public class ImpactNotificationActivity extends BaseNotificationActivity<NotificationFragment> {

    @Override
    public NotificationFragment createFragment() {
        final NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_nofyi_back;
    }

    @Override
    public void onNavMenuClick(View view) {
        onBackPressed();
    }
}
