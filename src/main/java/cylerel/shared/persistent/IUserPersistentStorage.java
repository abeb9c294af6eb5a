package cylerel.shared.persistent;

import androidx.fragment.app.Fragment;

import cylerel.shared.ui.manageitems.ManageableItemConfig;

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
}
