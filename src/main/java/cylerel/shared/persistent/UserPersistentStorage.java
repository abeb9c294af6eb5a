/*
 * Keeps one user's settings in a SharedPreferences file named after that user. instance() reads
 * the current user name from Config and reuses the cached storage only while the name is
 * unchanged, and reset() forces it to reopen. Most settings are a getter and setter pair on one
 * key, and every setter writes with apply. Values that are not plain text (a fragment class, item
 * id lists, quote pages) are stored as strings: a class name or a JSON array. Readers turn
 * unreadable values into null or skip them.
 */
package cylerel.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.connection.util.BaseUtils;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.ui.manageitems.ManageableItemConfig;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

import utils.S;

/**
 * The IUserPersistentStorage of the user who logged in last (Config.username()), in a
 * SharedPreferences file of that user.
 */
public class UserPersistentStorage implements IUserPersistentStorage {
    /**
     * The cached storage. instance() replaces it when the user name differs, and reset() clears
     * it.
     */
    private static UserPersistentStorage s_instance;

    private final String m_userName;
    private final SharedPreferences m_prefs;

    private UserPersistentStorage(String userName) {
        m_userName = userName;
        // Each user gets a separate file: the user "u1" uses "user_u1", so switching users never
        // mixes their settings.
        m_prefs = SharedFactory.getTwsApp().instance().getSharedPreferences("user_" + userName, Context.MODE_PRIVATE);
    }

    /**
     * The storage of the user who logged in last; null while no user is known. Switches to the
     * other user's storage when the user changes.
     */
    public static synchronized UserPersistentStorage instance() {
        String userName = Config.INSTANCE.username();
        // With no known user there is no file to open, so callers must handle null.
        if (BaseUtils.isNull(userName)) {
            return null;
        }
        // Names are compared, so the same user keeps the cached object and a different user gets a
        // fresh one.
        if (s_instance == null || !s_instance.m_userName.equals(userName)) {
            s_instance = new UserPersistentStorage(userName);
        }
        return s_instance;
    }

    /**
     * Drops the cached storage, so the next instance() opens it again for the current user.
     */
    public static synchronized void reset() {
        // The next instance() reads the user name again and opens a new object even for the same
        // user.
        s_instance = null;
    }

