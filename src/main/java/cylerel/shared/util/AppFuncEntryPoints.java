package cylerel.shared.util;

import android.net.Uri;

/**
 * Where an app function was entered from. A tws link names it in its "entryPoint" query
 * parameter.
 */
public enum AppFuncEntryPoints {
    DEEP_LINK("deepLink"),
    NOTIFICATION("notification"),
    PUSH_MSG("pushMsg"),
    WEBAPP("webApp");

    private final String m_code;

    AppFuncEntryPoints(String code) {
        m_code = code;
    }

    /**
     * The entry point named by the link, or null when it names none or an unknown one.
     */
    public static AppFuncEntryPoints getEntryPoint(Uri uri) {
        final String code = uri != null ? uri.getQueryParameter("entryPoint") : null;
        if (code != null) {
            for (AppFuncEntryPoints entryPoint : values()) {
                if (entryPoint.m_code.equalsIgnoreCase(code)) {
                    return entryPoint;
                }
            }
        }
        return null;
    }
}
