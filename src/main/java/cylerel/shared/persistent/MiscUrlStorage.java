package cylerel.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import cylerel.shared.interfaces.SharedFactory;

import java.util.Map;

/**
 * The "misc URLs" the URL delivery service sends (alias to value), kept across runs in the
 * application's "misc_urls" SharedPreferences. Some values are flags ("true"/"false").
 */
public final class MiscUrlStorage {
    public static final String FAQ_BASE_URL = "faq_tag";
    public static final String IBROKER_AUTH_END_POINT = "ibroker_auth_endpoint";
    public static final String DEMO_USER_EMAIL_ENABLED = "demo_user_email_enabled";
    public static final String LONG_NAMES_SUPPORTED = "long_user_names_supported";
    /** The account sign-up page, known before any login. */
    public static final String SIGN_UP = "signup";

    private MiscUrlStorage() {
    }

    private static SharedPreferences prefs() {
        return SharedFactory.getTwsApp().instance().getSharedPreferences("misc_urls", Context.MODE_PRIVATE);
    }

    /**
     * Stores the values received, replacing those of the same alias.
     */
    public static void storeUrls(Map<String, String> urls) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> entry : urls.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * The value stored for the alias, or null.
     */
    public static String url(String alias) {
        return prefs().getString(alias, null);
    }

    public static String faqBaseUrl() {
        return url(FAQ_BASE_URL);
    }

    /**
     * Base URL of the OAuth (DH) login REST API.
     */
    public static String ibrokerAuthEndPoint() {
        return url(IBROKER_AUTH_END_POINT);
    }

    /**
     * Whether a demo user may log in with an e-mail address as the user name.
     */
    public static boolean isDemoUserEmailEnabled() {
        return Boolean.parseBoolean(url(DEMO_USER_EMAIL_ENABLED));
    }

    /**
     * Whether user names may use the longer character set.
     */
    public static boolean isLongNamesSupported() {
        return Boolean.parseBoolean(url(LONG_NAMES_SUPPORTED));
    }
}