    @Override
    public Class<? extends Fragment> lastActiveFragment() {
        String className = m_prefs.getString("last_active_fragment", null);
        if (className == null) {
            return null;
        }
        try {
            // The name was stored with getName(). A class that can no longer be loaded, or that is
            // no longer a Fragment, gives null instead of an exception.
            return Class.forName(className).asSubclass(Fragment.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            S.err("UserPersistentStorage: can't restore last fragment " + className, e);
            return null;
        }
    }

    @Override
    public void lastActiveFragment(Class<? extends Fragment> fragmentClass) {
        // Android's editor treats a null string as removing the key, so a null class makes the
        // getter return null.
        m_prefs.edit().putString("last_active_fragment", fragmentClass != null ? fragmentClass.getName() : null).apply();
    }

    @Override
    public void lastActiveFragmentExtraData(String extraData) {
        m_prefs.edit().putString("last_active_fragment_extra_data", extraData).apply();
    }

    @Override
    public boolean bottomNavMenuHasTransactions() {
        return m_prefs.getBoolean("bottom_nav_menu_has_transactions", false);
    }

    @Override
    public void bottomNavMenuHasTransactions(boolean hasTransactions) {
        m_prefs.edit().putBoolean("bottom_nav_menu_has_transactions", hasTransactions).apply();
    }

    /** The ids of the shown items under the key, as a JSON array; null while none are stored. */
    @Override
    public ManageableItemConfig manageableItemsForKey(String key) {
        // The value is a JSON array of id strings, for example ["a","b"], written by the setter
        // below.
        String json = m_prefs.getString("manageable_items_" + key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray ids = new JSONArray(json);
            Vector<String> list = new Vector<>();
            for (int i = 0; i < ids.length(); i++) {
                list.add(ids.getString(i));
            }
            return new ManageableItemConfig(list);
        } catch (JSONException e) {
            S.err("UserPersistentStorage: can't read the items of " + key, e);
            // Unreadable JSON is treated like nothing stored.
            return null;
        }
    }

    @Override
    public void manageableItemsForKey(String key, ManageableItemConfig config) {
        // A null config removes the key, as with a null string above.
        m_prefs.edit().putString("manageable_items_" + key, config != null ? new JSONArray(config.getVisibleItemIdList()).toString() : null).apply();
    }

    @Override
    public String userAccessRightsData() {
        return m_prefs.getString("user_access_rights", null);
    }

    @Override
    public void userAccessRightsData(String json) {
        m_prefs.edit().putString("user_access_rights", json).apply();
    }

    @Override
    public String shownTooltips() {
        // The default is an empty string rather than null, so callers can always parse the result.
        return m_prefs.getString("shown_tooltips", "");
    }

    @Override
    public void shownTooltips(String shownTooltips) {
        m_prefs.edit().putString("shown_tooltips", shownTooltips).apply();
    }

    @Override
    public boolean showCancelledOrdersOnOrdersScreen() {
        // Cancelled and filled orders are both shown until the user turns them off.
        return m_prefs.getBoolean("show_cancelled_orders", true);
    }

    @Override
    public boolean showFilledOrdersOnOrdersScreen() {
        return m_prefs.getBoolean("show_filled_orders", true);
    }

    @Override
    public boolean homepageShown() {
        return m_prefs.getBoolean("homepage_shown", false);
    }

    @Override
    public void setHomepageShown(boolean shown) {
        m_prefs.edit().putBoolean("homepage_shown", shown).apply();
    }

    @Override
    public boolean userGaveFeedback() {
        return m_prefs.getBoolean("user_gave_feedback", false);
    }

    @Override
    public void userGaveFeedback(boolean gaveFeedback) {
        m_prefs.edit().putBoolean("user_gave_feedback", gaveFeedback).apply();
    }

    @Override
    public String counters() {
        return m_prefs.getString("counters", null);
    }

    @Override
    public void counters(String json) {
        m_prefs.edit().putString("counters", json).apply();
    }

    /**
     * Stored as a JSON array of the pages; a page that cannot be read is left out.
     */
    @Override
    public Vector<QuotePagePersistentItem> quotePages() {
        // Never returns null: with nothing stored, the result is an empty vector.
        final Vector<QuotePagePersistentItem> pages = new Vector<>();
        final String json = m_prefs.getString("quote_pages", null);
        if (json == null) {
            return pages;
        }
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Only the page that fails is skipped. The pages read before and after it are
                    // kept.
                    pages.add(QuotePagePersistentItem.fromJson(array.getJSONObject(i)));
                } catch (JSONException e) {
                    S.err("UserPersistentStorage: can't read a quote page", e);
                }
            }
        } catch (JSONException e) {
            // Only reached when the stored text is not a JSON array at all, which gives an empty
            // vector.
            S.err("UserPersistentStorage: can't read the quote pages", e);
        }
        return pages;
    }

    @Override
    public void quotePages(Vector<QuotePagePersistentItem> pages) {
        // The whole array is built before anything is written, so one page that cannot be
        // converted leaves the stored pages unchanged.
        final JSONArray array = new JSONArray();
        try {
            for (QuotePagePersistentItem page : pages) {
                array.put(page.toJson());
            }
        } catch (JSONException e) {
            S.err("UserPersistentStorage: can't store the quote pages", e);
            return;
        }
        m_prefs.edit().putString("quote_pages", array.toString()).apply();
    }

    @Override
    public boolean pushNotificationsEnabled() {
        // Push notifications count as on until the user turns them off.
        return m_prefs.getBoolean("push_notifications_enabled", true);
    }

    @Override
    public void pushNotificationsEnabled(boolean enabled) {
        m_prefs.edit().putBoolean("push_notifications_enabled", enabled).apply();
    }

    @Override
    public String getGcmRegistrationId() {
        return m_prefs.getString("gcm_registration_id", null);
    }

    @Override
    public boolean isTradeActionsExpanded() {
        return m_prefs.getBoolean("trade_actions_expanded", true);
    }

    @Override
    public void setTradeActionsExpanded(boolean expanded) {
        m_prefs.edit().putBoolean("trade_actions_expanded", expanded).apply();
    }

    @Override
    public boolean showExchanges() {
        return m_prefs.getBoolean("show_exchanges", false);
    }

    @Override
    public void showExchanges(boolean show) {
        m_prefs.edit().putBoolean("show_exchanges", show).apply();
    }

    @Override
    public String orderLastUsedAllocation() {
        return m_prefs.getString("order_last_used_allocation", null);
    }

    @Override
    public void orderLastUsedAllocation(String allocationId) {
        m_prefs.edit().putString("order_last_used_allocation", allocationId).apply();
    }

    /** As instance(). */
    public static UserPersistentStorage storageInstance() {
        return instance();
    }

    @Override
    public boolean underLyingTabSelected() {
        return m_prefs.getBoolean("under_lying_tab_selected", false);
    }

    @Override
    public void underLyingTabSelected(boolean selected) {
        m_prefs.edit().putBoolean("under_lying_tab_selected", selected).apply();
    }

    /** The ids of the columns the user chose for the layout (comma separated), or null. */
    public String webAppColumnIds(String layoutId) {
        // Column choices are kept per layout: layout "L1" uses the key "web_app_columns_L1".
        return m_prefs.getString("web_app_columns_" + layoutId, null);
    }

    public void webAppColumnIds(String layoutId, String ids) {
        m_prefs.edit().putString("web_app_columns_" + layoutId, ids).apply();
    }
}
