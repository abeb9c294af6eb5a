package cylerel.shared.persistent;

import androidx.fragment.app.Fragment;

import cylerel.shared.ui.manageitems.ManageableItemConfig;

import java.util.Vector;

/**
 * Storage of one user's choices, kept across runs. Each getter has a same-named setter.
 */
public interface IUserPersistentStorage {

    /**
     * The root fragment shown last, or null if none was stored.
     */
    Class<? extends Fragment> lastActiveFragment();

    void lastActiveFragment(Class<? extends Fragment> fragmentClass);

    /**
     * Stores what the last active fragment needs to restore its state (such as its selected page).
     */
    void lastActiveFragmentExtraData(String extraData);

    /**
     * Whether the bottom navigation menu has the Transactions (orders and trades) page.
     */
    boolean bottomNavMenuHasTransactions();

    void bottomNavMenuHasTransactions(boolean hasTransactions);

    /**
     * The user's order and visibility of the items of a manageable list, or null when the user
     * never changed it.
     */
    ManageableItemConfig manageableItemsForKey(String key);

    void manageableItemsForKey(String key, ManageableItemConfig config);

    /**
     * The user access rights last received from the server, as JSON.
     */
    String userAccessRightsData();

    void userAccessRightsData(String json);

    /**
     * Ids of the tooltips already shown, each preceded by ';'. Empty, never null, at first.
     */
    String shownTooltips();

    void shownTooltips(String shownTooltips);

    /**
     * Whether the user has seen the homepage at least once.
     */
    boolean homepageShown();

    /** Whether the orders screen lists cancelled orders. */
    boolean showCancelledOrdersOnOrdersScreen();

    /** Whether the orders screen lists filled orders. */
    boolean showFilledOrdersOnOrdersScreen();

    void setHomepageShown(boolean shown);

    /**
     * Whether the user sent feedback (cleared again when the login counter is reset).
     */
    boolean userGaveFeedback();

    void userGaveFeedback(boolean gaveFeedback);

    /**
     * The usage counters, as one JSON object; null before the first one is stored.
     */
    String counters();

    void counters(String json);

    /**
     * The user's watchlists (quote pages), in display order; empty, never null, at first.
     */
    Vector<QuotePagePersistentItem> quotePages();

    void quotePages(Vector<QuotePagePersistentItem> pages);

    /** Whether the user wants FYI notices as push notifications (on at first). */
    boolean pushNotificationsEnabled();

    void pushNotificationsEnabled(boolean enabled);

    /** The push service's registration id of this device, or null while it has none. */
    String getGcmRegistrationId();

    /** Whether the order actions of the trade details screen are shown expanded. */
    boolean isTradeActionsExpanded();

    void setTradeActionsExpanded(boolean expanded);

    /** Whether the order ticket shows the exchanges that quote the best prices. */
    boolean showExchanges();

    void showExchanges(boolean show);

    /**
     * The account or allocation id the last order went to; null at first.
     */
    String orderLastUsedAllocation();

    void orderLastUsedAllocation(String allocationId);

    /** Whether contract details show the underlying's tab of the market data panel. */
    boolean underLyingTabSelected();

    void underLyingTabSelected(boolean selected);
}
