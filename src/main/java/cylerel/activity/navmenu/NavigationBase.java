package cylerel.activity.navmenu;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cylerel.shared.activity.root.IRootContainer;

/**
 * Base of a navigation menu of an activity (a bottom navigation bar): it builds its entries and
 * opens the one tapped.
 */
public abstract class NavigationBase {
    protected final AppCompatActivity m_activity;
    private final boolean m_bottomNavigation;

    /**
     * @param bottomNavigation whether the menu is the activity's bottom navigation bar
     */
    public NavigationBase(AppCompatActivity activity, boolean bottomNavigation) {
        m_activity = activity;
        m_bottomNavigation = bottomNavigation;
    }

    /** Builds the entries again and marks the one whose page is shown. */
    public abstract void refreshMenuItems();

    public boolean isBottomNavigation() {
        return m_bottomNavigation;
    }

    /**
     * A tap on an entry: its action runs, or its root page replaces the one the root container
     * shows, or its screen opens.
     */
    @SuppressWarnings("unchecked")
    public void onItemClick(MenuItemDataHolder item) {
        final Class<?> pageClass = item.fragmentClass();
        final Intent intent = item.intent();
        if (item.launchAction() != null) {
            item.launchAction().invoke();
        } else if (pageClass != null && Fragment.class.isAssignableFrom(pageClass) && m_activity instanceof IRootContainer) {
            ((IRootContainer) m_activity).switchPage((Class<? extends Fragment>) pageClass, null);
        } else if (intent != null) {
            m_activity.startActivity(intent);
        } else if (pageClass != null) {
            m_activity.startActivity(new Intent(m_activity, pageClass));
        }
    }
}
