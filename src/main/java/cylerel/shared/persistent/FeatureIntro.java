package cylerel.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import cylerel.shared.interfaces.SharedFactory;

/**
 * The introductions of features that are offered to the user once: whether each was shown,
 * remembered in the app's settings. "Remind me later" makes it due again.
 */
public enum FeatureIntro {
    MTA("mta");

    private static final String PREFS_NAME = "feature_intro";
    private final String m_key;

    FeatureIntro(String key) {
        m_key = key;
    }

    private static SharedPreferences prefs() {
        return SharedFactory.getTwsApp().instance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isShown() {
        return prefs().getBoolean(m_key + ".shown", false);
    }

    public void markShown() {
        prefs().edit().putBoolean(m_key + ".shown", true).apply();
    }

    /** The user wants to be reminded: the introduction is offered again. */
    public void showLater() {
        prefs().edit().putBoolean(m_key + ".shown", false).apply();
    }
}
