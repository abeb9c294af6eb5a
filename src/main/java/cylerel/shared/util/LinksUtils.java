package cylerel.shared.util;

import android.app.Activity;
import android.content.Context;

import com.connection.util.BaseUtils;

import java.util.List;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;
import cylerel.shared.ui.component.BrowserNavigationHelper;

import links.LinkData;
import utils.S;

/**
 * Helpers for the links the app opens: server-provided URLs with their fallbacks.
 */
public final class LinksUtils {

    private LinksUtils() {
    }

    public static String miscUrlOrFallback(String miscUrl, String fallback) {
        return BaseUtils.isNotNull(miscUrl) ? miscUrl : fallback;
    }

    /**
     * Opens the account sign-up page from the server's "signup" link in the browser.
     */
    public static void openIbSignUpWebPage() {
        final String url = Config.INSTANCE.serverLinksUrl("signup");
        if (BaseUtils.isNull(url)) {
            S.err("LinksUtils.openIbSignUpWebPage: the server gave no sign-up link");
            return;
        }
        final Activity activity = SharedFactory.topMostActivity();
        final Context context = activity != null ? activity : SharedFactory.getTwsApp().instance();
        BrowserNavigationHelper.openURL(context, url);
    }

    /**
     * True when one of the links has the given id.
     */
    public static boolean linksListContainsId(List<?> links, String linkId) {
        for (Object link : links) {
            if (BaseUtils.equals(((LinkData) link).id(), linkId)) {
                return true;
            }
        }
        return false;
    }
}
