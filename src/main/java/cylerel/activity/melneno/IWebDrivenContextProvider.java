package cylerel.activity.melneno;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cylerel.activity.melneno.restapiwebapp.Gen2BaseWebAppProcessor;
import cylerel.shared.app.BaseClient;
import cylerel.shared.util.BaseUIUtil;

import melneno.WebAppType;

/**
 * What hosts a web app's WebView (a fragment or a section of a screen) gives the processor and the
 * subscription: the views, the web app type, the WebView settings it wants, and the callbacks on
 * the page state.
 */
public interface IWebDrivenContextProvider {

    Activity activity();

    WebDrivenSubscription subscription();

    WebView webView();

    /**
     * Replaces the WebView with a new one (the old one is destroyed) and returns it.
     */
    WebView renewWebView();

    /**
     * The view holding the WebView; hidden until the web app is ready when its type asks so.
     */
    View contentView();

    View loadingSign();

    TextView loadingText();

    View loadingProgressBar();

    WebAppType webappType();

    /**
     * The page shows nothing (e.g. its link was a file download).
     */
    boolean contentIsEmpty();

    default boolean isWebViewVScrollVisible() {
        return true;
    }

    default boolean isWebViewHScrollVisible() {
        return true;
    }

    default boolean isWebViewZoomAllowed() {
        return false;
    }

    default boolean allowToOpenNewWindow() {
        return false;
    }

    default boolean isWebViewMediaPlaybackRequiresUserGesture() {
        return true;
    }

    default int webViewBackgroundColor() {
        return Color.TRANSPARENT;
    }

    default int webViewOverscrollMode() {
        return View.OVER_SCROLL_NEVER;
    }

    /**
     * Whether the WebView takes the height the web app reports with "ready".
     */
    default boolean supportsWebappHeightInstruction() {
        return false;
    }

    /**
     * The page is loaded and shown; httpErr is the HTTP error of the load, or null.
     */
    void onWebappReady(String url, Integer httpErr);

    /**
     * There was no URL to load.
     */
    void onAttemptToLoadEmptyURL();

    void sendHandshakeIfNeeded();

    Gen2BaseWebAppProcessor webAppProcessor();

    /**
     * Whether the web app gets the SSO credentials (user id and XYZAB header) from the app.
     */
    boolean handlesSSO();

    /**
     * Mime type of downloads that do not name one; null when unknown.
     */
    default String expectedMimeTypeForDownload() {
        return null;
    }

    boolean pageLoaded();

    void sendToWebApp(String data);

    /**
     * Shows the error in place of the web app: the WebView and the progress are hidden and the
     * loading text tells the error.
     */
    static void processError(int reqId, String errorMessage, IWebDrivenContextProvider provider) {
        final Activity activity = provider.activity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            BaseUIUtil.visibleOrGone(provider.webView(), false);
            BaseUIUtil.visibleOrGone(provider.contentView(), true);
            BaseUIUtil.visibleOrGone(provider.loadingSign(), true);
            BaseUIUtil.visibleOrGone(provider.loadingProgressBar(), false);
            TextView text = provider.loadingText();
            if (text != null) {
                text.setText(errorMessage);
                BaseUIUtil.visibleOrGone(text, true);
            }
        });
    }

    /**
     * Whether a web app may be loaded without SSO because the user can't get SSO credentials: a
     * demo user has none.
     */
    static boolean allowSkipSSOCommonCondition() {
        return BaseClient.instance().isDemoUser();
    }
}
