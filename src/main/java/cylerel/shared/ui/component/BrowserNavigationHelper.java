package cylerel.shared.ui.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import utils.S;

/**
 * Opens a URL in whatever activity handles it: the browser, or an in-app screen for the app's own
 * schemes.
 */
public final class BrowserNavigationHelper {

    private BrowserNavigationHelper() {
    }

    public static void openURL(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            S.err("BrowserNavigationHelper.openURL: nothing can open " + url, e);
        }
    }
}
