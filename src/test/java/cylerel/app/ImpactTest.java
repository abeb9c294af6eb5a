/*
 * Robolectric UI tests that drive the app under its impact and hsbc flavours, chosen per test by
 * setting the cylerel.flavour system property before any AppSession is built. Each test opens an
 * AppSession in try-with-resources, either with the main screen already shown (new AppSession())
 * or with just the stub servers up (AppSession.standIns()). It then clicks views, polls with
 * waitFor for asynchronous results, and asserts on the texts shown and on the intents the app
 * starts. The private helpers at the end find views by exact text, wait for the next started
 * activity or for a text, and script the HSBC region choice, app install and OAuth sign-in that
 * several HSBC tests share.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import control.Control;

import cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.openaccount.AccountApprovedDialog;
import cylerel.impact.converter.ImpactCurrencyConverterActivity;
import cylerel.impact.login.HsbcLoginActivity;
import cylerel.impact.login.ImpactLoginActivity;
import cylerel.impact.login.ImpactLoginHelpActivity;
import cylerel.impact.portfolio.ImpactPortfolioContainerFragment;
import cylerel.impact.quotes.ImpactQuotesFragment;
import cylerel.impact.search.ImpactQueryContractActivity;
import cylerel.impact.welcome.ImpactWelcomeActivity;
import cylerel.impact.welcome.signup.SignUpActivity;
import cylerel.shared.activity.login.SelectRegionBottomSheetDialogFragment;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.MiscUrlStorage;
import cylerel.shared.ui.ImpactIntroData;
import cylerel.shared.ui.tooltip.ImpactToolTip;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.OauthServiceStub;
import stubs.StubWorld;

/**
 * The Impact and HSBC flavours (cylerel.flavour): the Impact login to the stand-in and its main
 * screen with the bottom navigation (target/screens/impact-main.png) and the Impact drawer
 * (impact-drawer.png; HSBC's: hsbc-drawer.png), the HSBC login screen
 * (hsbc-login.png) with its region sheet (hsbc-region.png) and login help (with the app name the
 * login gave), the HSBC sign-in through the HSBC app (its address from the misc URLs) up to the
 * OAuth stand-in's redirect, the demo login of the
 * HSBC help (hsbc-demo.png), and the legal screen; the Impact contract search (impact-search.png),
 * whose quick add shows on the Watchlist page (impact-watchlist.png), and currency converter
 * (impact-converter.png); the account approved dialog and the last step of an intro tooltip
 * (impact-tooltip.png); the welcome's sign-up page and IB Key button; the orders page of tws://ods
 * (impact-orders.png) with its unsupported-order sheet (impact-unsupported-order.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImpactTest {
    /**
     * JUnit applies this rule around every test method. Each test still sets cylerel.flavour as
     * its first statement, before any session or activity is created, so the flavour-dependent
     * classes resolve against the property's current value.
     */
    @org.junit.Rule
    public final AppSession.Flavour m_flavour = new AppSession.Flavour();

    @Test
    public void impactLoginShowsBottomNavigation() throws Exception {
        // The property has to be set before loginActivityClass() is asked, because the assertion
        // on the next line checks that the impact flavour maps to ImpactLoginActivity.
        System.setProperty("cylerel.flavour", "impact");
        assertEquals(ImpactLoginActivity.class, LoginSubscription.loginActivityClass());
        try (AppSession session = new AppSession()) {
            // The session's main activity is already shown here, so the bottom navigation can be
            // looked up directly without waiting.
            BottomNavigationView nav = session.m_main.findViewById(R.id.bottomNavigation);
            Screens.save(session.m_main, "impact-main");
            List<String> titles = new ArrayList<>();
            Menu menu = nav.getMenu();
            // Collects the menu titles in menu order, so the equality below checks both the five
            // entries and their order.
            for (int i = 0; i < menu.size(); i++) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
            assertEquals(List.of("Home", "Portfolio", "Watchlist", "Explore", "Open account"), titles);

            // Home again, on the home page scrolled down: the page goes back to its top
            assertEquals(0, nav.getSelectedItemId());
            android.webkit.WebView home = WebAppsTest.webView(session.m_main.getWindow().getDecorView(), "");
            // Scrolls the home web view 400 pixels down, so a tap on the already-selected Home
            // item has something to undo.
            home.scrollTo(0, 400);
            // Tapping the selected Home item does not switch pages; the test expects the web
            // view's scroll position to go back to zero. The reset may be asynchronous, so waitFor
            // polls before the assertion.
            nav.findViewById(menu.getItem(0).getItemId()).performClick();
            waitFor(() -> home.getScrollY() == 0);
            assertEquals(0, home.getScrollY());

            nav.findViewById(menu.getItem(1).getItemId()).performClick();
            // Switching pages replaces the main activity's fragment asynchronously, so the test
            // waits for the fragment type before asserting it.
            waitFor(() -> session.m_main.getFragment() instanceof ImpactPortfolioContainerFragment);
            assertTrue(session.m_main.getFragment() instanceof ImpactPortfolioContainerFragment);
            assertEquals(1, nav.getSelectedItemId());

            nav.findViewById(menu.getItem(2).getItemId()).performClick();
            waitFor(() -> session.m_main.getFragment() instanceof ImpactQuotesFragment);
            assertEquals(2, nav.getSelectedItemId());

            nav.findViewById(menu.getItem(3).getItemId()).performClick();
            // Explore and Open account start separate activities instead of swapping fragments, so
            // they are checked through the started intents. The expected class names come from
            // SharedFactory's class provider rather than fixed classes.
            Intent explore = nextStarted();
            assertEquals(SharedFactory.getClassProvider().getImpactExploreWebActivity().getName(), explore.getComponent().getClassName());
            nav.findViewById(menu.getItem(4).getItemId()).performClick();
            assertEquals(SharedFactory.getClassProvider().getIAOpenActivity().getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    @Config(shadows = StartupSessionTest.FrameworkShowDialog.class)
    public void impactLauncherShowsWelcomeThenLogin() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        // standIns() gives no logged-in main screen, so this test goes through the launcher,
        // welcome and login screens itself.
        try (AppSession session = AppSession.standIns()) {
            android.content.Context app = RuntimeEnvironment.getApplication();
            // Builds the launcher activity with the package's own launch intent, as a tap on the
            // app icon would. Under the impact flavour it hands on to the welcome screen.
            Robolectric.buildActivity(cylerel.activity.login.LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
            // The hand-off to the welcome screen may come after setup returns, so waitForStarted
            // polls for the intent instead of reading it once.
            Intent start = waitForStarted();
            assertEquals(ImpactWelcomeActivity.class.getName(), start.getComponent().getClassName());
            ImpactWelcomeActivity welcome = AppSession.show(ImpactWelcomeActivity.class, start);
            assertShown(welcome, "Invest in what matters to you");
            Screens.save(welcome, "impact-welcome");

            // back asks whether to leave the app; Cancel stays
            welcome.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            // The leave-app confirmation is a framework dialog, so the newest dialog from
            // ShadowDialog is the one the back key opened.
            android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertShown(exit.getWindow().getDecorView(), welcome.getString(R.string.ARE_YOU_SURE_YOU_WANT_TO_LEAVE));
            // android.R.id.button2 is the negative button of an alert dialog. Pressing it must
            // leave the welcome activity running.
            exit.findViewById(android.R.id.button2).performClick();
            assertTrue(!welcome.isFinishing());

            // before any login, Sign up shows the sign-up page of the misc URLs
            welcome.findViewById(R.id.sign_up).performClick();
            SignUpActivity signUpFirst = AppSession.show(SignUpActivity.class, nextStarted());
            // Before any login the sign-up page is the misc-URL address under the test HTTP
            // server's base URL, /link/impact/signup. After the logout further down, it is
            // compared against HttpServerStub.configuredUrl() plus /signup instead.
            assertEquals(session.m_http.baseUrl() + "/link/impact/signup", WebAppsTest.loadedUrl(signUpFirst.getWindow().getDecorView()));
            AppSession.leave(signUpFirst);
            // IB Key is not on this device: the button offers to enable a user
            welcome.findViewById(R.id.ib_key).performClick();
            Intent enable = nextStarted();
            // With no IB Key user on the device, the button leads to the enable-user flow. Once
            // enabling finishes, the same button leads to the challenge activity.
            assertEquals(IbKeyEnableUserActivity.class.getName(), enable.getComponent().getClassName());
            // once a user is enabled on this device, to the IB Key authentication
            android.app.Activity enabling = AppSession.show(IbKeyEnableUserActivity.class, enable);
            // Enables demo1 with IbKeyTest's PIN. The wait for the activity to finish marks the
            // point after which the device counts as having an enabled user.
            IbKeyTest.fill(enabling, "demo1", "demo123", IbKeyTest.PIN);
            waitFor(enabling::isFinishing);
            welcome.findViewById(R.id.ib_key).performClick();
            assertEquals(cylerel.activity.ibkey.challenge.IbKeyChallengeActivity.class.getName(), nextStarted().getComponent().getClassName());

            welcome.findViewById(R.id.log_in_button).performClick();
            Intent login = nextStarted();
            assertEquals(ImpactLoginActivity.class.getName(), login.getComponent().getClassName());
            ImpactLoginActivity screen = AppSession.show(ImpactLoginActivity.class, login);
            // demo1 has a paper account only: paper trading, where the options offer it
            AppSession.logIn(screen, "demo1", "demo123", R.string.LOGIN_TO_PAPER);
            waitFor(() -> Client.instance().isLoginDone());
            RootContainerActivity main = AppSession.show(RootContainerActivity.class, waitForStarted());
            assertNotNull(main.findViewById(R.id.bottomNavigation));

            // logged out, the welcome's Sign up shows the server's sign-up page, whose link the login brought
            Control.instance().disconnect("log out", false);
            Client.instance().onLoggedOut();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            Robolectric.buildActivity(cylerel.activity.login.LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
            ImpactWelcomeActivity again = AppSession.show(ImpactWelcomeActivity.class, waitForStarted());
            again.findViewById(R.id.sign_up).performClick();
            SignUpActivity signUp = AppSession.show(SignUpActivity.class, waitForStarted());
            // This URL differs from the first sign-up check: after a login, the sign-up link that
            // login supplied is used.
            assertEquals(stubs.HttpServerStub.configuredUrl() + "/signup", WebAppsTest.loadedUrl(signUp.getWindow().getDecorView()));
        }
    }

    @Test
    public void impactDrawerShowsTheAccountSummaryAndItsRows() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = new AppSession()) {
            RootContainerActivity main = session.m_main;
            // Under the impact flavour the main activity's drawer is the Impact navigation drawer;
            // the toolbar's navigation view click opens it.
            assertTrue(main.navigationDrawer() instanceof cylerel.impact.navigation.ImpactNavigationDrawer);
            main.getTwsToolbar().getNavigationView().performClick();
            RecyclerView list = main.findViewById(R.id.nav_menu_list);
            // the account's net liquidation and cash from the stand-in's totals
            waitFor(() -> texts(list).contains("1,024,750.00"));
            assertTrue(texts(list).toString(), texts(list).containsAll(List.of("DU1234567", "1,024,750.00", "1,000,000.00")));
            // a paper account: no deposit or withdraw buttons
            assertEquals(View.GONE, list.findViewById(R.id.depositButton).getVisibility());
            Screens.save(main, "impact-drawer");
            // the Settings row opens the settings
            View settings = withText(list, main.getString(R.string.SETTINGS));
            // withText returns the inner TextView. The loop climbs to the list's direct child, the
            // row's item view, and that row view is what gets clicked.
            while (settings.getParent() != list) {
                settings = (View) settings.getParent();
            }
            // with the trade push advert on at the features service
            session.m_server.world().abFeatures().add(utils.FeaturesHelper.TRADE_PUSH_NOTIFICATION_ADV);
            OrderTicketTest.openTicketForTheFeatures(utils.FeaturesHelper.instance()::allowShowTradePushNotificationAdv);
            settings.performClick();
            Intent open = nextStarted();
            assertEquals(cylerel.activity.config.SettingsActivity.class.getName(), open.getComponent().getClassName());
            // the last rows: Refer a friend opens the Impact referral screen
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            String referral = main.getString(R.string.IMPACT_REFERRAL_FEE);
            waitFor(() -> withText(list, referral) != null);
            View refer = withText(list, referral);
            while (refer.getParent() != list) {
                refer = (View) refer.getParent();
            }
            // the log-out row's privacy toggle switches privacy mode on, and off again
            waitFor(() -> list.findViewById(R.id.privacyModeToggleButton) != null);
            View privacy = list.findViewById(R.id.privacyModeToggleButton);
            // Each click flips the main activity's privacy mode; two clicks return it to off, so
            // later tests of this session see normal values.
            privacy.performClick();
            assertTrue(main.privacyMode());
            privacy.performClick();
            assertTrue(!main.privacyMode());
            refer.performClick();
            // Only the class name is compared: the class provider builds the expected Impact
            // referral intent for the same activity.
            assertEquals(SharedFactory.getClassProvider().getImpactFriendReferralActivityIntent(main).getComponent().getClassName(),
                    nextStarted().getComponent().getClassName());
            // the settings show the advert once, which leads to the FYI settings
            String advert = main.getString(R.string.TRADE_PUSH_ADV_TITLE);
            // Settings is shown from the intent captured before the referral clicks. The advert
            // appears on the first showing, and its entry leads to the Impact FYI settings.
            android.app.Activity shown = AppSession.show(cylerel.activity.config.SettingsActivity.class, open);
            assertTrue(texts(shown.getWindow().getDecorView()).contains(advert));
            DrawerTest.settingsEntry(shown, advert).performClick();
            assertEquals(cylerel.impact.fyi.ImpactFyiSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
            AppSession.leave(shown);
            // A second showing from the same intent must not contain the advert, so the advert
            // shows once.
            shown = AppSession.show(cylerel.activity.config.SettingsActivity.class, open);
            assertFalse(texts(shown.getWindow().getDecorView()).contains(advert));
            AppSession.leave(shown);
        }
    }

    @Test
    public void impactPortfolioShowsTheAccountSectionAndThePositions() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = new AppSession()) {
            BottomNavigationView nav = session.m_main.findViewById(R.id.bottomNavigation);
            nav.findViewById(nav.getMenu().getItem(1).getItemId()).performClick();
            View screen = session.m_main.getWindow().getDecorView();
            // market values from the stand-in: AAPL 100 x 190.00, MSFT 20 x 410.00, TSLA -10 x 245.00
            waitFor(() -> texts(screen).contains("-2,450.00"));
            List<String> shown = texts(screen);
            assertTrue(shown.toString(), shown.contains("Mkt Value"));
            assertTrue(shown.toString(), shown.containsAll(List.of("AAPL", "19,000.00", "MSFT", "8,200.00", "TSLA", "-2,450.00")));
            // the account's section: its net liquidation, cash 1,000,000.00 plus the positions
            waitFor(() -> texts(screen).contains("1,024,750.00"));
            assertTrue(texts(screen).toString(), texts(screen).containsAll(List.of("DU1234567", "1,024,750.00")));
            Screens.save(session.m_main, "impact-portfolio");
        }
    }

    /** The trade link (tws://fab) shows the trade launchpad sheet with demo1's two resting orders; Orders opens the transaction history on it. */
    @Test
    public void tradeLinkShowsTheTradeLaunchpadSheet() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = new AppSession()) {
            AppSession.openLink(session.m_main, "tws://fab");
            // A one-element array lets the lambda store the fragment it finds; a plain local could
            // not be assigned from inside it.
            DialogFragment[] sheet = new DialogFragment[1];
            // The sheet counts as ready once its fragment is attached, its dialog exists, and the
            // order count "2" (demo1's two resting orders) is shown. Checking the dialog before
            // its window avoids a null dialog while the fragment is still starting.
            waitFor(() -> (sheet[0] = (DialogFragment) session.m_main.getSupportFragmentManager().findFragmentByTag("trade_launchpad")) != null
                    && sheet[0].getDialog() != null && texts(sheet[0].getDialog().getWindow().getDecorView()).contains("2"));
            View shown = sheet[0].getDialog().getWindow().getDecorView();
            assertTrue(texts(shown).toString(), texts(shown).containsAll(List.of("Orders", "2", "Trades")));
            Screens.save(shown, "impact-trade");
            AppSession.tapText(shown, "Orders");
            Intent next = nextStarted();
            assertEquals(SharedFactory.getClassProvider().getOrdersTradesActivity().getName(), next.getComponent().getClassName());
            // Besides the activity class, the started intent names the tab to open; ORDERS is the
            // tab for the Orders entry.
            assertEquals("ORDERS", next.getStringExtra("cylerel.activity.orderstrades.destination.tab"));
        }
    }

    /** The account link (tws://acn) opens the account details: the account's balances web app. */
    @Test
    public void accountLinkOpensTheAccountDetails() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = new AppSession()) {
            AppSession.openLink(session.m_main, "tws://acn");
            Intent next = nextStarted();
            assertEquals(cylerel.impact.account.details.AccountDetailsActivity.class.getName(), next.getComponent().getClassName());
            android.app.Activity details = AppSession.show(cylerel.impact.account.details.AccountDetailsActivity.class, next);
            String url = WebAppsTest.loadedUrl(details.getWindow().getDecorView());
            // startsWith is used because the loaded URL may carry a query after the
            // portfolio_balances path.
            assertTrue(url, url.startsWith(session.m_http.baseUrl() + "/webapp/portfolio_balances"));
            Screens.save(details, "impact-account");
        }
    }

    @Test
    public void hsbcLogoTappedFiveTimesInADebuggableBuildOpensTheLoginOptions() throws Exception {
        System.setProperty("cylerel.flavour", "hsbc");
        // The application info is shared for the whole test, so the finally block clears
        // FLAG_DEBUGGABLE again. Otherwise the flag would outlive the test.
        android.content.pm.ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        try (AppSession session = AppSession.standIns()) {
            HsbcLoginActivity login = AppSession.show(HsbcLoginActivity.class, new Intent());
            waitFor(() -> login.findViewById(R.id.wl_logo) != null);
            View logo = login.findViewById(R.id.wl_logo);
            // Four taps start nothing (checked by the null below), and the fifth opens the login
            // options; this is the count the test pins.
            for (int i = 0; i < 4; i++) {
                logo.performClick();
            }
            assertEquals(null, nextStarted());
            logo.performClick();
            assertEquals(cylerel.activity.config.LoginOptionsActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            info.flags &= ~android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void hsbcLoginChoosesRegionThenOpensHelpWithTheDemoLogin() throws Exception {
        System.setProperty("cylerel.flavour", "hsbc");
        assertEquals(HsbcLoginActivity.class, LoginSubscription.loginActivityClass());
        try (AppSession session = AppSession.standIns()) {
            HsbcLoginActivity login = AppSession.show(HsbcLoginActivity.class, new Intent());
            // No region has been chosen yet for this fresh HSBC session, and the screen says so.
            assertShown(login, "No region selected");
            Screens.save(login, "hsbc-login");

            // no region yet: LOG IN asks for one first
            login.findViewById(R.id.loginButton).performClick();
            waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(SelectRegionBottomSheetDialogFragment.TAG) != null);
            DialogFragment sheet = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(SelectRegionBottomSheetDialogFragment.TAG);
            assertNotNull(sheet);
            View sheetView = sheet.requireDialog().getWindow().getDecorView();
            RecyclerView regions = sheetView.findViewById(R.id.region_list_view);
            // The stub offers two regions. The first row is Australia, which the stored region
            // code AU and the shown label below confirm.
            waitFor(() -> regions.getChildCount() == 2);
            Screens.save(login, "hsbc-region");
            regions.getChildAt(0).findViewById(R.id.rowItem).performClick();
            sheetView.findViewById(R.id.ok_button).performClick();
            // The choice is stored in Config asynchronously, so the test polls until
            // hsbcRegionCode() returns AU.
            waitFor(() -> "AU".equals(cylerel.shared.persistent.Config.INSTANCE.hsbcRegionCode()));
            assertShown(login, "Australia");

            // the HSBC app is not on the device: the help tells to download it
            login.findViewById(R.id.loginButton).performClick();
            Intent help = nextStarted();
            assertEquals(ImpactLoginHelpActivity.class.getName(), help.getComponent().getClassName());
            ImpactLoginHelpActivity helpScreen = AppSession.show(ImpactLoginHelpActivity.class, help);
            assertShown(helpScreen, "Download the HSBC app");
            // before any login has named the white-labeled app, its texts say the default name
            assertTrue(texts(helpScreen.getWindow().getDecorView()).toString(), texts(helpScreen.getWindow().getDecorView()).stream().noneMatch(t -> t.contains("${mobileTws}")));
            // its download button opens the region's HSBC app in the store; the web login is not
            // offered in Australia without the app
            helpScreen.findViewById(R.id.primaryActionButton).performClick();
            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store intent's data names the Australian HSBC app package, the same package that
            // installHsbcApp registers in the sign-in tests.
            assertTrue(store.getDataString(), store.getDataString().contains("au.com.hsbc.hsbcaustralia"));
            helpScreen.findViewById(R.id.secondaryActionButton).performClick();
            String notAvailable = helpScreen.getString(R.string.HSBC_AUSTRALIA_WEB_LOGIN_IS_NOT_AVAILABLE);
            View webLogin = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // startsWith because the dialog's message may continue after the not-available string.
            assertTrue(texts(webLogin).toString(), texts(webLogin).stream().anyMatch(t -> t.startsWith(notAvailable)));

            // its demo button logs the demo user (edemo) in to the stand-in, and the main screen follows
            helpScreen.findViewById(R.id.tertiaryActionButton).performClick();
            waitFor(() -> Client.instance().isLoginDone());
            assertTrue(Client.instance().isDemoUser());
            RootContainerActivity main = AppSession.show(RootContainerActivity.class, waitForStarted());
            assertNotNull(main.findViewById(R.id.bottomNavigation));
            Screens.save(main, "hsbc-demo");
            // the HSBC drawer's summary: the demo account's net liquidation, and its cash as the
            // buying power row, with no cash row
            main.getTwsToolbar().getNavigationView().performClick();
            RecyclerView list = main.findViewById(R.id.nav_menu_list);
            // The demo account's net liquidation is 1,000,000.00. Its cash appears as the buying
            // power row, so the summary has no separate cash row.
            waitFor(() -> texts(list).contains("1,000,000.00"));
            assertTrue(texts(list).toString(), texts(list).contains("1,000,000.00"));
            assertTrue(texts(list).toString(), !texts(list).contains(main.getString(R.string.PORTFOLIO_CASH_ROW_CASH)));
            Screens.save(main, "hsbc-drawer");
            // the login gave the white-labeled app's name: after the logout the help says it
            Control.instance().disconnect("log out", false);
            Client.instance().onLoggedOut();
            login.findViewById(R.id.loginButton).performClick();
            ImpactLoginHelpActivity again = AppSession.show(ImpactLoginHelpActivity.class, waitForStarted());
            assertShown(again, "To log in to HSBC Trader you need the HSBC app on this device.");
            // back on the HSBC login leaves the app
            login.onBackPressed();
            assertTrue(login.isFinishing());
            Control.instance().disconnect("test over", false);
        }
    }

    @Test
    public void hsbcSignsInThroughTheHsbcApp() throws Exception {
        System.setProperty("cylerel.flavour", "hsbc");
        // Try-with-resources closes the OAuth stub before the session, the reverse of their
        // declaration order. The stub serves demo1 in the AU region.
        try (AppSession session = AppSession.standIns();
             OauthServiceStub oauth = new OauthServiceStub(session.m_server.world(), "demo1", "AU")) {
            // the HSBC app of the AU region is on the device
            installHsbcApp();

            HsbcLoginActivity login = AppSession.show(HsbcLoginActivity.class, new Intent());
            // Chooses Australia, then paper trading, since demo1 has a paper account only.
            chooseRegionAndTrading(login, "Log In to Paper Trading");
            login.findViewById(R.id.loginButton).performClick();
            // the first login shows the help, whose button opens the HSBC app at the authorization
            Intent help = waitForStarted();
            assertEquals(ImpactLoginHelpActivity.class.getName(), help.getComponent().getClassName());
            ImpactLoginHelpActivity helpScreen = AppSession.show(ImpactLoginHelpActivity.class, help);
            helpScreen.findViewById(R.id.primaryActionButton).performClick();
            // the sign-in service's address comes with the misc URLs, then the authorization
            Intent openApp = waitForStarted();
            assertEquals(Intent.ACTION_VIEW, openApp.getAction());
            // The sign-in endpoint is fetched on demand as the misc URL with alias
            // ibroker_auth_endpoint, and MiscUrlStorage then holds the OAuth stub's base URL.
            assertTrue(session.m_http.requests().toString(), session.m_http.requests().contains("GET /tws.proxy/url-delivery/urls?alias=ibroker_auth_endpoint"));
            assertEquals(oauth.baseUrl(), MiscUrlStorage.ibrokerAuthEndPoint());

            // the HSBC app approves: the OAuth stand-in's redirect link carries the code
            String redirect = oauth.approve(openApp.getData().toString());
            assertTrue(redirect, redirect.startsWith("comhsbchsbcuaeworldtrader://entertk/"));
            // Delivering the redirect as a VIEW intent to the HSBC login activity is how the app
            // receives the code back from the HSBC app.
            AppSession.show(HsbcLoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
            // the link back signs in over DH, and the DH key logs in to the trading stand-in
            waitFor(() -> Control.instance().isLoggedIn());
            assertTrue(Control.instance().isLoggedIn());
            RootContainerActivity main = AppSession.show(RootContainerActivity.class, waitForStarted());
            assertNotNull(main.findViewById(R.id.bottomNavigation));
            Control.instance().disconnect("test over", false);
        }
    }

    @Test
    public void accountApprovedDialogAndIntroTooltip() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = new AppSession()) {
            android.os.Bundle args = new android.os.Bundle();
            args.putString("message", "Your account is approved.");
            args.putString("positiveButton", "Deposit");
            args.putString("negativeButton", "Later");
            // The deposit URL goes in under the key the dialog's companion object exposes; the
            // other three arguments use literal keys the dialog reads.
            args.putString(AccountApprovedDialog.Companion.getURL(), session.m_http.baseUrl() + "/deposit");
            AccountApprovedDialog dialog = new AccountApprovedDialog();
            dialog.setArguments(args);
            dialog.show(session.m_main.getSupportFragmentManager(), "approved");
            waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
            androidx.appcompat.app.AlertDialog shown = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
            assertTrue(texts(shown.getWindow().getDecorView()).contains("Your account is approved."));
            // The dialog cannot be cancelled, so the user has to choose one of its buttons.
            assertTrue(!dialog.isCancelable());
            shown.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Intent deposit = waitForStarted();
            // The positive button starts an intent whose data is exactly the URL passed in the
            // arguments.
            assertEquals(session.m_http.baseUrl() + "/deposit", deposit.getDataString());

            // the last step of an intro: no skip, and its button ends the intro
            boolean[] ended = new boolean[1];
            View anchor = session.m_main.findViewById(R.id.bottomNavigation);
            // The intro data gives the text, its gravity relative to the anchor, the next and skip
            // labels, a flag, no extra value, and the end callback. With these values the skip
            // view is GONE, which the test asserts.
            ImpactToolTip tip = new ImpactToolTip(session.m_main, new ImpactIntroData("Your portfolio lives here.",
                    android.view.Gravity.TOP, "Got it", "Skip", true, null, () -> { ended[0] = true; return kotlin.Unit.INSTANCE; }));
            tip.show((android.view.ViewGroup) session.m_main.findViewById(android.R.id.content), anchor);
            // The tooltip is added to the activity's content view, so the test waits for its
            // layout before the screenshot and the clicks.
            waitFor(() -> tip.view().isLaidOut());
            Screens.save(session.m_main, "impact-tooltip");
            assertEquals(View.GONE, tip.view().findViewById(R.id.skip_intro).getVisibility());
            tip.view().findViewById(R.id.next_intro).performClick();
            assertTrue(ended[0]);
        }
    }

    @Test
    public void impactSearchFindsAContractAndQuickAddsIt() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = new AppSession()) {
            AppSession.openLink(session.m_main, "tws://csrch");
            Intent intent = nextStarted();
            assertEquals(ImpactQueryContractActivity.class.getName(), intent.getComponent().getClassName());
            ImpactQueryContractActivity search = AppSession.show(ImpactQueryContractActivity.class, intent);
            ((android.widget.EditText) search.findViewById(R.id.EditTextContractSelect)).setText("ms");
            RecyclerView results = search.findViewById(R.id.type_ahead_result_list);
            waitFor(() -> texts(results).contains("MSFT"));
            assertTrue(texts(results).toString(), texts(results).contains("MSFT"));
            Screens.save(search, "impact-search");

            // the row's add button puts MSFT into the watchlist, and a snackbar says so
            View msft = results.getChildAt(0);
            for (int i = 0; i < results.getChildCount(); i++) {
                if (texts(results.getChildAt(i)).contains("MSFT")) {
                    msft = results.getChildAt(i);
                }
            }
            msft.findViewById(R.id.quick_add).performClick();
            // The confirmation is a snackbar whose text begins with "Added to" followed by the
            // watchlist's name, hence the prefix match.
            waitFor(() -> texts(search.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Added to")));
            assertTrue(texts(search.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Added to")));

            // a tap on the row opens the contract's details
            msft.performClick();
            Intent details = nextStarted();
            assertEquals(SharedFactory.getClassProvider().getContractDetailsActivity().getName(), details.getComponent().getClassName());

            // the Watchlist page shows MSFT with its last price, and a tap on its row opens it
            AppSession.leave(search);
            Menu menu = ((BottomNavigationView) session.m_main.findViewById(R.id.bottomNavigation)).getMenu();
            session.m_main.findViewById(menu.getItem(2).getItemId()).performClick();
            waitFor(() -> session.m_main.findViewById(R.id.quotes_rows) != null
                    && texts(session.m_main.findViewById(R.id.quotes_rows)).contains("410.00"));
            android.view.ViewGroup rows = session.m_main.findViewById(R.id.quotes_rows);
            // The quick-added MSFT row with its 410.00 last price is the only content of the
            // watchlist rows, so the texts list equals exactly these two.
            assertEquals(List.of("MSFT", "410.00"), texts(rows));
            Screens.save(session.m_main, "impact-watchlist");
            rows.getChildAt(0).performClick();
            details = nextStarted();
            assertEquals(SharedFactory.getClassProvider().getContractDetailsActivity().getName(), details.getComponent().getClassName());
            // The row opens contract details with a parcelable whose conid and exchange are
            // 272093@NASDAQ, the same conid the option chain and ticket tests use for MSFT.
            assertEquals("272093@NASDAQ", ((cylerel.shared.activity.selectcontract.ContractSelectedParcelable) details.getParcelableExtra("cylerel.contractdetails.data")).conidExch());
        }
    }

    @Test
    public void optionChainLinkSearchesTheUnderlyingThenOpensItsOptions() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = new AppSession()) {
            // The option-chain link opens the same contract search. Picking a result goes on to
            // the options screen instead of contract details.
            AppSession.openLink(session.m_main, "tws://och");
            ImpactQueryContractActivity search = AppSession.show(ImpactQueryContractActivity.class, nextStarted());
            ((android.widget.EditText) search.findViewById(R.id.EditTextContractSelect)).setText("ms");
            RecyclerView results = search.findViewById(R.id.type_ahead_result_list);
            waitFor(() -> texts(results).contains("MSFT"));
            // Every row containing MSFT is clicked, and the first started intent is checked.
            for (int i = 0; i < results.getChildCount(); i++) {
                if (texts(results.getChildAt(i)).contains("MSFT")) {
                    results.getChildAt(i).performClick();
                }
            }
            // the picked underlying's options open (the chain, or the wizard where the session offers it)
            Intent options = nextStarted();
            assertNotNull(options);
            assertEquals(SharedFactory.getOptionsHelper().getOptionsActivityClass().getName(), options.getComponent().getClassName());
            // The conid may be in the named extra or elsewhere in the bundle, so the extra and the
            // bundle's string form are joined and searched together.
            String extras = options.getStringExtra("cylerel.activity.conidExchange") + options.getExtras();
            assertTrue(extras, extras.contains("272093"));
        }
    }

    @Test
    public void impactLoginInAStartUpModeShowsItsHintAndTheLoginError() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = AppSession.standIns()) {
            // the deposit link opens the launcher, which hands on to the welcome screen
            Robolectric.buildActivity(cylerel.activity.login.LoginActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://tws?direct=deposit_funds"))).setup();
            assertEquals(cylerel.shared.app.AppStartupParamsMgr.StartupMode.DEPOSIT_FUNDS, cylerel.shared.app.AppStartupParamsMgr.currentMode());
            ImpactWelcomeActivity welcome = AppSession.show(ImpactWelcomeActivity.class, waitForStarted());
            welcome.findViewById(R.id.log_in_button).performClick();
            ImpactLoginActivity login = AppSession.show(ImpactLoginActivity.class, nextStarted());
            // In that startup mode the login screen shows the deposit-funds hint.
            assertShown(login, login.getString(R.string.LOGIN_DEPOSIT_FUNDS_HINT2));

            // a wrong password: the stand-in's error shows under the password field
            ((android.widget.EditText) login.findViewById(R.id.edit_username)).setText("demo1");
            ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText("wrong");
            login.findViewById(R.id.loginButton).performClick();
            com.google.android.material.textfield.TextInputLayout password = login.findViewById(R.id.edit_password_input_layout);
            // The stub rejects the wrong password, and its message shows as the error of the
            // password's TextInputLayout. The test waits for it because the reply is asynchronous.
            waitFor(() -> password.getError() != null);
            assertEquals("Invalid user name or password.", String.valueOf(password.getError()));
            assertTrue(!Client.instance().isLoginDone());
        } finally {
            cylerel.shared.app.AppStartupParamsMgr.resetMode();
        }
    }

    @Test
    public void converterPreviewsAndConvertsAtTheStandIn() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = AppSession.standIns()) {
            // fx_conversion is allowed for demo1 before the login, so the features the session
            // receives include the converter.
            session.m_server.world().allowedFeatures("demo1", "fx_conversion");
            AppSession.logIn("demo1", "demo123");
            waitFor(() -> Client.instance().isLoginDone());
            RootContainerActivity main = AppSession.show(RootContainerActivity.class, waitForStarted());
            AppSession.openLink(main, "tws://fxconv");
            Intent start = waitForStarted();
            assertEquals(ImpactCurrencyConverterActivity.class.getName(), start.getComponent().getClassName());
            ImpactCurrencyConverterActivity converter = AppSession.show(ImpactCurrencyConverterActivity.class, start);

            // to AUD, from USD (the currencies the stand-in offers), 1,000 AUD
            tapText(converter, "AUD");
            waitFor(() -> converter.fragment() instanceof cylerel.impact.converter.ImpactConverterFromFragment);
            tapText(converter, "USD");
            waitFor(() -> converter.fragment() instanceof cylerel.impact.converter.ImpactConverterFragment
                    && converter.findViewById(R.id.to_amount) != null);
            // the alert first ("don't show again"), then the preview, which needs the amount in AUD
            converter.findViewById(R.id.preview_button).performClick();
            String alertTag = "cylerel.impact.converter.ImpactCurrencyConverterAlertBottomSheetDialog";
            waitFor(() -> converter.fragment().getChildFragmentManager().findFragmentByTag(alertTag) != null);
            DialogFragment alert = (DialogFragment) converter.fragment().getChildFragmentManager().findFragmentByTag(alertTag);
            assertNotNull(alert);
            alert.requireView().findViewById(R.id.dont_show_again).performClick();
            waitFor(() -> previewSheet(converter) != null && previewSheet(converter).getView() != null);
            assertShown(previewSheet(converter).requireDialog().getWindow().getDecorView(), "Enter the amount in AUD.");
            // dismissNow removes the sheet at once. Otherwise the next wait could find the old
            // fragment by its tag instead of the new preview.
            previewSheet(converter).dismissNow();

            // 1,000 AUD: no alert now, the stand-in's preview of 1,000 x 0.6502
            ((android.widget.EditText) converter.findViewById(R.id.to_amount)).setText("1000");
            converter.findViewById(R.id.preview_button).performClick();
            // After "don't show again" the second preview does not show the alert at all.
            assertTrue(converter.fragment().getChildFragmentManager().findFragmentByTag(alertTag) == null);
            waitFor(() -> previewSheet(converter) != null && previewSheet(converter).getView() != null
                    && previewSheet(converter).requireView().findViewById(R.id.submit_button).getVisibility() == View.VISIBLE);
            View preview = previewSheet(converter).requireView();
            // The stub's preview converts at 0.6502 USD per AUD: 1,000 x 0.6502 = 650.20 USD.
            assertTrue(texts(preview).toString(), texts(preview).stream().anyMatch(t -> t.contains("650.20")));
            // Cash is read before submitting so the debit can be checked exactly afterwards.
            double cashBefore = session.m_server.world().cash("DU1234567");

            // submitted: the stand-in converts the cash, and the post-trade step says so
            preview.findViewById(R.id.submit_button).performClick();
            waitFor(() -> converter.fragment() instanceof cylerel.impact.converter.ImpactConverterPostTradeFragment);
            assertShown(converter, converter.getString(R.string.IMPACT_CONVERTER_ORDER_SUBMITTED, "USD", "AUD"));
            Screens.save(converter, "impact-converter");
            // The converted 1,000 AUD becomes a position of size 1000 under the stub's AUD.USD
            // conid; the 0 delta demands an exact match.
            assertEquals(1000, session.m_server.world().positions("DU1234567").get(stubs.ImpactService.AUD_USD_CONID).m_size, 0);
            // Cash falls by the 650.20 cost plus the stub's commission for 1,000 units, compared
            // to within 0.001.
            assertEquals(cashBefore - 650.20 - StubWorld.commission(1000), session.m_server.world().cash("DU1234567"), 0.001);
            Control.instance().disconnect("test over", false);
        }
    }

    /**
     * Returns the converter's preview sheet from the current fragment's child fragment manager, or
     * null while none is attached. Callers poll it and also check getView() so that a sheet not
     * yet created does not count.
     */
    private static DialogFragment previewSheet(ImpactCurrencyConverterActivity converter) {
        return (DialogFragment) converter.fragment().getChildFragmentManager()
                .findFragmentByTag("cylerel.impact.converter.ImpactConverterPreviewBottomSheetDialog");
    }

    /** Taps the view that shows the text, once it shows. */
    private static void tapText(android.app.Activity activity, String text) {
        // Waits until the text is on screen before searching, so a text that appears later is
        // still found.
        assertShown(activity, text);
        View found = withText(activity.getWindow().getDecorView(), text);
        // Climbs from the matching TextView to its nearest clickable ancestor, so a label inside a
        // clickable row or button triggers that container. If no view up the chain is clickable,
        // found ends as null and the assertNotNull reports the text.
        while (found != null && !found.isClickable()) {
            found = (View) found.getParent();
        }
        assertNotNull(text, found);
        found.performClick();
    }

    /**
     * Depth-first, pre-order search that returns the first TextView, in child order, whose whole
     * text equals the given one; partial matches do not count. Returns null when no view in the
     * tree matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the app to start an activity; its intent. */
    private static Intent waitForStarted() {
        // A one-element array lets the polling lambda keep the intent it got from nextStarted; the
        // wait ends on the first non-null intent.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        // Fails the test with no intent if the wait ended without one.
        assertNotNull(started[0]);
        return started[0];
    }

    /** Waits until the screen shows the text, then checks that it does. */
    private static void assertShown(android.app.Activity activity, String text) {
        // Checks the activity's whole window, its decor view, so texts in every part of the window
        // are included.
        assertShown(activity.getWindow().getDecorView(), text);
    }

    private static void assertShown(View view, String text) {
        // Polls until the text shows, then takes one snapshot. The failure message lists every
        // text on screen next to the expected one.
        waitFor(() -> texts(view).contains(text));
        List<String> shown = texts(view);
        assertTrue(shown + " has " + text, shown.contains(text));
    }
    @Test
    public void hsbcLiveUserWithoutInboundRightDepositsThroughTheHsbcDialog() throws Exception {
        System.setProperty("cylerel.flavour", "hsbc");
        try (AppSession session = AppSession.standIns();
             OauthServiceStub oauth = new OauthServiceStub(session.m_server.world(), "hsbc1", "AU")) {
            // hsbc1 is the live customer of the OAuth stub; signInLive returns the intent of the
            // main screen that follows the login.
            Intent started = signInLive(oauth);
            // the live session's access rights come from the web API: outbound, not inbound
            waitFor(() -> !cylerel.shared.uar.UARDataManager.INSTANCE.checkPermission(cylerel.shared.uar.UserAccessRight.FINANCIAL_INBOUND));
            RootContainerActivity main = AppSession.show(RootContainerActivity.class, started);
            assertTrue(cylerel.shared.uar.UARDataManager.INSTANCE.checkPermission(cylerel.shared.uar.UserAccessRight.FINANCIAL_OUTBOUND));
            assertTrue(!cylerel.shared.persistent.Config.INSTANCE.isPaperTrading());

            // the drawer's HSBC summary shows Deposit, which opens the HSBC deposit dialog
            main.getTwsToolbar().getNavigationView().performClick();
            RecyclerView list = main.findViewById(R.id.nav_menu_list);
            // Unlike demo1's paper summary, where the deposit button is GONE, this live account
            // shows it. The wait covers both its binding and its visibility.
            waitFor(() -> list.findViewById(R.id.depositButton) != null && list.findViewById(R.id.depositButton).getVisibility() == View.VISIBLE);
            View deposit = list.findViewById(R.id.depositButton);
            assertEquals(View.VISIBLE, deposit.getVisibility());
            deposit.performClick();
            // Deposit opens the HSBC deposit dialog fragment, found by its TAG in the main
            // activity's fragment manager.
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(cylerel.impact.navigation.HSBCDepositDialogFragment.TAG) != null);
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(cylerel.impact.navigation.HSBCDepositDialogFragment.TAG));
            Screens.save(main, "hsbc-deposit");
            Control.instance().disconnect("test over", false);
        }
    }

    /**
     * tws://ods opens the Impact orders page (impact-orders.png): demo1's working orders and, on
     * its Trades tab, today's fill; a tap on an order of a kind the Impact ticket does not edit (an option) opens the
     * unsupported-order sheet under the order's description (impact-unsupported-order.png).
     */
    @Test
    public void ordersLinkShowsTheOrdersAndTradesAndAnOptionOrdersSheet() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = new AppSession()) {
            StubWorld world = session.m_server.world();
            // The option limit order rests, joining demo1's two resting orders. The market order
            // for 7 of conid 272093 fills at once, so it appears as today's trade and not as a
            // working order.
            world.place(new StubWorld.Order(world.nextId(), "DU1234567", stubs.MarketDataService.OPTION_CONID, 'B', 1, "LMT", 10.0, "DAY"));
            // a market order fills: today's trade
            world.place(new StubWorld.Order(world.nextId(), "DU1234567", 272093, 'B', 7, "MKT", null, "DAY"));
            AppSession.openLink(session.m_main, "tws://ods");
            Intent start = waitForStarted();
            assertEquals(cylerel.impact.transactionhistory.ImpactTransactionHistoryActivity.class.getName(), start.getComponent().getClassName());
            androidx.fragment.app.FragmentActivity page = AppSession.show(cylerel.impact.transactionhistory.ImpactTransactionHistoryActivity.class, start);
            android.widget.ListView list = page.findViewById(R.id.live_orders_list);
            // Three live rows: demo1's two resting orders plus the option order just placed. The
            // filled market order is not among them.
            waitFor(() -> list.getChildCount() == 3);
            Screens.save(page, "impact-orders");
            int row = 0;
            // Finds the option order's row by its short description, since the row order is not
            // assumed.
            while (!texts(list.getChildAt(row)).contains("AAPL Jan27 200 C")) {
                row++;
            }
            // performItemClick goes through the list's item click listener with the row's view,
            // position and id, as a tap on that row would.
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
            // the Orders page shows it over the Orders & Trades page
            java.util.function.Supplier<DialogFragment> sheetShown = () -> (DialogFragment) page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                    .getFragments().stream().filter(f -> f instanceof cylerel.impact.transactionhistory.UnsupportedOrderBottomSheetFragment && f.getView() != null).findFirst().orElse(null);
            waitFor(() -> sheetShown.get() != null);
            DialogFragment sheet = sheetShown.get();
            // The sheet's title spells out the contract in full (AAPL JAN 2027 200 CALL), unlike
            // the row's short form.
            assertEquals("AAPL JAN 2027 200 CALL", ((android.widget.TextView) sheet.requireView().findViewById(R.id.uo_title)).getText().toString());
            Screens.save(sheet.requireDialog().getWindow().getDecorView(), "impact-unsupported-order");
            sheet.dismiss();

            // The Trades tab shows the filled market order as "Bought 7.0"; its list is created on
            // demand, so the wait first checks that it exists.
            tapText(page, "Trades");
            waitFor(() -> page.findViewById(R.id.trades_list) != null && texts(page.findViewById(R.id.trades_list)).contains("Bought 7.0"));
            assertTrue(texts(page.findViewById(R.id.trades_list)).toString(), texts(page.findViewById(R.id.trades_list)).contains("Bought 7.0"));
        }
    }

    /**
     * The Impact build's post-trade screen: BookTrader's order, submitted from its preview sheet,
     * goes on to the Impact post-trade screen of the order, which the stand-in placed.
     */
    @Test
    @Config(shadows = StartupSessionTest.FrameworkShowDialog.class)
    public void anImpactSubmitGoesOnToThePostTradeScreen() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        // The session is opened for demo1 with post_trade given as a third argument, so the submit
        // below goes on to the post-trade screen.
        try (AppSession session = new AppSession("demo1", "demo123", "post_trade")) {
            StubWorld world = session.m_server.world();
            cylerel.activity.booktrader.BookTraderActivity book = ContractDetailsTest.openBookTrader();
            ((android.view.ViewGroup) book.findViewById(R.id.row_container)).getChildAt(9).findViewById(R.id.text_ask).performClick();
            View sheet = ContractDetailsTest.previewSheet(AppSession.show(cylerel.activity.booktrader.BookTraderOrderEntryActivity.class, nextStarted()));
            sheet.findViewById(R.id.submit_order).performClick();
            Intent done = waitForStarted();
            assertEquals(cylerel.impact.orders.posttrade.ImpactPostTradeExperienceActivity.class.getName(), done.getComponent().getClassName());
            // The post-trade intent carries the order id as a long extra, with 0 used when it is
            // missing; the stub's order map gives the placed order.
            StubWorld.Order order = world.orders().get(done.getLongExtra("cylerel.act.order.orderId", 0));
            assertEquals('S', order.m_side);
            android.app.Activity postTrade = AppSession.show(cylerel.impact.orders.posttrade.ImpactPostTradeExperienceActivity.class, done);
            // The post-trade screen reports the order's status from the stub; a resting order
            // shows "Your order is working."
            waitFor(() -> texts(postTrade.getWindow().getDecorView()).contains("Your order is working."));
            Screens.save(postTrade, "impact-post-trade");
        }
    }

    /** The OAuth stand-in's customer signs in live through the HSBC app of the AU region; the intent of the main screen that follows. */
    private static Intent signInLive(OauthServiceStub oauth) throws Exception {
        // Installing the HSBC app first makes the help screen's primary button open the app
        // instead of the store. The remaining steps then mirror hsbcSignsInThroughTheHsbcApp with
        // live trading chosen.
        installHsbcApp();
        HsbcLoginActivity login = AppSession.show(HsbcLoginActivity.class, new Intent());
        chooseRegionAndTrading(login, "Log In to Live Trading");
        login.findViewById(R.id.loginButton).performClick();
        ImpactLoginHelpActivity helpScreen = AppSession.show(ImpactLoginHelpActivity.class, waitForStarted());
        helpScreen.findViewById(R.id.primaryActionButton).performClick();
        // The started intent is the HSBC app's authorization URL; the OAuth stub approves it and
        // returns the redirect link that is then delivered to the login.
        String redirect = oauth.approve(waitForStarted().getData().toString());
        AppSession.show(HsbcLoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        waitFor(() -> Control.instance().isLoggedIn());
        // After the DH login, the next started intent is the main screen, which callers show
        // themselves.
        return waitForStarted();
    }

    /** hsbc1's MSFT ticket, from contract details' Buy, shows the order disclaimer that the CQE service gives (target/screens/hsbc-disclaimer.png over hsbc-ticket.png). */
    @Test
    @Config(shadows = StartupSessionTest.FrameworkShowDialog.class)
    public void hsbcTicketShowsTheOrderDisclaimer() throws Exception {
        System.setProperty("cylerel.flavour", "hsbc");
        try (AppSession session = AppSession.standIns();
             OauthServiceStub oauth = new OauthServiceStub(session.m_server.world(), "hsbc1", "AU")) {
            AppSession.show(RootContainerActivity.class, signInLive(oauth));
            // Opens the ticket for conid 272093 (MSFT) at 410.00; under the hsbc flavour it is the
            // Impact order edit activity.
            android.app.Activity ticket = OrderTicketTest.openTicket(272093, "410.00");
            assertTrue(ticket instanceof cylerel.impact.orders.ImpactOrderEditActivity);
            String disclaimer = "Orders of account U1230061 are placed with our broker partner, not with HSBC; HSBC gives no advice on them.";
            // The disclaimer arrives from the CQE service after the ticket opens, so the test
            // polls for the dialog that shows it.
            waitFor(() -> OrderTicketTest.shownWith(disclaimer) != null);
            Screens.save(OrderTicketTest.shownWith(disclaimer).getWindow().getDecorView(), "hsbc-disclaimer");
            Screens.save(ticket, "hsbc-ticket");
            Control.instance().disconnect("test over", false);
        }
    }

    /** Picks Australia on the region sheet that LOG IN opens while no region is chosen, then paper or live trading in the login's options. */
    private static void chooseRegionAndTrading(HsbcLoginActivity login, String trading) throws Exception {
        // Requires that no region is chosen yet; otherwise LOG IN would not open the region sheet.
        // Row 0 is Australia, and the wait for AU in Config makes sure the choice is stored before
        // the trading option is picked by its label.
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(SelectRegionBottomSheetDialogFragment.TAG) != null);
        View sheet = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag(SelectRegionBottomSheetDialogFragment.TAG)).requireDialog().getWindow().getDecorView();
        RecyclerView regions = sheet.findViewById(R.id.region_list_view);
        waitFor(() -> regions.getChildCount() == 2);
        regions.getChildAt(0).findViewById(R.id.rowItem).performClick();
        sheet.findViewById(R.id.ok_button).performClick();
        waitFor(() -> "AU".equals(cylerel.shared.persistent.Config.INSTANCE.hsbcRegionCode()));
        AppSession.chooseOffered(login, trading);
    }

    /** Puts the HSBC app of the AU region on the device. */
    private static void installHsbcApp() {
        // Registers the Australian HSBC app's main activity with Robolectric's package manager.
        // The MAIN/LAUNCHER filter makes the package resolvable as an installed, launchable app,
        // which the login checks for.
        ComponentName hsbcApp = new ComponentName("au.com.hsbc.hsbcaustralia", "au.com.hsbc.hsbcaustralia.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(hsbcApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(hsbcApp, launcher);
    }
}
