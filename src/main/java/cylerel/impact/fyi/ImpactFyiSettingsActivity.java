/*
 * Hosts the FYI settings fragment in a single-fragment activity with a back-only title bar and
 * theming, and without the trade launchpad, the header FYI button or an options menu. On create,
 * and again on every resume, a read-only paid user makes the activity finish and relaunch itself
 * through the read-write switch logic. The relaunch uses an intent for this same class.
 */
package cylerel.impact.fyi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import cylerel.activity.base.BaseSingleFragmentActivity;
import cylerel.activity.base.IBaseFragment;
import cylerel.app.R;
import cylerel.shared.interfaces.SharedFactory;

public class ImpactFyiSettingsActivity extends BaseSingleFragmentActivity {
    @Override
    public IBaseFragment createFragment() {
        return new ImpactFyiSettingsFragment();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        final Intent intent = new Intent(this, this.getClass());
        // Finishing before the restart keeps the read-only copy from staying on the back stack
        // under the read-write one.
        if (SharedFactory.getClient().isReadOnlyPaidUser()) {
            finish();
            roRwSwitchLogic().startActivityRwMode(intent);
        }

        // The toolbar's navigation control acts as the back button.
        getTwsToolbar().getNavigationView().setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onResumeGuarded() {
        if (SharedFactory.getClient().isReadOnlyPaidUser()) {
            final Intent intent = new Intent(this, this.getClass());
            finish();
            roRwSwitchLogic().startActivityRwMode(intent);
        }
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_nofyi_back;
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean showHeaderFyiButton() {
        return false;
    }
}
