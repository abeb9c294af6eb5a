/*
 * Hosts one HomepageFragment and hands page-level questions to it. Config menu items come from the
 * fragment, and on each resume the toolbar title and title layout are re-read from it. When a new
 * intent arrives, the fragment's arguments are replaced with that intent's extras and the fragment
 * resubscribes. The navigation icon passed in is kept only when the page was opened in root;
 * otherwise it is forced to a back arrow.
 */
package cylerel.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cylerel.activity.melneno.WebDrivenFragmentActivity;
import cylerel.app.R;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.ui.TwsToolbar;

import java.util.List;

public class HomepageActivity extends WebDrivenFragmentActivity<HomepageFragment> {
    public HomepageActivity() {
    }

    @Override
    public HomepageFragment createFragment() {
        HomepageFragment resFragment = new HomepageFragment();
        // The launching intent's extras become the fragment arguments; onNewIntentGuarded repeats
        // this hand-off for later intents.
        resFragment.setArguments(getIntent().getExtras());
        return resFragment;
    }

    @Override
    public boolean isNavigationRoot() {
        return openInRoot();
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        return fragment().configItemsList();
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        super.onNewIntentGuarded(intent);
        HomepageFragment fragment = fragment();
        if (fragment != null) {
            // A null intent clears the arguments instead of keeping the old ones, and the log line
            // then prints null.
            Bundle args = intent != null ? intent.getExtras() : null;
            fragment.setArguments(args);
            fragment.onNewIntent();
            logger().log("onNewIntentGuarded:" + (args != null ? args.keySet() : "null"));
        }
    }

    @Override
    public void setTitle(String s, int titleViewResId) {
        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            // Zero means there is no custom title layout. Otherwise the layout is inflated without
            // a parent and added to the toolbar before the text is set.
            if (titleViewResId != 0) {
                LayoutInflater inflater = getLayoutInflater();
                View titleView = inflater.inflate(titleViewResId, null);
                toolbar.addTitleView(titleView);
            }
            toolbar.setTitleText(s);
        }
    }

    @Override
    public void setNavigationType(TwsToolbar.NavDefaultDrawable navigationType) {
        TwsToolbar toolbar = getTwsToolbar();
        // Outside root the argument is ignored and BACK is always shown.
        toolbar.setNavigationType(openInRoot() ? navigationType : TwsToolbar.NavDefaultDrawable.BACK);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Re-reading both values on each resume keeps the toolbar in step with the fragment's
        // current configure-menu state.
        setTitle(fragment().getTitle(), fragment().getTitleView());
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_root_container;
    }

    @Override
    public boolean subscribeOnResumeEvent() {
        return false;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }
}
