/*
 * Acts as a service locator for shared code. Most methods return a helper or provider interface,
 * covering class lookups, the client session, subscriptions, storage, UI utilities and
 * screen-start helpers. A few methods act directly instead, such as paid login, platform
 * initialization, showing a user message, deposit and currency conversion, and starting order
 * screens. Most other interfaces in this package are reached through it.
 */
package cylerel.shared.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;

import cylerel.activity.base.INavigationDrawer;
import cylerel.activity.orders.orderconditions.OrderConditionsFragmentParams;
import cylerel.activity.orders.pendingOcaOrderList.IPendingOcaOrderListStarter;
import cylerel.shared.activity.main.IMainProvider;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.fyi.INotificationProvider;
import cylerel.shared.persistent.IPersistentStorage;
import cylerel.shared.tradelaunchpad.ITradeLaunchpadHelper;

import login.UserCredentials;

public interface ISharedFactory {

    ISwapOrderStatusProvider getSwapOrderStatusProvider();

    IClassProvider getClassProvider();

    IClient getClient();

    void doPaidLogin(UserCredentials cred);

    void initPlatformIfNeeded(BaseTwsPlatform.PlatformContext ctx);

    Class lastActivity();

    Activity topMostActivity();

    void convertCurrencyOrShowDialog(FragmentManager fm, Activity source, String pair);

    void depositOrShowDialog(Activity source);

    boolean allowDepositOrShowDialog();

    void showUserMessage(String textMessage);

    IStackCollapser stackCollapser();

    ITwsApp getTwsApp();

    IScannersHelper getScannersHelper();

    ILensHelper getLensHelper();

    IIbKeyHelper getIbKeyHelper();

    IIADisclosureHelper getIADisclosureHelper();

    IDisclosuresHelper getDisclosuresHelper();

    IOptAnalysisHelper getOptAnalysisHelper();

    IOptExerciseHelper getOptExerciseHelper();

    IOptionsHelper getOptionsHelper();

    ITaxOptimizerHelper getTaxOptimizerHelper();

    IPortfolioHelper getPortfolioHelper();

    IDiscoverHelper getDiscoverHelper();

    IFundamentalsHelper getFundamentalsHelper();

    /**
     * Takes the page as a plain Object, so any type check on it happens in the implementation.
     */
    IMainProvider getMainProvider(Object page);

    ISubscriptionMgr getSubscriptionMgr();

    ICQELoginMessageHelper getCQELoginMessageHelper();

    ITradeLaunchpadHelper getTradeLaunchpadHelper();

    ITradeWorldwide getTradeWorldwideHelper();

    IUserVoiceHelper getUserVoiceHelper();

    INotificationProvider notificationProvider();

    /**
     * Both screen starters take an ActivityResultLauncher, so results return to the caller's
     * registered callback. Neither method returns an Intent or a value.
     */
    void startOneCancelsAnotherScreen(Context ctx, ActivityResultLauncher<Intent> launcher, String[] secTypes);

    void startOrderConditionsScreen(Context ctx, ActivityResultLauncher<Intent> launcher, OrderConditionsFragmentParams params);

    IUIUtil getUIUtil();

    IPersistentStorage getPersistentStorage();

    ICurrencyConverterHelper getCurrencyConverterHelper();

    IPendingOcaOrderListStarter getPendingOcaOrderListStarter();

    /**
     * Two getters return the same IOpenCdAuxBottomSheetHelper type, one for event trading and one
     * for unsupported cases. Callers pick the sheet by choosing which getter to call.
     */
    IOpenCdAuxBottomSheetHelper getEventTradingBottomSheetHelper();

    IOpenCdAuxBottomSheetHelper getUnsupportedBottomSheetHelper();

    /**
     * Requires the main activity so it can build the navigation drawer for it.
     */
    INavigationDrawer navigationDrawer(Activity mainActivity);
}
