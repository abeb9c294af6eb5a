package cylerel.activity.navmenu;

import android.app.Activity;
import android.view.View;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.INavigationDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's navigation drawers, built over an activity's root view: a subclass gives the
 * drawer layout and the rows to show. The drawer's views and interactions come with the
 * navigation drawer work.
 */
public abstract class NavigationDrawer implements INavigationDrawer {

    protected final View m_root;
    protected final BaseActivity<?> m_activity;
    private List<?> m_menuItems = new ArrayList<>();

    public NavigationDrawer(View root, BaseActivity<?> activity) {
        m_root = root;
        m_activity = activity;
    }

    /**
     * The layout of the drawer.
     */
    public abstract int layoutId();

    /**
     * The rows of the drawer, built for the activity; isLayoutRefresh is true when the entries
     * must be built again rather than taken from the provider's last build.
     */
    public abstract List<?> getMenuItemsInternal(Activity activity, boolean isLayoutRefresh);

    /**
     * Builds the rows again, e.g. after the portfolio tabs changed.
     */
    @Override
    public void refreshMenuItems() {
        m_menuItems = getMenuItemsInternal(m_activity, true);
    }

    public List<?> menuItems() {
        return m_menuItems;
    }
}
