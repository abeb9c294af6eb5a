package cylerel.activity.navmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.INavigationDrawer;
import cylerel.activity.main.IAwayNavigationActivity;
import cylerel.app.R;
import cylerel.shared.activity.root.IRootContainer;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.ui.component.BrowserNavigationHelper;
import portfolio.Partition;
import utils.SharedUtils;

/**
 * Base of the app's navigation drawers: it puts the activity's content into the drawer layout
 * (layoutId()), lists the rows that the subclass builds (getMenuItemsInternal) with a
 * NavMenuItemsAdapter, and carries out a tap on an entry: the entry's root page, screen, action,
 * link or SSO action.
 */
public abstract class NavigationDrawer implements INavigationDrawer {

    protected final BaseActivity m_activity;
    private final DrawerLayout m_drawerLayout;
    private final RecyclerView m_list;
    private final NavMenuItemsAdapter m_adapter;

    /**
     * @param root the activity's content, shown beside the drawer
     */
    public NavigationDrawer(View root, BaseActivity activity) {
        m_activity = activity;
        m_drawerLayout = (DrawerLayout) LayoutInflater.from(activity).inflate(layoutId(), null);
        ((ViewGroup) m_drawerLayout.findViewById(R.id.drawer_content)).addView(root,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_list = m_drawerLayout.findViewById(R.id.nav_menu_list);
        m_adapter = new NavMenuItemsAdapter(activity, this);
        m_adapter.setM_itemSelectedListener(new NavMenuItemsAdapter.OnItemSelectedListener() {
            @Override
            public void onChildItemClick(Object item) {
                if (item instanceof MenuItemDataHolder) {
                    onItemClick((MenuItemDataHolder) item);
                }
            }

            @Override
            public void onTwoFactorClick(MenuItemTwoFactorHolder.Action action) {
                closeDrawer();
                action.run(m_activity);
            }

            @Override
            public void onTotalValueInfoIconClick() {
            }

            @Override
            public void openUrl(String url) {
                closeDrawer();
                BrowserNavigationHelper.openURL(m_activity, url);
            }
        });
        m_adapter.setOnItemClickListener((adapter, data, view) -> {
            if (data instanceof NavMenuGeneralItem && ((NavMenuGeneralItem) data).getDataHolder() != null) {
                onItemClick(((NavMenuGeneralItem) data).getDataHolder());
            }
        });
        m_list.setAdapter(m_adapter);
        m_drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                m_adapter.onDrawerClosed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                m_adapter.onDrawerStateChanged();
            }
        });
    }

    /**
     * The layout of the drawer: a DrawerLayout with the content holder drawer_content and the
     * list nav_menu_list.
     */
    public abstract int layoutId();

    /**
     * The rows of the drawer, built for the activity; isLayoutRefresh is true when the entries
     * must be built again rather than taken from the provider's last build.
     */
    public abstract List<?> getMenuItemsInternal(Activity activity, boolean isLayoutRefresh);

    public abstract void expandScrollHighlightDebitCards();

    public abstract void expandScrollHighlightTransferPay();

    public abstract void expandScrollHighlightTwoFactor();

    /**
     * Builds the rows again, e.g. after the portfolio tabs changed.
     */
    @Override
    public void refreshMenuItems() {
        m_adapter.setRootData(getMenuItemsInternal(m_activity, true));
    }

    public DrawerLayout drawerLayout() {
        return m_drawerLayout;
    }

    public void openDrawer() {
        m_drawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        m_drawerLayout.closeDrawer(Gravity.START);
    }

    public void addNavigationDrawerListener(DrawerLayout.DrawerListener listener) {
        m_drawerLayout.addDrawerListener(listener);
    }

    public void notifyItemChanged(Object item) {
        final int position = m_adapter.getPosition(item);
        if (position >= 0) {
            m_adapter.notifyItemChanged(position);
        }
    }

    public void notifyItemChanged(Object item, Object payload) {
        final int position = m_adapter.getPosition(item);
        if (position >= 0) {
            m_adapter.notifyItemChanged(position, payload);
        }
    }

    /**
     * Opens the drawer with the item expanded, at the top of the list (its children below it) and
     * highlighted.
     */
    public void expandScrollHighlightItem(Object item) {
        if (item == null) {
            return;
        }
        openDrawer();
        m_adapter.expand(item);
        final int position = m_adapter.getPosition(item);
        if (position >= 0) {
            ((LinearLayoutManager) m_list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            m_adapter.activate(position);
        }
    }

    /**
     * The activity resumed: the rows are built for the current state.
     */
    public void onResume() {
        refreshMenuItems();
    }

    public void onPause() {
        m_adapter.onPause();
    }

    public void onDestroy() {
    }

    /**
     * New portfolio totals of the account.
     */
    public void onPartition(Partition partition) {
    }

    /**
     * The portfolio totals became visible or hidden.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Whether the drawer's rows follow the user's access rights (UAR).
     */
    public boolean supportsUarProcessing() {
        return false;
    }

    /**
     * A tap on an entry: the drawer closes, then the entry's action runs, or its root page is
     * shown (in the root container, or in a new one), or its screen, link or SSO action opens.
     */
    public void onItemClick(MenuItemDataHolder item) {
        closeDrawer();
        final Intent intent = item.intent();
        if (item.launchAction() != null) {
            item.launchAction().invoke();
        } else if ((item.fragmentClass() != null && m_activity instanceof IRootContainer)
                || (intent != null && intent.getComponent() != null)) {
            navigateAway(item.fragmentClass(), intent != null ? intent : new Intent());
        } else if (item.getLinksDescriptor() != null) {
            SharedUtils.openLink(item.getLinksDescriptor());
        } else if (item.ssoAction() != null) {
            AssoAuthenticator.openBrowser(m_activity, item.ssoAction());
        }
    }

    /**
     * Opens the page: a root page (a fragment class) in the root container when the activity is
     * one, else the intent's screen. An activity that guards leaving (IAwayNavigationActivity)
     * lets it open once leaving is confirmed.
     */
    @SuppressWarnings("unchecked")
    public void navigateAway(Class<?> pageClass, Intent intent) {
        final Runnable open = () -> {
            if (pageClass != null && Fragment.class.isAssignableFrom(pageClass) && m_activity instanceof IRootContainer) {
                ((IRootContainer) m_activity).switchPage((Class<? extends Fragment>) pageClass, intent.getExtras());
            } else {
                m_activity.startActivity(intent);
            }
        };
        if (m_activity instanceof IAwayNavigationActivity) {
            ((IAwayNavigationActivity) m_activity).navigateAway(open);
        } else {
            open.run();
        }
    }

    /**
     * Adds a top-actions row with the entries of the keys that the map holds; none, no row.
     */
    public void tryAddTopActionsMenuItem(Map<String, MenuItemDataHolder> map, List<NavMenuItem> io_list, String[] keys) {
        final NavMenuGeneralItem row = new NavMenuGeneralItem(NavMenuItem.Type.TOP_ACTIONS, null);
        for (String key : keys) {
            final MenuItemDataHolder holder = map.get(key);
            if (holder != null) {
                row.getM_actions().add(holder);
            }
        }
        if (!row.actions().isEmpty()) {
            io_list.add(row);
        }
    }

    /**
     * Adds the entry of the key as a basic row; false when the map has none.
     */
    public boolean tryAddMenuItemBasicTws(Map<String, MenuItemDataHolder> map, List<NavMenuItem> io_list, String key) {
        final MenuItemDataHolder holder = map.get(key);
        if (holder == null) {
            return false;
        }
        io_list.add(new NavMenuGeneralItem(NavMenuItem.Type.BASIC_TWS, holder));
        return true;
    }

    public void tryAddPendingTasksMenuItem(Map<String, MenuItemDataHolder> map, List<NavMenuItem> io_list, String key) {
        final MenuItemDataHolder holder = map.get(key);
        if (holder != null) {
            io_list.add(new NavMenuGeneralItem(NavMenuItem.Type.PENDING_TASKS_OPEN_URL, holder));
        }
    }

    /**
     * Adds an expandable section titled by the string, whose one child lists the section's
     * entries in a grid (the row of the given type). Returns the section.
     */
    public NavMenuItem addExpandableIServerMenuItem(List<NavMenuItem> io_list, int titleResId, NavMenuItem.Type type) {
        final NavMenuGeneralItem section = new NavMenuGeneralItem(NavMenuItem.Type.EXPANDABLE,
                new MenuItemDataHolder(m_activity.getString(titleResId)));
        section.getM_childrenItems().add(new NavMenuGeneralItem(type, null));
        io_list.add(section);
        return section;
    }

    public void tryAddFeedbackReferral(Map<String, MenuItemDataHolder> map, List<NavMenuItem> io_list) {
        final MenuItemDataHolder holder = map.get("FRIEND_REFERRAL");
        if (holder != null) {
            io_list.add(new NavMenuGeneralItem(NavMenuItem.Type.FRIEND_REFERRAL, holder));
        }
    }

    /**
     * The ads row (a web app) is added only where the ads are allowed.
     */
    public void tryAddAdsMenuItem(List<NavMenuItem> io_list) {
        if (m_activity.allowSmsToIbKeyAds()) {
            io_list.add(new NavMenuGeneralItem(NavMenuItem.Type.ADS, null));
        }
    }
}
