/*
 * Builds the ordered list of items for the trading app's navigation drawer and keeps handles to
 * the few items that other screens ask it to reveal. getMenuItemsInternal takes a keyed map from
 * TwsMenuItemProvider and adds items in a fixed order: a header, then basic entries looked up by
 * key, a spacing item, then expandable sections and holder items, with a footer last. Demo users,
 * white-label builds, feature flags and cached transfer links decide which sections appear. The
 * Discover section is one object that is kept across rebuilds, and it must be destroyed when it is
 * dropped from the list or when the drawer itself is destroyed.
 */
package cylerel.activity.navmenu;

import android.app.Activity;
import android.view.View;

import control.AllowedFeatures;
import control.Control;

import cqe.CQEManager;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.navmenu.rest.MenuItemsRestProvider;
import cylerel.activity.navmenu.rest.NavMenuRestExpandableItem;
import cylerel.app.Client;
import cylerel.app.R;
import cylerel.shared.uar.UARDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import links.LinkData;
import links.LinkType;

import utils.FeaturesHelper;

public class TwsNavigationDrawer extends NavigationDrawer {
    /**
     * Reused across rebuilds; it is created only when missing and released only through
     * destroyExpandableRestMenuItem.
     */
    public NavMenuRestExpandableItem m_expandableRestItem;
    /**
     * The three holders below are assigned during getMenuItemsInternal and are what the
     * expandScrollHighlight methods open.
     */
    public NavMenuTwoFactorHolder m_twoFactorHolder;
    public NavMenuDebitCardHolder m_debitCardHolder;
    public NavMenuItem m_transferAndPayHolder;
    
    public TwsNavigationDrawer(View root, BaseActivity activity) {
        super(root, activity);
    }
    
    @Override
    public void expandScrollHighlightDebitCards() {
        expandScrollHighlightItem(m_debitCardHolder);
    }
    
    @Override
    public void expandScrollHighlightTransferPay() {
        expandScrollHighlightItem(m_transferAndPayHolder);
    }
    
    @Override
    public void expandScrollHighlightTwoFactor() {
        expandScrollHighlightItem(m_twoFactorHolder);
    }

    @Override
    public int layoutId() {
        return R.layout.drawer_layout;
    }
    
