/*
 * Concrete notification activity that uses the FYI title layout and creates a NotificationFragment
 * whose arguments are the intent extras. It closes on a nav menu click, and it refreshes the
 * fragment's tabs when FYIs update.
 */
package cylerel.activity.fyi;

import android.view.View;

import cylerel.app.R;

public final class NotificationActivity extends BaseNotificationActivity<NotificationFragment> {

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_fyi;
    }

    @Override
    public void onNavMenuClick(View view) {
        onBackPressed();
    }

    @Override
    public NotificationFragment createFragment() {
        final NotificationFragment result = new NotificationFragment();
        // The intent extras become the fragment arguments, where the notification mode and the FYI
        // requests are read.
        result.setArguments(getIntent().getExtras());
        return result;
    }

    @Override
    public void onFyisUpdated() {
        super.onFyisUpdated();
        // Tabs are refreshed after the superclass updates the toolbar navigation view, and the
        // refresh is skipped when there is no fragment.
        updateTabs();
    }

    private void updateTabs() {
        final NotificationFragment fragment = fragment();
        if (fragment != null) {
            fragment.updateTabs();
        }
    }
}
