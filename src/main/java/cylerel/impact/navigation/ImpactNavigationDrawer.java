/*
 * Builds the Impact drawer's rows and keeps the account summary row current. Opening the drawer
 * registers it for portfolio totals, and closing it or pausing removes it. Each totals update is
 * posted to the UI thread, copied into the one summary item, and that row is redrawn.
 * getMenuItemsInternal reads the shared menu map by key and skips absent entries, so the rows run
 * summary, pending tasks, the basic entries, referral, then log out.
 */
package cylerel.impact.navigation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.navmenu.MenuItemDataHolder;
import cylerel.activity.navmenu.NavMenuGeneralItem;
import cylerel.activity.navmenu.NavMenuItem;
import cylerel.activity.navmenu.NavigationDrawer;
import cylerel.activity.navmenu.TwsMenuItemProvider;
import cylerel.activity.portfolio.PortfolioTotalsManager;
import cylerel.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import portfolio.Partition;
import portfolio.PartitionAllocationDataAdapter;

/**
 * The drawer of the Impact and HSBC builds: the account summary (net liquidation, cash and buying
 * power from the portfolio totals, while the drawer is open), the pending portal tasks, the
 * menu's pages as Impact rows, refer a friend and log out.
 */
public class ImpactNavigationDrawer extends NavigationDrawer implements PortfolioTotalsManager.PortfolioTotalsListener {
    /** The menu's entries shown as Impact rows, in this order. */
    private static final String[] BASIC_KEYS = {"TRANSACTIONS", "ALERTS", "STATEMENTS_AND_TAX", "CONFIG", "HELP_AND_FEEDBACK"};

    /**
     * Kept for the drawer's whole life and added again on every rebuild, so values set by
     * onPartition survive a layout refresh and notifyItemChanged can match the row.
     */
    private final ImpactNavigationAccountSummaryItem m_summary = new ImpactNavigationAccountSummaryItem();

    public ImpactNavigationDrawer(View root, BaseActivity activity) {
        super(root, activity);
        addNavigationDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Registered only while the drawer is open, so a closed drawer gets no totals
                // updates.
                PortfolioTotalsManager.INSTANCE.addListener(ImpactNavigationDrawer.this, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                PortfolioTotalsManager.INSTANCE.removeListener(ImpactNavigationDrawer.this);
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.drawer_layout;
    }

    @Override
    public List<?> getMenuItemsInternal(Activity activity, boolean isLayoutRefresh) {
        // Entries come by key from the shared provider; a key the provider leaves out just drops
        // its row.
        final Map<String, MenuItemDataHolder> map = TwsMenuItemProvider.INSTANCE.getMenuItems(activity, isLayoutRefresh);
        final List<NavMenuItem> rows = new ArrayList<>();
        // The summary is always the first row, even before its values arrive.
        rows.add(m_summary);
        final MenuItemDataHolder tasks = map.get("PENDING_PORTAL_TASKS");
        if (tasks != null) {
            rows.add(new NavMenuGeneralItem(NavMenuItem.Type.PENDING_TASKS_OPEN_URL_IMPACT, tasks));
        }
        for (String key : BASIC_KEYS) {
            final MenuItemDataHolder item = map.get(key);
            if (item != null) {
                // the short caption, with the full one below it where they differ
                final String details = Objects.equals(item.caption(), item.shortCaption()) ? null : item.caption();
                // Example: caption "Help and Feedback" with short caption "Help" gives a row
                // titled Help with Help and Feedback as details; equal captions give no details.
                rows.add(new NavMenuBasicItem(new MenuItemBasicHolder(item.shortCaption(), item.srcResId(), details, item.intent(),
                        item.fragmentClass(), item.launchAction(), item.ssoAction()), NavMenuItem.Type.BASIC_IMPACT));
            }
        }
        final MenuItemDataHolder referral = map.get("FRIEND_REFERRAL");
        if (referral != null) {
            rows.add(new NavMenuGeneralItem(NavMenuItem.Type.IMPACT_FRIEND_REFERRAL, referral));
        }
        final MenuItemDataHolder logOut = map.get("LOG_OUT");
        if (logOut != null) {
            rows.add(new NavMenuGeneralItem(NavMenuItem.Type.LOG_OUT, logOut));
        }
        return rows;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also removed here, so a screen paused with the drawer still open stops receiving totals.
        PortfolioTotalsManager.INSTANCE.removeListener(this);
    }

    @Override
    public void onPartition(Partition partition) {
        final PartitionAllocationDataAdapter totals = partition.partitionAllocation();
        // Totals are read on the calling thread, but the item is changed and redrawn only on the
        // UI thread.
        m_activity.runOnUiThread(() -> {
            m_summary.setNetLiquidationText(totals.unformattedNetLiq());
            // The text keeps the server's formatting, and the number is parsed from that text, NaN
            // when unreadable.
            m_summary.setNetLiquidationValue(value(totals.unformattedNetLiq()));
            m_summary.setCashText(totals.unformattedCash());
            m_summary.setCashValue(value(totals.unformattedCash()));
            m_summary.setBuyingPowerText(totals.unformattedBuyingPower());
            m_summary.setCashOnHoldText(totals.fundsOnHold());
            notifyItemChanged(m_summary);
        });
    }

    /** The number of a server's value text ("1,024,750.00"); NaN for none. */
    private static double value(String text) {
        // Example: "1,024,750.00" loses its commas and parses to 1024750.0; null, or text that
        // still fails to parse, gives NaN.
        try {
            return text == null ? Double.NaN : Double.parseDouble(text.replace(",", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Highlight requests from the base drawer do nothing here.
     */
    @Override
    public void expandScrollHighlightDebitCards() {
    }

    @Override
    public void expandScrollHighlightTransferPay() {
    }

    @Override
    public void expandScrollHighlightTwoFactor() {
    }
}