    @Override
    public List getMenuItemsInternal(Activity activity, boolean isLayoutRefresh) {
        Map<String, MenuItemDataHolder> map = TwsMenuItemProvider.INSTANCE.getMenuItems(activity, isLayoutRefresh);
        
        List<NavMenuItem> rv = new ArrayList<>();
        
        rv.add(new NavMenuGeneralItem(NavMenuItem.Type.HEADER, null));

        if (!Control.instance().userAccountTypes().isDemoUser()) {
            tryAddTopActionsMenuItem(map, rv, new String[] {"NOTIFICATIONS", "ALERTS", "IB_BOT", "GENERAL_FEEDBACK"});
        }

        tryAddMenuItemBasicTws(map, rv, "HOMEPAGE");

        tryAddMenuItemBasicTws(map, rv, "POTFOLIO_POSITIONS");
        
        // Demo users get IB_BOT in the list since they have no top actions
        if (Control.instance().userAccountTypes().isDemoUser()) {
            tryAddMenuItemBasicTws(map, rv, "IB_BOT");
        }
        
        tryAddMenuItemBasicTws(map, rv, "ACCOUNT");

        tryAddMenuItemBasicTws(map, rv, "QUOTES");
        
        tryAddMenuItemBasicTws(map, rv, "ORDER_TICKET");
        
        tryAddMenuItemBasicTws(map, rv, "ORDERS_TRADES");
        
        tryAddMenuItemBasicTws(map, rv, "OPTION_EXERCISE");

        tryAddMenuItemBasicTws(map, rv, "EVENT_TRADER");

        tryAddMenuItemBasicTws(map, rv, "FIN_LENS");

        tryAddMenuItemBasicTws(map, rv, "IMPACT_LENS");

        // When the SCANNERS call returns false, NEW_SCANNER is tried in its place, so at most one
        // of the two is added; NEWS_VIDEO and PORTFOLIO_NEWS below follow the same pattern.
        if (!tryAddMenuItemBasicTws(map, rv, "SCANNERS")) {
            tryAddMenuItemBasicTws(map, rv, "NEW_SCANNER");
        }

        tryAddMenuItemBasicTws(map, rv, "MTA");

        tryAddMenuItemBasicTws(map, rv, "MANAGE_MY_ACCOUNT");
        
        tryAddMenuItemBasicTws(map, rv, "VIDEO");
        
        if (!tryAddMenuItemBasicTws(map, rv, "NEWS_VIDEO")) {
            tryAddMenuItemBasicTws(map, rv, "PORTFOLIO_NEWS");
        }
        
        tryAddMenuItemBasicTws(map, rv, "SEARCHABLE_NEWS");

        tryAddMenuItemBasicTws(map, rv, "TRADE_WORLDWIDE");
        
        tryAddMenuItemBasicTws(map, rv, "CALENDAR");

        tryAddMenuItemBasicTws(map, rv, "CONFIG");

        if (CQEManager.getInstance().portalPendgingTaskDescriptor().isValid()) {
            tryAddPendingTasksMenuItem(map, rv, "PENDING_PORTAL_TASKS");
        }

        tryAddMenuItemBasicTws(map, rv, "DEBUG");

        rv.add(new NavMenuGeneralItem(NavMenuItem.Type.SPACING, null));

        addExpandableIServerMenuItem(rv, R.string.TRADE_NOUN, NavMenuItem.Type.EXPANDED_TRADE);

        tryAddExpandableRestMenuItem(rv);

        if (showTransfersSection()) {
            m_transferAndPayHolder = addExpandableIServerMenuItem(rv, R.string.NAVMENU_TRANSFER_PAY, NavMenuItem.Type.EXPANDED_TRANSFERS);
        }

        // Demo users get no account management section, just as they get no top actions.
        if (!Control.instance().userAccountTypes().isDemoUser()) {
            addExpandableIServerMenuItem(rv, R.string.ACCOUNT_MANAGEMENT, NavMenuItem.Type.EXPANDED_ACCOUNT);
        }
        
        if (!Control.whiteLabeled() && Control.instance().allowedFeatures().allowResearch()) {
            addExpandableIServerMenuItem(rv, R.string.NAVMENU_RESEARCH_EDUCATION, NavMenuItem.Type.EXPANDED_RESEARCH);
        }
        
        // The cast throws ClassCastException if the map holds some other type under this key; an
        // absent key gives null and skips the item.
        MenuItemTwoFactorHolder tfa = (MenuItemTwoFactorHolder)map.get("IBKEY_TWO_FACTOR");
        if (tfa != null) {
            rv.add(m_twoFactorHolder = new NavMenuTwoFactorHolder(tfa, activity));
        }

        MenuItemDebitCardHolder debitCard = (MenuItemDebitCardHolder)map.get("IBKEY_DEBIT_CARDS");
        if (debitCard != null) {
            rv.add(m_debitCardHolder = new NavMenuDebitCardHolder(debitCard));
        }

        addExpandableIServerMenuItem(rv, R.string.HELP, NavMenuItem.Type.EXPANDED_HELP);

        tryAddFeedbackReferral(map, rv);
        
        tryAddAdsMenuItem(rv);

        rv.add(new NavMenuGeneralItem(NavMenuItem.Type.FOOTER, null));
        
        return rv;
    }


    /**
     * A cached transfers list that is empty, or whose first link failed, hides the section; a null
     * list means nothing is cached yet and falls through to the build and user checks. For
     * example, with no cached list, not a cn build and an unpaid user, the section shows only if
     * an IbKey item exists in Transfer & Pay.
     */
    public final boolean showTransfersSection() {
        List<LinkData> links = UARDataManager.INSTANCE.getCachedLinks(LinkType.TRANSFERS.linkType());
        
        if (links != null && (links.isEmpty() || links.get(0).isFail())) {
            return false;
        }
        
        return !AllowedFeatures.cnBuild() && (Client.instance().isPaidUser() || TwsMenuItemProvider.INSTANCE.hasIbKeyItemInTransferPay());
    }

    public final void tryAddExpandableRestMenuItem(List<NavMenuItem> io_rv) {
        if (FeaturesHelper.instance().discoverToolAllowed()) {
            List<MenuItemDataHolder> restList = MenuItemsRestProvider.INSTANCE.getValue();
            // A null list, meaning not loaded yet, still shows the section; only a loaded empty
            // list hides it.
            if (restList == null || !restList.isEmpty()) {
                if (m_expandableRestItem == null) {
                    m_expandableRestItem = new NavMenuRestExpandableItem(m_activity, this, R.string.NAVMENU_DISCOVER);
                }
                io_rv.add(m_expandableRestItem);
                // Returning here keeps the item alive, while every other path falls through to
                // release it.
                return;
            }
        }

        destroyExpandableRestMenuItem();
    }

    public final void destroyExpandableRestMenuItem() {
        if (m_expandableRestItem != null) {
            // Nulling the field after onDestroy makes the next build create a fresh item and keeps
            // repeated calls harmless.
            m_expandableRestItem.onDestroy();
            m_expandableRestItem = null;
        }
    }

    @Override
    public void onDestroy() {
        // The Discover item is released before the base drawer is torn down.
        destroyExpandableRestMenuItem();

        super.onDestroy();
    }
}
