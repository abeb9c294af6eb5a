/*
 * Fragment that hosts the fundamentals web app through a FundamentalsWebAppSubscription. Its
 * overrides turn off global search, select the REST SSO web-app type, route back presses through
 * web history and close on a nav menu click. historyGoBackImpl compares the webview's current
 * history item with the URL the subscription recorded when a page was reported loaded, and uses
 * the result to decide whether a back press stays inside the webview.
 */
package cylerel.activity.melneno.restapiwebapp.fundamentals;

import android.webkit.WebView;

import com.connection.util.BaseUtils;

import cylerel.activity.base.BackPressAction;
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.WebAppType;

public class FundamentalsWebAppFragment extends RestWebAppFragment<FundamentalsWebAppSubscription> {

    @Override public boolean allowGlobalSearch() { return false; }

    @Override
    public FundamentalsWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new FundamentalsWebAppSubscription(key, webAppInitData);
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public BackPressAction backPressActionForLoadedWebApp() {
        return BackPressAction.HISTORY_BACK;
    }

    @Override public boolean closeOnNavMenuClick() { return true; }

    /**
     * Returns true only when it called goBack itself. False lets the caller handle the back press
     * some other way, for example by closing the screen.
     */
    @Override public boolean historyGoBackImpl(WebView webView) {
        if (webView.canGoBack()) {
            // getOriginalUrl gives the URL first requested for the current item, before any
            // redirect, which is the form compared with the URL the subscription recorded.
            String originalUrlBackNavigationItem = webView.copyBackForwardList().getCurrentItem().getOriginalUrl();
            String originalUrlReported = subscription().originalURL();

            if (BaseUtils.equals(originalUrlReported, originalUrlBackNavigationItem)) {
                // the current history item is the page reported as loaded: no going back inside the webview
                return false;
            }

            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String loggerName() { return "FundamentalsWebAppFragment"; }
}
