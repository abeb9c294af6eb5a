/*
 * Drives the app's login and session flows end to end under Robolectric, against a
 * TradingServerStub created for each test through AppSession. AppSession supplies the login, code
 * entry, waiting and started-intent helpers. Each test logs one of the demo users in and follows
 * the activities the app starts, taking their intents one at a time from AppSession.nextStarted
 * and building the next screen from each. The tests then assert on dialogs, toasts, the server's
 * session and read-only records, and the start-up mode that AppStartupParamsMgr holds. Private
 * helpers share the second-factor steps: opening the device choice, picking a row, opening the
 * authentication screen, and going from a read-only login to the full-access login.
 */
package cylerel.app;

import static cylerel.app.AppSession.logIn;
import static cylerel.app.AppSession.submitCode;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import control.Control;

import cylerel.activity.converter.ConverterActivity;
import cylerel.activity.fyi.NotificationActivity;
import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.activity.login.FullAccessLoginActivity;
import cylerel.activity.login.AuthActivity;
import cylerel.activity.login.BaseMainLoginActivity;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.navmenu.TwsNavigationDrawer;
import cylerel.activity.portfolio.PortfolioContainerFragment;
import cylerel.impact.options.ImpactOptionExpirationActivity;
import cylerel.shared.activity.login.LanguageManager;
import cylerel.shared.activity.login.SelectAuthDialog;
import cylerel.shared.app.AppStartupParamsMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.ForType;

import stubs.TradingServerStub;

