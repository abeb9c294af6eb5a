package cylerel.shared.web;

import android.content.Context;

import cylerel.shared.util.TwsThemeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters every web app gets that may change while the app runs (today the theme), as
 * name-value pairs.
 */
public final class DynamicWebAppParams {
    public static final String THEME = "theme";

    private DynamicWebAppParams() {
    }

    public static Map<String, Object> asNameValueMap(Context context) {
        Map<String, Object> params = new HashMap<>();
        if (context != null) {
            params.put(THEME, TwsThemeUtils.themeToStream(context));
        }
        return params;
    }
}
