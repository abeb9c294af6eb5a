package cylerel.ibkey.model;

import AlvoVik.IPlatformAccessor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

import utils.S;

/**
 * The app's platform accessor for the IB Key module: preferences in the app's private "ibkey"
 * preference file, logging to the app log.
 */
public class IBKeyPlatformAccessor implements IPlatformAccessor {
    /** Preference the push code stores the push registration id in. */
    public static final String ENDPOINT_URL_KEY = "ENDPOINT_URL";
    /** Reported while no push registration id is known. */
    public static final String FAKE_ENDPOINT_URL = "FAKE_GCM_DEVICE_TOKEN";

    private final SharedPreferences m_preferences;
    private final AtomicBoolean m_active = new AtomicBoolean(true);

    public IBKeyPlatformAccessor(Context context) {
        m_preferences = context.getApplicationContext().getSharedPreferences("ibkey", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isActive() {
        return m_active.get();
    }

    @Override
    public void deactivate() {
        m_active.set(false);
    }

    @Override
    public String getEndpointUrl() {
        String url = fetchPrefStringValue(ENDPOINT_URL_KEY);
        return url != null && !url.isEmpty() ? url : FAKE_ENDPOINT_URL;
    }

    @Override
    public String fetchPrefStringValue(String key) {
        return m_preferences.getString(key, null);
    }

    @Override
    public void storePrefStringValue(String key, String value) {
        m_preferences.edit().putString(key, value).apply();
    }

    @Override
    public void onLog(String tag, int level, String message) {
        String text = tag + ": " + message;
        if (level >= 3) {
            S.warning(text);
        } else if (level == 2) {
            S.debug(text);
        } else {
            S.log(text);
        }
    }

    @Override
    public void onLogError(String tag, String message, Throwable e) {
        S.err(tag + ": " + message, e);
    }
}
