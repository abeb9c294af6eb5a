package cylerel.activity.fyi;

import android.view.View;

import cylerel.activity.base.BaseSingleFragmentActivity;
import cylerel.app.R;

/**
 * The FYI settings screen, opened from the notifications screen's configure icon.
 */
public class FyiSettingsActivity extends BaseSingleFragmentActivity<FyiSettingsFragment> {

    @Override
    public FyiSettingsFragment createFragment() {
        return new FyiSettingsFragment();
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_fyi;
    }

    @Override
    public void onNavMenuClick(View view) {
        // the navigation icon acts as back, which saves the settings
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public boolean showHeaderFyiButton() {
        return false;
    }
}
