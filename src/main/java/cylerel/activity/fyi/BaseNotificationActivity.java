/*
 * Single-fragment activity that hosts a notification fragment and passes startup failures and new
 * intents to it. It turns on theming and wide-screen support and hides the header FYI button.
 */
package cylerel.activity.fyi;

import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseSingleFragmentActivity;

public abstract class BaseNotificationActivity<T extends BaseNotificationFragment> extends BaseSingleFragmentActivity<T> {

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public boolean supportsWideScreen() {
        return true;
    }

    @Override
    public void finishedOnIncorrectStartup() {
        // When the fragment does not exist yet, the static variant is called with this activity so
        // a start from a system notification can still restart the app.
        final BaseNotificationFragment fragment = fragment();
        if (fragment != null) {
            fragment.finishedOnIncorrectStartup();
        } else {
            BaseNotificationFragment.finishedOnIncorrectStartup(this);
        }
    }

    @Override
    public boolean showHeaderFyiButton() {
        return false;
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        final BaseNotificationFragment fragment = fragment();
        if (fragment != null) {
            // The new intent's extras go to the fragment, which passes them to its FYI list
            // provider.
            fragment.fyiUpdateArrived(intent.getExtras());
        }
    }

    @Override
    public void onFyisUpdated() {
        BaseActivity.updateToolbarNavigationView(this);
    }

    @Override
    public void dismissPageConfigurationDialog() {
    }

    @Override
    public abstract T createFragment();
}
