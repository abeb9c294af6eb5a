package cylerel.shared.util;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cylerel.shared.web.DynamicWebAppParams;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.Map;

/**
 * Helpers for the web views that show web apps.
 */
public final class WebHtmlUtil {

    /** Extra holding the RestWebAppDataHolder of a web app screen. */
    public static final String WEB_APP_DATA = "cylerel.activity.webapp.url.data";

    private WebHtmlUtil() {
    }

    /**
     * The web app's init data in the bundle, or null.
     */
    public static RestWebAppDataHolder webAppInitDataFromBundle(Bundle bundle) {
        return bundle != null ? (RestWebAppDataHolder) bundle.getParcelable(WEB_APP_DATA) : null;
    }

    /**
     * Puts the parameters every web app needs (DynamicWebAppParams) into cookies for the url, so
     * pages loaded from it get them as well.
     */
    public static void addMandatoryAMDataToCookie(String url, Context context) {
        if (url == null) {
            return;
        }
        final CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, Object> entry : DynamicWebAppParams.asNameValueMap(context).entrySet()) {
            cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
        }
    }

    /**
     * Lets the web view load web apps stored on the device.
     */
    public static void setupAccessToLocalWebapp(WebView view) {
        final WebSettings settings = view.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
    }
}
