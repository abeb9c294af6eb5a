/*
 * Activity hosting one OrdersTradesFragment, built from the launching intent's extras. Most
 * callbacks (back, nav menu, launchpad clicks, snackbar actions, activity results, config items)
 * go to the fragment when it exists, and fall back to the base activity where there is one.
 * openInRoot() decides whether the screen acts as a navigation root: when it is false, the toolbar
 * shows a back arrow, the search view is hidden and the nav menu acts as back.
 */
package cylerel.activity.liveorders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cylerel.activity.base.BaseSingleFragmentActivity;
import cylerel.activity.base.IConditionalNavigationRootActivity;
import cylerel.app.R;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.orderstrades.ITransactionsContainer;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.orderstrades.OrdersTradesUtils;
import cylerel.shared.ui.TwsToolbar;

import java.util.ArrayList;
import java.util.List;

public class OrdersTradesActivity
        extends BaseSingleFragmentActivity<OrdersTradesFragment>
        implements IConditionalNavigationRootActivity, ITradeLaunchpadProcessor, ITransactionsContainer {

    /**
     * Search mode applies when the current intent's extras ask for a search either by ConIdEx or
     * by symbol.
     */
    public boolean isInSearchMode() {
        return OrdersTradesUtils.isSearchByConIdEx(getIntent().getExtras())
                || OrdersTradesUtils.isSearchBySymbol(getIntent().getExtras());
    }

    @Override
    public void registerFragment(Fragment fragment) {
        super.registerFragment(fragment);
        // The base registration runs first, so fragment() can return the new fragment before its
        // early subscription setup.
        if (fragment() != null) {
            fragment().earlySubscriptionInit();
        }
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }
    @Override
    public boolean supportsWideScreen() {
        return true;
    }

    @Override
    public OrdersTradesFragment createFragment() {
        final OrdersTradesFragment fragment = new OrdersTradesFragment();
        // The fragment receives the same extras as the intent, so its page choice and search
        // settings come from the launching intent.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean isNavigationRoot() {
        // Without a fragment, openInRoot() alone decides. With one, both the fragment and
        // openInRoot() must agree.
        boolean isNavigationRoot = (fragment() != null) ? fragment().isNavigationRoot() && openInRoot() : openInRoot();
        return isNavigationRoot;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        OrdersTradesFragment fragment = fragment();
        if (fragment != null) {
            // Runs after the base creation so the layout holding R.id.configure exists.
            // requireViewById throws if that view is missing.
            fragment.setConfigBtn(this.requireViewById(R.id.configure));
        } else {
            logger().err(".onCreateGuarded: cannot find fragment for orders trades");
        }
    }

    public void onNavMenuClick(View view) {
        OrdersTradesFragment fragment = fragment();
        // The fragment may consume the click. Otherwise a screen not opened in root behaves as
        // back, and a root screen gets the default nav menu behaviour.
        if (fragment == null || !fragment.onNavMenuClick(view)) {
            if (!openInRoot()) {
                super.onBackPressed();
            } else {
                super.onNavMenuClick(view);
            }
        }
    }

    /**
     * A link asked for Orders & Trades while this screen is on top: the page that the new intent
     * names shows here.
     */
    @Override
    public void onReconfigure(Intent intent) {
        // The intent is replaced first so later getIntent() calls, for example isInSearchMode, see
        // the new extras.
        setIntent(intent);
        if (fragment() != null) {
            fragment().reconfigureIfNeeded(this, intent.getExtras());
        }
    }

    /** A result for the page (the column chooser's) reaches the fragment. */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        if (fragment() != null) {
            fragment().onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        OrdersTradesFragment fragment = fragment();
        // The base back handling runs only when there is no fragment or the fragment did not
        // consume the press.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean processTradeLaunchpadClick(OrdersTradesPageType pageType) {
        if (fragment() != null) {
            fragment().processTradeLaunchpadClick(pageType);
        }
        // Reports the click as handled even when no fragment is attached.
        return true;
    }

    @Override
    public void orderSubmitSnackbarAction() {
        if (fragment() != null) {
            fragment().orderSubmitSnackbarAction();
        }
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        List<PageConfigContext> result = (fragment() != null) ? ((OrdersTradesFragment) fragment()).configItemsList() : null;
        // Never returns null. A missing fragment or a null list from it gives an empty list.
        return result != null ? result : new ArrayList<>();
    }

    @Override
    public void setNavigationType(TwsToolbar.NavDefaultDrawable navDefaultDrawable) {
        // The caller's drawable is used only when opened in root. Otherwise the back arrow is
        // forced.
        super.setNavigationType(!openInRoot() ? TwsToolbar.NavDefaultDrawable.BACK : navDefaultDrawable);
    }

    @Override
    public void setSearchVisibility(int visibility) {
        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            View v = toolbar.getSearchView();
            if (v != null) {
                // Outside root mode the search view is hidden whatever visibility the caller
                // requested.
                v.setVisibility(!openInRoot() ? View.GONE : visibility);
            }
        }
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_orders_and_trades_3dot;
    }
}
