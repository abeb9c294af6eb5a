package cylerel.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.connection.util.BaseUtils;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.ui.manageitems.ManageableItemConfig;

import java.util.HashMap;
import java.util.Map;

import utils.S;

/**
 * The IUserPersistentStorage of the user who logged in last (Config.username()), in a
 * SharedPreferences file of that user.
 */
public class UserPersistentStorage implements IUserPersistentStorage {
    private static UserPersistentStorage s_instance;

    private final String m_userName;
    private final SharedPreferences m_prefs;
    /** Kept for this run only. */
    private final Map<String, ManageableItemConfig> m_manageableItems = new HashMap<>();

    private UserPersistentStorage(String userName) {
        m_userName = userName;
        m_prefs = SharedFactory.getTwsApp().instance().getSharedPreferences("user_" + userName, Context.MODE_PRIVATE);
    }

    /**
     * The storage of the user who logged in last; null while no user is known. Switches to the
     * other user's storage when the user changes.
     */
    public static synchronized UserPersistentStorage instance() {
        String userName = Config.INSTANCE.username();
        if (BaseUtils.isNull(userName)) {
            return null;
        }
        if (s_instance == null || !s_instance.m_userName.equals(userName)) {
            s_instance = new UserPersistentStorage(userName);
        }
        return s_instance;
    }

    /**
     * Drops the cached storage, so the next instance() opens it again for the current user.
     */
    public static synchronized void reset() {
        s_instance = null;
    }

    @Override
    public Class<? extends Fragment> lastActiveFragment() {
        String className = m_prefs.getString("last_active_fragment", null);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className).asSubclass(Fragment.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            S.err("UserPersistentStorage: can't restore last fragment " + className, e);
            return null;
        }
    }

    @Override
    public void lastActiveFragment(Class<? extends Fragment> fragmentClass) {
        m_prefs.edit().putString("last_active_fragment", fragmentClass != null ? fragmentClass.getName() : null).apply();
    }

    @Override
    public boolean bottomNavMenuHasTransactions() {
        return m_prefs.getBoolean("bottom_nav_menu_has_transactions", false);
    }

    @Override
    public void bottomNavMenuHasTransactions(boolean hasTransactions) {
        m_prefs.edit().putBoolean("bottom_nav_menu_has_transactions", hasTransactions).apply();
    }

    @Override
    public ManageableItemConfig manageableItemsForKey(String key) {
        return m_manageableItems.get(key);
    }

    @Override
    public void manageableItemsForKey(String key, ManageableItemConfig config) {
        m_manageableItems.put(key, config);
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
        return m_prefs.getString("shown_tooltips", "");
    }

    @Override
    public void shownTooltips(String shownTooltips) {
        m_prefs.edit().putString("shown_tooltips", shownTooltips).apply();
    }
}
