package cylerel.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import cylerel.shared.interfaces.SharedFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * The app-wide IPersistentStorage, in the application's "shared_storage" SharedPreferences.
 */
public class SharedPersistentStorage implements IPersistentStorage {
    private static SharedPersistentStorage s_instance;

    private final SharedPreferences m_prefs;
    private final TokenStorage m_stStorage;

    private SharedPersistentStorage(SharedPreferences prefs) {
        m_prefs = prefs;
        m_stStorage = new TokenStorage(prefs, "st_token");
    }

    public static synchronized SharedPersistentStorage instance() {
        if (s_instance == null) {
            s_instance = new SharedPersistentStorage(SharedFactory.getTwsApp().instance()
                    .getSharedPreferences("shared_storage", Context.MODE_PRIVATE));
        }
        return s_instance;
    }

    /**
     * The page where the user resets a forgotten password; null until known.
     */
    public String passwordResetUrl() {
        return m_prefs.getString("password_reset_url", null);
    }

    public void passwordResetUrl(String url) {
        m_prefs.edit().putString("password_reset_url", url).apply();
    }

    @Override
    public TokenStorage stStorage() {
        return m_stStorage;
    }

    @Override
    public boolean isDialogSuppressed(String dialogId) {
        return m_prefs.getStringSet("suppressed_dialogs", new HashSet<>()).contains(dialogId);
    }

    @Override
    public void suppressDialog(String dialogId) {
        // The returned set must not be changed in place, so a copy is stored.
        Set<String> ids = new HashSet<>(m_prefs.getStringSet("suppressed_dialogs", new HashSet<>()));
        ids.add(dialogId);
        m_prefs.edit().putStringSet("suppressed_dialogs", ids).apply();
    }

    /**
     * True for a file link into the app's own data folder (where web apps keep their storage);
     * other apps cannot open such a link.
     */
    public boolean isLinkToWebAppStorage(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        final String dataDir = SharedFactory.getTwsApp().instance().getApplicationInfo().dataDir;
        return uri.getPath().startsWith(dataDir);
    }
}
