package cylerel.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import cylerel.shared.R;
import cylerel.shared.interfaces.SharedFactory;

/**
 * The order ticket's intros of new features: the banner that introduces each until the user
 * closes it, and the "new" badge on its row until the user opens it. Both are remembered in the
 * app's settings.
 */
public enum OrderEntryIntro {
    CONDITIONAL_ORDERS("conditional_orders", R.string.INTRODUCING_CONDITIONS, R.string.INTRODUCING_CONDITIONS_DESC),
    OCA("oca", R.string.INTRODUCING_OCA, R.string.INTRODUCING_OCA_DESC);

    private static final String PREFS_NAME = "order_entry_intro";
    private final String m_key;
    private final int m_titleRes;
    private final int m_textRes;

    OrderEntryIntro(String key, int titleRes, int textRes) {
        m_key = key;
        m_titleRes = titleRes;
        m_textRes = textRes;
    }

    private static SharedPreferences prefs() {
        return SharedFactory.getTwsApp().instance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The intro banner shows until the user closes it. */
    public boolean canBeShown() {
        return !prefs().getBoolean(m_key + ".closed", false);
    }

    public void close() {
        prefs().edit().putBoolean(m_key + ".closed", true).apply();
    }

    /** The "new" badge shows until the feature is opened. */
    public boolean badgeCanBeShown() {
        return !prefs().getBoolean(m_key + ".badge_hidden", false);
    }

    public void hideNewBadge() {
        prefs().edit().putBoolean(m_key + ".badge_hidden", true).apply();
    }

    public int titleRes() {
        return m_titleRes;
    }

    public int textRes() {
        return m_textRes;
    }
}