/**
 * Start-up and session: the second-factor choice of a user with two devices (demo3), read-only
 * login without the second factor, the device remembered per user, a read-write action that waits
 * only as long as its session; the session token the server gives, with which a dropped connection
 * logs in again; a deep link whose start-up mode opens its page after the login (or, for a
 * promotion, the welcome screen with its sheet); the legacy drawer's entries; the language choice,
 * which the next start applies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartupSessionTest {
    /**
     * Made anew for each test in startServer; every helper in the class reaches the app through
     * the static state this session sets up.
     */
    private AppSession m_session;
    /**
     * Starts out as the server the session holds. sessionTokenThatTheServerDoesNotKnowIsRefused
     * replaces it with a new server, so stopServer closes whichever server is current.
     */
    private TradingServerStub m_server;

    /**
     * Runs before each test, so every test starts with its own server and session.
     */
    @Before
    public void startServer() throws Exception {
        // AppSession.standIns builds the session together with the server it talks to; the field
        // below keeps that same server.
        m_session = AppSession.standIns();
        m_server = m_session.m_server;
    }

    /**
     * Runs after each test, including failed ones.
     */
    @After
    public void stopServer() throws Exception {
        // The session is closed first, then its server. If the session's close throws, the
        // server's close is skipped.
        m_session.close();
        m_server.close();
    }

    /**
     * Also saves the device-choice dialog as select-second-factor.png.
     */
    @Test
    public void secondFactorDeviceIsChosenAndRemembered() throws Exception {
        SelectAuthDialog dialog = logInAndOpenDeviceChoice();
        save(dialog, "select-second-factor");
        // texts returns the strings of the dialog's views in view order, so this pins the title,
        // the message and the order of the three choices.
        assertEquals(Arrays.asList("Two-factor authentication", "Select the device for the second factor, or log in read-only.",
                "Phone (mobile app)", "Temporary code", "Enter read-only"), texts(dialog.getWindow().getDecorView()));
        // Row 1, the second choice in the list, opens the authentication screen with type 2.
        pick(dialog, 1);
        Activity auth = openedAuthScreen(2);
        // The code is checked by the server, and the login finishes asynchronously, hence the wait
        // that follows.
        submitCode(auth, "864200");
        waitFor(() -> Client.instance().isLoginDone());
        // The first account in Control's allocation data confirms which user's session was opened.
        assertEquals("DU5550003", Control.instance().allocatDataHolder().accounts().get(0).accountCode());
        // The login's next started activity is the main screen.
        Intent main = AppSession.nextStarted();
        assertEquals(RootContainerActivity.class.getName(), main.getComponent().getClassName());

        // The next login of demo3 goes straight to the device chosen before, which can be changed.
        AppSession.logOut(AppSession.show(RootContainerActivity.class, main));
        // No device dialog is awaited here, because the device remembered from the first login
        // sends demo3 straight to the type 2 screen.
        logIn("demo3", "demo789");
        Activity again = openedAuthScreen(2);
        assertEquals(View.VISIBLE, again.findViewById(R.id.button_change_device).getVisibility());
        // Changing the device opens a new SelectAuthDialog. logInWithNewDeviceChoice waits until
        // the latest dialog is not the first one, picks row 0, expects authentication type 3, and
        // submits that device's code.
        again.findViewById(R.id.button_change_device).performClick();
        logInWithNewDeviceChoice(dialog, 0, 3, "135790");
        assertTrue(Client.instance().isLoginDone());
    }

    @Test
    public void readOnlyLoginSkipsTheSecondFactor() {
        // Row 2, the read-only entry, finishes the login without an authentication screen or a
        // code.
        pick(logInAndOpenDeviceChoice(), 2);
        waitFor(() -> Client.instance().isLoginDone());
        assertTrue(Client.instance().isReadOnlyPaidUser());
        // The server records read-only logins by user name, so the check covers both the client
        // flag and the server's record.
        assertTrue(m_server.readOnlyUsers().contains("demo3"));
    }

    @Test
    public void readWriteActionOfAReadOnlySessionAsksForThePasswordAgain() {
        // The device choice is passed on so the second choice, shown after the password, can be
        // told apart from it.
        SelectAuthDialog choice = logInAndOpenDeviceChoice();
        Activity full = openFullAccessLogin(choice);
        // A one-slot array lets the lambda given to waitFor store the intent it found; a local
        // variable captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        EditText user = full.findViewById(R.id.edit_username);
        assertEquals("demo3", user.getText().toString());
        // The full-access login takes its user from the read-only session, so the name is filled
        // in and cannot be edited.
        assertFalse(user.isEnabled());
        ((EditText) full.findViewById(R.id.edit_password)).setText("demo789");
        full.findViewById(R.id.loginButton).performClick();
        // After the password the second factor is asked again: row 1 gives type 2, and the same
        // code as in the first test completes the login.
        logInWithNewDeviceChoice(choice, 1, 2, "864200");
        assertFalse(Client.instance().isReadOnlyPaidUser());
        // the converter, which waited for read-write access, opens
        AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
        // The assignment inside the condition keeps the intent that nextStarted consumed, and the
        // wait ends on the first non-null one after the main screen.
        waitFor(() -> (next[0] = AppSession.nextStarted()) != null);
        assertEquals(ConverterActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void accountMenuOfAReadOnlySessionResumesItWithTheFullLogin() {
        // A read-only login, as in readOnlyLoginSkipsTheSecondFactor.
        pick(logInAndOpenDeviceChoice(), 2);
        waitFor(() -> Client.instance().isLoginDone());
        RootContainerActivity main = AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
        // Tapping the toolbar's navigation view opens the drawer. The drawer animates, so the test
        // waits until it reports open at the start edge.
        main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> main.navigationDrawer().drawerLayout().isDrawerOpen(Gravity.START));
        // row looks only at the list's attached children, so the read-only notice must be among
        // the rows laid out.
        View paused = row(main.findViewById(R.id.nav_menu_list), "You are in read-only mode.");
        paused.findViewById(R.id.btnResume).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = AppSession.nextStarted()) != null);
        // The resume button leads to the full-access login, not to the device choice.
        assertEquals(FullAccessLoginActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void fyiNoticeLinkOpensTheNoticeAfterLogin() {
        // The link carries the notice id N2 in its query. logInFromLink checks that the login
        // screen turned the link into the FYI_NOTIFICATION mode before it logs demo1 in.
        logInFromLink("ibtws://tws?pushFyiAction=open&cylerel.fyi.log_id=N2", AppStartupParamsMgr.StartupMode.FYI_NOTIFICATION);
        Intent[] fyi = new Intent[1];
        waitFor(() -> (fyi[0] = AppSession.nextStarted()) != null);
        assertEquals(NotificationActivity.class.getName(), fyi[0].getComponent().getClassName());
        // The extra has the same name as the link's query key, and it carries the id unchanged.
        assertEquals("N2", fyi[0].getStringExtra("cylerel.fyi.log_id"));
        // the notice's mode ends once it opened
        assertNull(AppStartupParamsMgr.currentMode());
    }

    @Test
    public void readWriteActionOfAnEndedSessionDoesNotOpenForTheNextUser() {
        // demo3 logs in read-only, so the converter link below needs the full-access login.
        pick(logInAndOpenDeviceChoice(), 2);
        waitFor(() -> Client.instance().isLoginDone());
        RootContainerActivity main = AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
        // demo3's converter waits for read-write access; demo3 leaves the full-access login and logs out
        AppSession.openLink(main, "tws://fxconv");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = AppSession.nextStarted()) != null);
        // The full-access login is built from the started intent and left with back, without
        // logging in.
        Robolectric.buildActivity(FullAccessLoginActivity.class, next[0]).setup().get().onBackPressed();
        // Dialog 3 of the main screen, as in the deposit test, ends the session through its
        // positive button.
        main.showDialog(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The logout is complete once Control reports no connection.
        waitFor(() -> !Control.instance().isConnected());
        // After the logout the app starts the login activity.
        assertEquals(LoginSubscription.loginActivityClass().getName(), AppSession.nextStarted().getComponent().getClassName());
        // the next user's read-write session opens its main screen only
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
        // Nothing further is started: the converter demo3 waited for does not open for demo1.
        assertNull(AppSession.nextStarted());
    }

    @Test
    public void otherSsoActionLinkOpensItsPageAfterLogin() {
        // the mode asks the server for SSO and opens the page of the link's action
        String page = ssoPageAfterLogin("ibtws://tws?otherSSOAction=ACCOUNT_MANAGEMENT", AppStartupParamsMgr.StartupMode.OTHER_SSO_ACTION);
        // The page's address names the action taken from the link.
        assertTrue(page, page.contains("ACCOUNT_MANAGEMENT"));
        // Clears the mode the link set, so the static mode does not carry over into later tests.
        AppStartupParamsMgr.resetMode();
    }

    /** Logs demo1 in from the link, whose start-up mode opens a page of the SSO stand-in: its address. */
    private static String ssoPageAfterLogin(String link, AppStartupParamsMgr.StartupMode mode) {
        // Also asserts that the link selected the given mode.
        logInFromLink(link, mode);
        Intent[] page = new Intent[1];
        waitFor(() -> {
            Intent next = AppSession.nextStarted();
            // Intents that are not ACTION_VIEW are skipped while an earlier match is kept, so the
            // wait ends on the first page started after the login.
            page[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : page[0];
            return page[0] != null;
        });
        // The page must be served from the HTTP server stub's configured address; the intent's
        // string form is the failure message.
        assertTrue(String.valueOf(page[0]), page[0].getDataString().startsWith(stubs.HttpServerStub.configuredUrl()));
        return page[0].getDataString();
    }

    @Test
    public void promotionLinkShowsThePromotionOnTheWelcomeScreen() {
        // The steps run with cylerel.flavour set to impact. inImpactBuild then ends the mode and
        // puts the flavour back.
        inImpactBuild(() -> {
            // the promotion push's link needs no login: the launcher drops to the welcome screen
            Robolectric.buildActivity(cylerel.activity.login.LoginActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://tws?pushPromoAction=open&push_type=ibkey&campaign_params=c1"))).setup();
            // The mode is set while the launcher's setup runs, before any login.
            assertEquals(AppStartupParamsMgr.StartupMode.PROMOTION_NOTIFICATION, AppStartupParamsMgr.currentMode());
            Intent start = AppSession.nextStarted();
            assertEquals(cylerel.impact.welcome.ImpactWelcomeActivity.class.getName(), start.getComponent().getClassName());
            // Exactly one activity is started, the welcome screen; no login screen follows it.
            assertNull(AppSession.nextStarted());
            Activity welcome = AppSession.show(cylerel.impact.welcome.ImpactWelcomeActivity.class, start);
            androidx.fragment.app.FragmentManager fragments = ((androidx.fragment.app.FragmentActivity) welcome).getSupportFragmentManager();
            // The sheet appears as a fragment only after the welcome screen is shown, so the test
            // waits for it among the support fragments.
            waitFor(() -> fragments.getFragments().stream().anyMatch(f -> f instanceof cylerel.activity.promotion.PromotionBottomSheetDialogFragment));
            assertTrue(fragments.getFragments().toString(),
                    fragments.getFragments().stream().anyMatch(f -> f instanceof cylerel.activity.promotion.PromotionBottomSheetDialogFragment));
            // the mode ends once the promotion showed
            assertNull(AppStartupParamsMgr.currentMode());
        });
    }

    @Test
    public void promotionLinkOfTheStandardBuildLandsOnTheWelcomeWhoseLogInOpensTheLogin() throws Exception {
        // The same promotion link as above, without inImpactBuild, so the flavour property is left
        // as it is.
        Robolectric.buildActivity(cylerel.activity.login.LoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://tws?pushPromoAction=open&push_type=ibkey&campaign_params=c1"))).setup();
        // In this build the launcher goes to WelcomeActivity instead of the flavour's own welcome
        // screen.
        Activity welcome = AppSession.show(cylerel.activity.image.WelcomeActivity.class, AppSession.nextStarted());
        // the promotion's mode ran there, so the login screen stays
        assertNull(AppStartupParamsMgr.currentMode());
        Screens.save(welcome, "welcome");
        // The welcome screen's log-in button starts the login activity, which stays open and
        // starts nothing else.
        welcome.findViewById(R.id.log_in_button).performClick();
        Activity login = AppSession.show(LoginSubscription.loginActivityClass(), AppSession.nextStarted());
        assertNull(AppSession.nextStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void readOnlyLoginIsRefusedToAUserWithoutDevices() {
        // demo2 goes straight to the type 2 authentication screen, with no device choice shown.
        logIn("demo2", "demo456");
        openedAuthScreen(2);
        // The read-only handler of the login subscription is called directly, as the read-only
        // choice would call it.
        Client.instance().loginSubscription().onB2fRoClick();
        // The refusal arrives as a toast, and the login stays unfinished.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Read-only access is not available for this user.", ShadowToast.getTextOfLatestToast());
        assertFalse(Client.instance().isLoginDone());
    }

    @Test
    public void droppedConnectionReconnectsWithTheSavedSessionToken() throws Exception {
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        // A valid token shows that the login gave the client a session token.
        assertTrue(Client.instance().stAccessController().hasValidToken());
        // The server maps each user to its current session; the value from before the drop is kept
        // for the comparison.
        String first = m_server.sessions().get("demo1");
        m_server.dropConnections();
        // A new session that differs from the old one shows that the client logged in again on its
        // own. The null check covers the gap after the old session ends.
        waitFor(() -> m_server.sessions().get("demo1") != null && !first.equals(m_server.sessions().get("demo1")));
        assertNotEquals(first, m_server.sessions().get("demo1"));
        // The reconnect goes through the login again, so the test waits for that login to finish.
        waitFor(() -> Client.instance().isLoginDone());
        assertTrue(Client.instance().isLoginDone());
    }

    @Test
    public void launchWithAutoLoginRestoresTheSessionWithTheToken() {
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        // Takes the main screen's intent, so the last assertion reads the intent the auto-login
        // starts.
        AppSession.nextStarted();
        // The app ends without a logout; its next launch asks for the auto-login.
        Control.instance().disconnect("app closed", false);
        // onLoggedOut clears the client's logged-in state after the disconnect, and the wait below
        // confirms the server dropped demo1.
        Client.instance().onLoggedOut();
        waitFor(() -> !m_server.sessions().containsKey("demo1"));
        // With the cylerel.paid.auto.login extra, the login screen logs demo1 in again without
        // credentials being entered, and the server opens a new session.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LoginSubscription.loginActivityClass())
                .putExtra("cylerel.paid.auto.login", true);
        Class<? extends Activity> screen = LoginSubscription.loginActivityClass();
        Robolectric.buildActivity(screen, launch).setup();
        waitFor(() -> Client.instance().isLoginDone());
        assertTrue(m_server.sessions().containsKey("demo1"));
        assertEquals(RootContainerActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
    }

    @Test
    public void sessionTokenThatTheServerDoesNotKnowIsRefused() throws Exception {
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        // The old server is kept so it can be dropped and closed after the field moves to the new
        // one; stopServer then closes the new server.
        TradingServerStub first = m_server;
        // The server restarts and knows no session token; the dropped connection's reconnect is refused.
        m_server = new TradingServerStub();
        // The reconnect uses this system property for the port, so it reaches the new server,
        // which knows no session token.
        System.setProperty("cylerel.server.port", String.valueOf(m_server.port()));
        first.dropConnections();
        first.close();
        // The refusal arrives as a toast, and the client stays logged out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid session token.", ShadowToast.getTextOfLatestToast());
        assertFalse(Client.instance().isLoginDone());
    }

    /** Opens the login screen with the link, which selects the mode, and logs demo1 in to paper trading and the main screen. */
    private static RootContainerActivity logInFromLink(String link, AppStartupParamsMgr.StartupMode mode) {
        Class<? extends Activity> screen = LoginSubscription.loginActivityClass();
        // Building the login screen with an ACTION_VIEW intent makes it parse the link into a
        // start-up mode during setup.
        Activity login = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertEquals(mode, AppStartupParamsMgr.currentMode());
        // LOGIN_TO_PAPER chooses paper trading for this login.
        AppSession.logIn(login, "demo1", "demo123", R.string.LOGIN_TO_PAPER);
        waitFor(() -> Client.instance().isLoginDone());
        // nextStarted consumes the main screen's intent, so callers only see intents started after
        // it.
        return AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
    }

    @Test
    public void deepLinkOpensTheTradesPageAfterLogin() throws Exception {
        // the manifest hands such links to the login screen
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://tds?entryPoint=deepLink")).addCategory(Intent.CATEGORY_BROWSABLE);
        // MATCH_DEFAULT_ONLY only matches filters with the DEFAULT category. This pins the
        // manifest's browsable filter for the link to the class the launcher uses.
        assertEquals(LoginSubscription.loginActivityClass().getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        logInFromLink("ibtws://tds?entryPoint=deepLink", AppStartupParamsMgr.StartupMode.TRADES);
        // The trades mode has already ended by the time the main screen is shown; the page's
        // intent comes right after it.
        assertNull(AppStartupParamsMgr.currentMode());
        Intent trades = AppSession.nextStarted();
        assertEquals(OrdersTradesActivity.class.getName(), trades.getComponent().getClassName());
        Screens.save(AppSession.show(OrdersTradesActivity.class, trades), "deep-link-trades");
    }

    @Test
    public void aLinkWithoutAPathOpensTheLoginScreenInNoMode() {
        // the manifest's scheme-only filter hands the login screen such links too
        Class<? extends Activity> screen = LoginSubscription.loginActivityClass();
        // ibtws:tds is an opaque URI with no host or path; it selects no mode, and the login
        // screen stays open.
        Activity login = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws:tds"))).setup().get();
        assertNull(AppStartupParamsMgr.currentMode());
        assertFalse(login.isFinishing());
    }

    @Test
    public void depositFundsLinkOpensTheDepositPageAfterLogin() throws Exception {
        RootContainerActivity main = logInFromLink("ibtws://tws?direct=deposit_funds", AppStartupParamsMgr.StartupMode.DEPOSIT_FUNDS);
        // the mode asks the stand-in for the "account_deposit" link and opens its page
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = AppSession.nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        assertTrue(page[0].getDataString(), page[0].getDataString().contains("/link/account_deposit/"));
        // the mode stays on until the user's logout, which ends it and tells the app so
        assertEquals(AppStartupParamsMgr.StartupMode.DEPOSIT_FUNDS, AppStartupParamsMgr.currentMode());
        // The receiver stores the mode that the broadcast reports as ended;
        // isModeResetNotification reads it from the intent.
        AppStartupParamsMgr.StartupMode[] removed = new AppStartupParamsMgr.StartupMode[1];
        // The receiver is registered before the logout, so the broadcast cannot be missed.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed[0] = AppStartupParamsMgr.isModeResetNotification(intent);
            }
        }, new android.content.IntentFilter("cylerel.startup-mode.removed"));
        // Dialog 3's positive button logs demo1 out, as in
        // readWriteActionOfAnEndedSessionDoesNotOpenForTheNextUser.
        main.showDialog(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The broadcast may be delivered later on the main looper, so the test waits for the slot
        // to fill.
        waitFor(() -> removed[0] != null);
        assertEquals(AppStartupParamsMgr.StartupMode.DEPOSIT_FUNDS, removed[0]);
        assertNull(AppStartupParamsMgr.currentMode());
    }

    /**
     * The option expiration start-up mode opens demo1's option positions by expiry
     * (option-expiration.png); a position opens the option exercise helper for its contract.
     */
    @Test
    public void optionExpirationLinkOpensTheOptionsPageAfterAnImpactLogin() {
        // Before the login, the server gets a position of 2 contracts of the market data service's
        // option at 11.50 for demo1's account, so the page has one row to show.
        m_server.world().seedPosition("DU1234567", stubs.MarketDataService.OPTION_CONID, 2, 11.50);
        inImpactBuild(() -> {
            logInFromLink("ibtws://tws?direct=option_expiration", AppStartupParamsMgr.StartupMode.OPTION_EXPIRATION);
            Intent[] started = new Intent[1];
            // Keeps the last non-null intent and stops only when it names the expiration activity,
            // skipping anything started before it.
            waitFor(() -> {
                Intent next = AppSession.nextStarted();
                started[0] = next != null ? next : started[0];
                return started[0] != null && ImpactOptionExpirationActivity.class.getName().equals(started[0].getComponent().getClassName());
            });
            Activity page = AppSession.show(ImpactOptionExpirationActivity.class, started[0]);
            View root = page.getWindow().getDecorView();
            // The positions load after the page is shown, so the test waits for the row's text.
            waitFor(() -> AppSession.texts(root).contains("AAPL Jan27 200 C  2"));
            // The Runnable cannot throw IOException, so a failed save is rethrown as an
            // AssertionError.
            try {
                Screens.save(page, "option-expiration");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            List<String> shown = AppSession.texts(root);
            // From the expiry heading to the end, the page must show exactly the heading and the
            // one seeded position.
            assertEquals(List.of("Jan 15, 2027", "AAPL Jan27 200 C  2"), shown.subList(shown.indexOf("Jan 15, 2027"), shown.size()));
            java.util.ArrayList<View> row = new java.util.ArrayList<>();
            // The first view holding the row's text is clicked; it must start the exercise screen.
            root.findViewsWithText(row, "AAPL Jan27 200 C  2", View.FIND_VIEWS_WITH_TEXT);
            row.get(0).performClick();
            Intent exercise = AppSession.nextStarted();
            assertEquals(cylerel.impact.options.exercise.ImpactOptionExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        });
    }

    /** Runs the steps in an Impact build; the start-up mode they leave ends after them. */
    static void inImpactBuild(Runnable steps) {
        // The earlier value is null when the property is unset; the finally block restores it, or
        // clears the property when it was null.
        String flavour = System.getProperty("cylerel.flavour");
        System.setProperty("cylerel.flavour", "impact");
        try {
            steps.run();
            // Ends the start-up mode the steps left. It runs after the steps return, and the
            // flavour is restored either way.
            AppStartupParamsMgr.resetMode();
        } finally {
            if (flavour == null) {
                System.clearProperty("cylerel.flavour");
            } else {
                System.setProperty("cylerel.flavour", flavour);
            }
        }
    }

    @Test
    public void emailVerificationLinkOpensItsSsoPageAfterAnImpactLogin() {
        inImpactBuild(() -> {
            // the mode asks the server for SSO and opens the page of the EMAIL_VERIFICATION action, with the link's code
            String page = ssoPageAfterLogin("ibtws://tws?direct=email_verification&code=e7", AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION);
            // The page's address must hold both the action's name and the link's code.
            assertTrue(page, page.contains("EMAIL_VERIFICATION") && page.contains("code=e7"));
        });
    }

    /**
     * demo1 with the features of the legacy menu's tools: each entry opens its page in the main
     * screen, its screen, or its single sign-on page; the top actions row opens its screens.
     */
    @Test
    public void legacyMenuListsItsPagesAndEachOpens() throws Exception {
        try {
            // Enables on the server, for demo1, the comma-separated features behind the tools
            // whose entries the loops below tap.
            m_server.world().allowedFeatures("demo1", "fyi,ibot,option_exercise,fin_lens,stock_scanners,web_news,calendar,event_contracts");
            logIn("demo1", "demo123");
            waitFor(() -> Client.instance().isLoginDone());
            // restoreLegacyMenu switches the main screen to the legacy drawer, which the next line
            // checks; the drawer is saved as legacy-drawer.png.
            RootContainerActivity main = DrawerTest.restoreLegacyMenu(AppSession.show(RootContainerActivity.class, AppSession.nextStarted()));
            assertTrue(main.navigationDrawer() instanceof TwsNavigationDrawer);
            Screens.save(main, "legacy-drawer");
            // root pages: shown in the main screen
            Object[][] pages = {
                    {R.string.HOMEPAGE, cylerel.activity.homepage.HomepageFragment.class},
                    {R.string.PORTFOLIO, PortfolioContainerFragment.class},
                    {R.string.ACCOUNT, cylerel.activity.account.AccountFragment.class},
                    {R.string.WATCHLISTS, cylerel.activity.quotes.QuotesFragment.class},
                    {R.string.TRANSACTIONS, cylerel.activity.liveorders.OrdersTradesFragment.class},
            };
            // Each row pairs a label resource with the class the entry must show; the casts depend
            // on that layout.
            for (Object[] page : pages) {
                AppSession.tapMenuEntry(main, main.getString((Integer) page[0]));
                // A root page replaces the main screen's fragment, so the fragment's class is
                // checked after each tap.
                assertTrue(main.getString((Integer) page[0]) + " shows " + main.getFragment(), ((Class<?>) page[1]).isInstance(main.getFragment()));
            }
            // screens (the top actions row first)
            Object[][] screens = {
                    {R.string.NOTIFICATIONS, NotificationActivity.class},
                    {R.string.ALERTS_SUBTITLE, cylerel.activity.alerts.AlertsListActivity.class},
                    {R.string.IBOT, cylerel.activity.ibbot.IBBotActivity.class},
                    {R.string.FEEDBACK, cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewActivity.class},
                    {R.string.ORDER_TICKET, cylerel.activity.selectcontract.QueryContractActivity.class},
                    {R.string.OPTION_EXERCISE, cylerel.activity.exercise.OptionExerciseListActivity.class},
                    {R.string.FIN_LENS, cylerel.activity.melneno.restapiwebapp.lens.fin.FinLensWebAppActivity.class},
                    {R.string.IMPACT_LENS, cylerel.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity.class},
                    {R.string.SCANNERS, cylerel.activity.scanners.ScannersListActivity.class},
                    {R.string.TRADING_ASSISTANT, cylerel.activity.mta.MtaActivity.class},
                    {R.string.VIDEO, cylerel.activity.video.VideoActivity.class},
                    {R.string.NEWS, cylerel.activity.melneno.restapiwebapp.news2.NewsActivity.class},
                    {R.string.TRADE_WORLDWIDE, cylerel.activity.melneno.restapiwebapp.tradeworldwide.TradeWorldwideActivity.class},
                    {R.string.CALENDAR, cylerel.activity.calendar.CalendarActivity.class},
                    {R.string.SETTINGS_SUBTITLE, cylerel.activity.config.SettingsActivity.class},
            };
            // Each screen entry starts one activity, and the failure message names the entry.
            for (Object[] screen : screens) {
                AppSession.tapMenuEntry(main, main.getString((Integer) screen[0]));
                Intent[] next = new Intent[1];
                waitFor(() -> (next[0] = AppSession.nextStarted()) != null);
                assertEquals(main.getString((Integer) screen[0]), ((Class<?>) screen[1]).getName(), next[0].getComponent().getClassName());
            }
            // single sign-on pages: the stand-in's page of the entry's action
            String[][] ssoPages = {{main.getString(R.string.EVENT_TRADER_DESC), "EVENT_TRADER"}, {main.getString(R.string.MANAGE_MY_ACCOUNT), "ACCOUNT_MANAGEMENT"}};
            for (String[] sso : ssoPages) {
                AppSession.tapMenuEntry(main, sso[0]);
                Intent[] page = new Intent[1];
                waitFor(() -> (page[0] = AppSession.nextStarted()) != null);
                // A sign-on entry opens an ACTION_VIEW intent whose address holds action= followed
                // by the entry's action name.
                assertTrue(sso[0] + " opened " + page[0], Intent.ACTION_VIEW.equals(page[0].getAction()) && page[0].getDataString().contains("action=" + sso[1]));
            }
        } finally {
            // Turns the persistent legacy-menu flag off even after a failure, so later tests get
            // the account menu.
            cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu(false);
        }
    }

    @Test
    public void legacyMenusSwitchBringsBackTheAccountMenu() throws Exception {
        // The session is closed at the end of the block.
        try (AppSession session = new AppSession()) {
            RootContainerActivity main = DrawerTest.restoreLegacyMenu(session.m_main);
            View menuSwitch = main.findViewById(R.id.new_account_menu_switch);
            assertTrue(menuSwitch.isShown());
            // Clicking the switch turns the persistent flag off, and a new main screen built
            // without an intent then uses the account drawer.
            menuSwitch.performClick();
            assertFalse(cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu());
            RootContainerActivity again = AppSession.show(RootContainerActivity.class, null);
            assertTrue(String.valueOf(again.navigationDrawer()), again.navigationDrawer() instanceof cylerel.activity.navmenu.accountmenu.AccountNavigationDrawer);
        } finally {
            // Turns the flag off even if an assertion failed.
            cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu(false);
        }
    }

    @Test
    public void fiveTapsOnTheLegacyMenusLogoOpenTheHotKeysAndTheDebugScreen() throws Exception {
        try (AppSession session = new AppSession()) {
            RootContainerActivity main = DrawerTest.restoreLegacyMenu(session.m_main);
            View logo = main.findViewById(R.id.logo_company_container);
            // Five clicks on the logo open the hot keys dialog.
            for (int i = 0; i < 5; i++) {
                logo.performClick();
            }
            AlertDialog hotKeys = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(hotKeys.getWindow().getDecorView()).toString(), texts(hotKeys.getWindow().getDecorView()).contains("Hot keys"));
            ListView keys = hotKeys.getListView();
            // performItemClick needs a view for the row, taken from the adapter; row 0 starts the
            // debug screen.
            keys.performItemClick(keys.getAdapter().getView(0, null, keys), 0, 0);
            assertEquals(cylerel.activity.debug.DebugActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
        } finally {
            cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu(false);
        }
    }

    @Test
    public void paperOrLiveChoiceShowsOnTheLoginScreenAndIsKept() throws Exception {
        // Built with no intent, so no start-up mode applies.
        BaseMainLoginActivity<?> login = (BaseMainLoginActivity<?>) Robolectric.buildActivity(LoginSubscription.loginActivityClass()).setup().get();
        android.widget.Button button = login.findViewById(R.id.loginButton);
        // paper trading, where the options offer it (a new app starts in live trading)
        AppSession.chooseOffered(login, "Log In to Paper Trading");
        assertEquals("Log In to Paper Trading", button.getText().toString());
        // The watermark panel shows paper trading; live trading hides it but keeps its space,
        // because it is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, login.findViewById(R.id.watermark_sub_panel).getVisibility());
        chooseOption(login, "Log In to Live Trading");
        assertEquals("Log In", button.getText().toString());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.watermark_sub_panel).getVisibility());
        // the next login screen keeps the choice
        BaseMainLoginActivity<?> again = (BaseMainLoginActivity<?>) Robolectric.buildActivity(LoginSubscription.loginActivityClass()).setup().get();
        assertEquals("Log In", ((android.widget.Button) again.findViewById(R.id.loginButton)).getText().toString());
        chooseOption(again, "Log In to Paper Trading");
        // The choice is kept on the shared login subscription, not on the screen.
        assertTrue(Client.instance().loginSubscription().sharedLoginSubscription().paperTradingSelection());
    }

    @Test
    public void languageChoiceIsSavedAndAsksForARestart() throws Exception {
        Class<? extends Activity> screen = LoginSubscription.loginActivityClass();
        BaseMainLoginActivity<?> login = (BaseMainLoginActivity<?>) Robolectric.buildActivity(screen).setup().get();
        // The options menu lists the language choice under the LANGUAGE string.
        chooseOption(login, login.getString(R.string.LANGUAGE));
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = languages.getListView();
        // The dialog lists SUPPORTED_LANGUAGES in order, so German's index is also its row.
        int german = LanguageManager.SUPPORTED_LANGUAGES.indexOf(LanguageManager.GERMAN_LANGUAGE);
        list.performItemClick(list.getAdapter().getView(german, null, list), german, german);
        // Choosing a language replaces the list with a restart prompt; the test waits until the
        // latest dialog is a different one.
        waitFor(() -> ShadowDialog.getLatestDialog() != languages);
        // The requested language is saved at once, before any restart.
        assertEquals("de", cylerel.shared.persistent.Config.INSTANCE.requestedLanguage());
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(restart.getWindow().getDecorView()).toString(), texts(restart.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("The app must restart to show")));
        // The prompt is laid out later, and a picture taken at zero width would be empty.
        waitFor(() -> restart.getWindow().getDecorView().getWidth() > 0);
        save(restart, "language-restart");
        // The negative button closes the prompt; the test then checks that it is no longer
        // showing.
        restart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !restart.isShowing());
        assertFalse(restart.isShowing());

        // the next start of the app (a new process, whose first screen is still to come) runs in German
        java.lang.reflect.Field first = cylerel.activity.base.BaseActivity.class.getDeclaredField("s_firstActivityCreated");
        first.setAccessible(true);
        java.util.Locale before = LanguageManager.s_appLocale;
        try {
            first.setBoolean(null, false);
            Robolectric.buildActivity(screen).setup();
            // The requested language becomes the app's locales, LanguageManager's locale and the
            // saved language.
            assertEquals("de", androidx.appcompat.app.AppCompatDelegate.getApplicationLocales().toLanguageTags());
            assertEquals("de", LanguageManager.getCurrentLocale().getLanguage());
            assertEquals("de", cylerel.shared.persistent.Config.INSTANCE.language());
        } finally {
            // Resets the app locales and the static locale, which would otherwise carry German
            // into later tests.
            androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(androidx.core.os.LocaleListCompat.getEmptyLocaleList());
            LanguageManager.s_appLocale = before;
        }
    }

    @Test
    @Config(shadows = FrameworkShowDialog.class)
    public void fullAccessLoginWarnsOfAThirdPartyKeyboard() throws Exception {
        // A keyboard from another package, made enabled and the default, so the full-access login
        // finds a third-party input method.
        InputMethodInfo keyboard = new InputMethodInfo("com.example.keys", "com.example.keys.KeysIme", "Keys", null);
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(keyboard));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        // A settings activity that resolves for the input method settings action, so the warning's
        // button has an activity to start.
        Intent imeSettings = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "com.android.settings.InputMethods";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(imeSettings, settingsApp);

        // The warning is the latest dialog once the full-access login is set up.
        openFullAccessLogin(logInAndOpenDeviceChoice());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(texts(warning.getWindow().getDecorView()).toString(), texts(warning.getWindow().getDecorView()).contains("Third-party keyboard"));
        save(warning, "keyboard-warning");
        // The negative button opens the keyboard settings.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = AppSession.nextStarted()) != null);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, next[0].getAction());
    }

    /** Logs demo3 in read-only and opens the converter, which asks for the full-access login. */
    private static Activity openFullAccessLogin(SelectAuthDialog choice) {
        // Row 2 logs demo3 in read-only, so the converter link below needs the full-access login.
        pick(choice, 2);
        waitFor(() -> Client.instance().isLoginDone());
        Activity main = AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
        // the currency converter needs read-write access
        AppSession.openLink(main, "tws://fxconv");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = AppSession.nextStarted()) != null);
        assertEquals(FullAccessLoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The full-access login is built from the intent the app started, so it receives that
        // intent's extras.
        return Robolectric.buildActivity(FullAccessLoginActivity.class, next[0]).setup().get();
    }

    /**
     * The host's Activity.showDialog(id, args): Robolectric's own calls onCreateDialog(id) without
     * the arguments, where the framework hands them to onCreateDialog(id, args).
     */
    @Implements(Activity.class)
    public static class FrameworkShowDialog extends org.robolectric.shadows.ShadowActivity {
        @Implementation
        @Override
        protected boolean showDialog(int id, android.os.Bundle args) {
            // Calls Activity's own showDialog(id, args) with the Bundle, instead of Robolectric's
            // default.
            return reflector(DirectActivity.class, realActivity).showDialog(id, args);
        }
    }

    /**
     * direct = true runs the real method body without going through the shadow, which would
     * otherwise call the override above again.
     */
    @ForType(value = Activity.class, direct = true)
    interface DirectActivity {
        boolean showDialog(int id, android.os.Bundle args);
    }

    @Test
    @Config(shadows = FrameworkShowDialog.class)
    public void loginOptionsShowTheFreeTrialAndSslDialogs() throws Exception {
        // a login keeps the links that the server gives for use without a session; the app ends without a logout
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        // The disconnect keeps the session token, which the express login option then uses.
        Control.instance().disconnect("app closed", false);
        Client.instance().onLoggedOut();
        AppSession.nextStarted();
        // SSL is turned on, so the SSL option reports an encrypted connection.
        cylerel.shared.persistent.Config.INSTANCE.useSsl(true);
        BaseMainLoginActivity<?> login = (BaseMainLoginActivity<?>) Robolectric.buildActivity(LoginSubscription.loginActivityClass()).setup().get();
        chooseOption(login, "Free trial account");
        AlertDialog trial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(trial.getWindow().getDecorView()).toString(), texts(trial.getWindow().getDecorView()).contains("Register a free trial account to try trading."));
        // Sign up opens the server's sign-up page
        trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = AppSession.nextStarted()) != null);
        Intent signUp = started[0];
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        // The sign-up page is the HTTP server stub's configured address with /signup added, kept
        // from the earlier login.
        assertEquals(stubs.HttpServerStub.configuredUrl() + "/signup", signUp.getDataString());
        trial.dismiss();
        // the kept session token offers the express login
        chooseOption(login, "Express login");
        Dialog express = ShadowDialog.getLatestDialog();
        // The express login's text begins with a fixed prefix, followed by details that the check
        // leaves out.
        assertTrue(texts(express.getWindow().getDecorView()).toString(), texts(express.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Express login is on: ")));
        express.dismiss();
        chooseOption(login, "SSL");
        Dialog ssl = ShadowDialog.getLatestDialog();
        // Choosing SSL must open a new dialog, not leave the trial dialog as the latest one.
        assertNotEquals(trial, ssl);
        assertTrue(texts(ssl.getWindow().getDecorView()).toString(), texts(ssl.getWindow().getDecorView()).contains("The connection to the server is encrypted with SSL."));
    }

    @Test
    public void loginHelpOpensThePasswordResetPageAndTheKeyAppsHelp() throws Exception {
        // a login keeps the server's password reset page, which the login screen then offers
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        // After the logout, the next login screen must show the forgot-password link.
        AppSession.logOut(AppSession.show(RootContainerActivity.class, AppSession.nextStarted()));
        BaseMainLoginActivity<?> login = (BaseMainLoginActivity<?>) Robolectric.buildActivity(LoginSubscription.loginActivityClass()).setup().get();
        View forgot = login.findViewById(R.id.forget_password);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        // The reset page is the HTTP server stub's configured address with /password_reset added.
        assertEquals(stubs.HttpServerStub.configuredUrl() + "/password_reset", AppSession.nextStarted().getDataString());
        chooseOption(login, "Contact Us");
        Intent help = AppSession.nextStarted();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Contact Us opens the key app's help page as an ACTION_VIEW intent.
        assertEquals("ibkey://auto_help.html", help.getDataString());
    }

    /** Opens the login screen's options menu and chooses the option. */
    static void chooseOption(BaseMainLoginActivity<?> login, String option) throws Exception {
        // An option that is not offered fails the test, with the option's name in the message.
        if (!AppSession.chooseOffered(login, option)) {
            throw new AssertionError("no option " + option);
        }
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Checks the attached children in order and returns the first whose texts contain the
        // given string as a whole entry.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * Clears every user's remembered second-factor device, then logs demo3 in and waits for the
     * device-choice dialog; without the clearing, a device remembered by an earlier login would
     * skip the dialog.
     */
    private static SelectAuthDialog logInAndOpenDeviceChoice() {
        cylerel.shared.persistent.Config.INSTANCE.userLastSecondFactorMap(null);
        logIn("demo3", "demo789");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectAuthDialog);
        return (SelectAuthDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the row of the device choice shown after the earlier one, and logs in with the device's code. */
    private static void logInWithNewDeviceChoice(Dialog earlier, int row, int authType, String code) {
        // Until the new dialog appears, the earlier dialog can still be the latest one, so the two
        // are compared by identity.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectAuthDialog && ShadowDialog.getLatestDialog() != earlier);
        pick((SelectAuthDialog) ShadowDialog.getLatestDialog(), row);
        submitCode(openedAuthScreen(authType), code);
        waitFor(() -> Client.instance().isLoginDone());
    }

    /**
     * Clicks a row of the second-factor list, with a row view taken from the adapter and the row
     * number given as both position and id.
     */
    static void pick(SelectAuthDialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.select_2nd_auth_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Waits for the next started activity, checks that it is AuthActivity with the expected
     * authentication type (0 when the extra is missing), and builds it from that intent;
     * getNextStartedActivity consumes the intent.
     */
    private static Activity openedAuthScreen(int authType) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(authType, next.getIntExtra("cylerel.form.login.authenticationType", 0));
        return Robolectric.buildActivity(AuthActivity.class, next).setup().get();
    }

    /**
     * Saves a dialog's window like Screens.save but returns nothing, and keeps the bitmap at least
     * 1x1, so a dialog that is not yet laid out still writes a file.
     */
    private static void save(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
