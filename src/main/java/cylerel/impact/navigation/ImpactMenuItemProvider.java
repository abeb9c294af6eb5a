package cylerel.impact.navigation;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import cylerel.activity.navmenu.MenuItemDataHolder;
import cylerel.app.Client;
import cylerel.app.R;
import cylerel.shared.interfaces.IClassProvider;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;

/**
 * The entries of the Impact bottom navigation, by id: Home, Portfolio, Watchlist and Explore
 * always; Open account while the session has no funded live account (paper or demo).
 */
public final class ImpactMenuItemProvider {

    private ImpactMenuItemProvider() {
    }

    public static Map<String, MenuItemDataHolder> getMenuItems(Activity activity) {
        final IClassProvider classes = SharedFactory.getClassProvider();
        final Map<String, MenuItemDataHolder> items = new LinkedHashMap<>();
        items.put("IMPACT_MENU_ITEM_HOME", page(activity, R.string.HOMEPAGE, R.drawable.home_outlined, classes.getHomepageFragment()));
        items.put("IMPACT_MENU_ITEM_PORTFOLIO", page(activity, R.string.PORTFOLIO, R.drawable.portfolio_outlined, classes.getPortfolioContainerFragment()));
        items.put("IMPACT_MENU_ITEM_WATCHLIST", page(activity, R.string.WATCHLIST, R.drawable.watchlist_outlined, classes.getQuotesFragment()));
        items.put("IMPACT_MENU_ITEM_EXPLORE", page(activity, R.string.IMPACT_EXPLORE, R.drawable.markets_outlined, classes.getImpactExploreWebActivity()));
        if (Config.INSTANCE.isPaperTrading() || Client.instance().isDemoUser()) {
            items.put("IMPACT_MENU_ITEM_OPEN_ACCOUNT", page(activity, R.string.IMPACT_OPEN_ACCOUNT, R.drawable.ic_impact_account_2, classes.getIAOpenActivity()));
        }
        return items;
    }

    /** An entry showing the page (a root fragment) or opening the screen (an activity) of the class. */
    private static MenuItemDataHolder page(Activity activity, int titleResId, int iconResId, Class<?> pageClass) {
        return new MenuItemDataHolder(activity.getString(titleResId), null, iconResId,
                Fragment.class.isAssignableFrom(pageClass) ? null : new Intent(activity, pageClass), pageClass);
    }
}
