/*
 * Lets shared code reach app-specific providers, helpers and actions through static calls without
 * a reference to the app module. Each accessor forwards straight to the installed factory and
 * returns its result unchanged, with nothing cached here. The static factory field is the only
 * state, so factory(...) must run before any other call; until then every accessor throws
 * NullPointerException. Two methods forward to factory methods with different names:
 * getStackCollapser to stackCollapser and startOneCancelsAnotherActivity to
 * startOneCancelsAnotherScreen.
 */
package cylerel.shared.interfaces;

import android.app.Activity;
import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;

import cylerel.activity.orders.orderconditions.OrderConditionsFragmentParams;
import cylerel.activity.orders.pendingOcaOrderList.IPendingOcaOrderListStarter;
import cylerel.shared.activity.main.IMainProvider;
import cylerel.shared.persistent.IPersistentStorage;
import cylerel.shared.tradelaunchpad.ITradeLaunchpadHelper;

import login.UserCredentials;

/**
 * Static facade over the app's ISharedFactory. The Application creates the factory at start and
 * hands it over through factory(ISharedFactory); every call here delegates to it.
 */
public final class SharedFactory {
    /**
     * Static and not volatile; null until factory(...) sets it.
     */
    private static ISharedFactory s_factory;

    private SharedFactory() {
    }

    /**
     * Installs the factory that all the static calls delegate to. Called once by the Application
     * before any screen starts.
     */
    public static void factory(ISharedFactory factory) {
        // A later call replaces the factory for every following call; nothing keeps the earlier
        // one.
        s_factory = factory;
    }

    public static ISwapOrderStatusProvider getSwapOrderStatusProvider() {
        return s_factory.getSwapOrderStatusProvider();
    }

    public static IClassProvider getClassProvider() {
        // TwsNotificationButton and FeedbackUtils get the activity classes they start through
        // this.
        return s_factory.getClassProvider();
    }

    public static IClient getClient() {
        // Read from the factory on every call, so a replaced factory is seen at once.
        return s_factory.getClient();
    }

    public static void doPaidLogin(UserCredentials cred) {
        // The credentials are passed on unchanged; no result comes back through this method.
        s_factory.doPaidLogin(cred);
    }

    public static Activity topMostActivity() {
        // Whatever the factory returns, null included, is handed back as is.
        return s_factory.topMostActivity();
    }

    public static void convertCurrencyOrShowDialog(FragmentManager fm, Activity source, String pair) {
        // Fragment manager, source activity and currency pair pass through unchanged; whether a
        // conversion or a dialog follows is up to the factory.
        s_factory.convertCurrencyOrShowDialog(fm, source, pair);
    }

    public static void depositOrShowDialog(Activity source) {
        s_factory.depositOrShowDialog(source);
    }

    public static boolean allowDepositOrShowDialog() {
        // The boolean is the factory's answer as it is.
        return s_factory.allowDepositOrShowDialog();
    }

    /**
     * Same object as ISharedFactory.stackCollapser().
     */
    public static IStackCollapser getStackCollapser() {
        return s_factory.stackCollapser();
    }

    public static ITwsApp getTwsApp() {
        // L reads every string and resource through this app's instance(), so L also works only
        // after the factory is installed.
        return s_factory.getTwsApp();
    }

    public static IScannersHelper getScannersHelper() {
        return s_factory.getScannersHelper();
    }

    public static ILensHelper getLensHelper() {
        return s_factory.getLensHelper();
    }

    public static IIbKeyHelper getIbKeyHelper() {
        return s_factory.getIbKeyHelper();
    }

    public static IIADisclosureHelper getIADisclosureHelper() {
        return s_factory.getIADisclosureHelper();
    }

    public static IDisclosuresHelper getDisclosuresHelper() {
        return s_factory.getDisclosuresHelper();
    }

    public static IOptAnalysisHelper getOptAnalysisHelper() {
        return s_factory.getOptAnalysisHelper();
    }

    public static IOptExerciseHelper getOptExerciseHelper() {
        return s_factory.getOptExerciseHelper();
    }

    public static IOptionsHelper getOptionsHelper() {
        return s_factory.getOptionsHelper();
    }

    public static ITaxOptimizerHelper getTaxOptimizerHelper() {
        return s_factory.getTaxOptimizerHelper();
    }

    public static IPortfolioHelper getPortfolioHelper() {
        return s_factory.getPortfolioHelper();
    }

    public static IDiscoverHelper getDiscoverHelper() {
        return s_factory.getDiscoverHelper();
    }

    public static IFundamentalsHelper getFundamentalsHelper() {
        return s_factory.getFundamentalsHelper();
    }

    public static IMainProvider getMainProvider(Object page) {
        // The page object is passed on untyped; the factory decides which provider fits it.
        return s_factory.getMainProvider(page);
    }

    public static ISubscriptionMgr getSubscriptionMgr() {
        return s_factory.getSubscriptionMgr();
    }

    public static ITradeLaunchpadHelper getTradeLaunchpadHelper() {
        return s_factory.getTradeLaunchpadHelper();
    }

    public static ITradeWorldwide getTradeWorldwideHelper() {
        return s_factory.getTradeWorldwideHelper();
    }

    /**
     * Starts the one-cancels-another screen; it reports back through the launcher. Delegates to
     * ISharedFactory.startOneCancelsAnotherScreen.
     */
    public static void startOneCancelsAnotherActivity(Context ctx, ActivityResultLauncher launcher, String[] secTypes) {
        // The security types array is handed on as is; the screen's result comes back through the
        // launcher.
        s_factory.startOneCancelsAnotherScreen(ctx, launcher, secTypes);
    }

    public static void startOrderConditionsScreen(Context ctx, ActivityResultLauncher launcher, OrderConditionsFragmentParams params) {
        // As with the screen above, the result arrives through the given launcher, not as a return
        // value.
        s_factory.startOrderConditionsScreen(ctx, launcher, params);
    }

    public static IPersistentStorage getPersistentStorage() {
        // A call-time lookup like the others; callers should not rely on keeping the first
        // instance they get.
        return s_factory.getPersistentStorage();
    }

    public static ICurrencyConverterHelper getCurrencyConverterHelper() {
        return s_factory.getCurrencyConverterHelper();
    }

    public static IPendingOcaOrderListStarter getPendingOcaOrderListStarter() {
        return s_factory.getPendingOcaOrderListStarter();
    }

    public static IOpenCdAuxBottomSheetHelper getUnsupportedBottomSheetHelper() {
        return s_factory.getUnsupportedBottomSheetHelper();
    }
}
