/*
 * Drives the app's key-app second factor end to end in a Robolectric JVM with native graphics on a
 * fixed 360x640dp xhdpi screen. Each test gets an AppSession in start() that stop() closes
 * afterwards. Most tests first call enableOnThisDevice, which goes from the login screen's key-app
 * option to the landing screen and the enable-user form. Tests then click views and read their
 * texts through the shared helpers logInDemo4, openFromLanding, fill and enterPin, and check the
 * outcome both on screen and on the server through m_session.m_server.ibKey(). enterPin waits for
 * the PIN AlertDialog, so it must follow the click that raises it.
 */
package cylerel.app;

import static cylerel.app.AppSession.logIn;
import static cylerel.app.AppSession.show;
import static cylerel.app.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import AlvoVik.FileUtils;
import AlvoVik.PhoneAuthUtils;
import AlvoVik.Preferences;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.ib.ibkey.IbKeyReportingBroadcastReceiver;
import com.ib.ibkey.model.IbKeyBaseTransactionModel;

import control.Control;

import cylerel.activity.ibkey.challenge.IbKeyChallengeActivity;
import cylerel.activity.ibkey.challenge.IbKeyHelpActivity;
import cylerel.activity.ibkey.debitcard.IbKeyCardPreAuthActivity;
import cylerel.activity.ibkey.directdebit.IbKeyDdActivity;
import cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import cylerel.activity.ibkey.enableuser.IbKeyUuidRecoveryActivity;
import cylerel.activity.ibkey.enableuser.sessionid.IbKeySIdEnableUserActivity;
import cylerel.activity.ibkey.landing.IbKeyLandingActivity;
import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.activity.login.AuthActivity;
import cylerel.activity.login.BaseMainLoginActivity;
import cylerel.ibkey.model.IBKeyPlatformAccessor;
import cylerel.ibkey.model.TwsIbKeyMainModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * IB Key on this device: a user is enabled on it from the login menu's key app, Register
 * (ibkey-enable-user.png), with the user's password and a PIN of the user's choice, which the
 * stand-in's IB Key server checks and keeps. demo4's login asks for IB Key (auth type 4 with a
 * challenge): the challenge screen opens, the PIN gives the response, which the IB Key server
 * checks (ibkey-challenge.png); a wrong PIN is refused. Without a login, the screen answers a
 * typed challenge (ibkey-response.png), its menu and its name plate open the help
 * (ibkey-help.png), and it changes the PIN.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IbKeyTest {
    /** The PIN the tests' users choose when they are enabled on this device. */
    static final String PIN = "2468";
    /**
     * Session built by AppSession.standIns() before each test; tests reach its server through
     * m_session.m_server to create debit, sign-in and QR sessions and to read their states back.
     */
    private AppSession m_session;

    @Before
    public void start() throws Exception {
        // Creates the session for this test; its server answers every login and key-app request
        // made below.
        m_session = AppSession.standIns();
    }

    @After
    public void stop() throws Exception {
        // Closes the session after each test; JUnit runs @After even when the test fails.
        m_session.close();
    }

    @Test
    public void thePinAnswersTheLoginsChallenge() throws Exception {
        // enableOnThisDevice asserts activation and leaves the enable screen, so the login below
        // starts from a fresh login screen with the key app active.
        enableOnThisDevice("demo4", "demo321", PIN);
        // logInDemo4 has already tapped Log In on the challenge screen, so the PIN prompt is what
        // enterPin answers next.
        Activity challenge = logInDemo4();
        // Saved right after Log In is tapped, before any PIN is typed.
        Screens.save(challenge, "ibkey-challenge");
        enterPin(challenge, PIN);
        // The login completes asynchronously, so the test polls until the client reports it done.
        waitFor(() -> Client.instance().isLoginDone());
        // The first account of the logged-in user must be DU4440004, which ties the completed
        // login to demo4.
        assertEquals("DU4440004", Control.instance().allocatDataHolder().accounts().get(0).accountCode());
        // The challenge screen finishes itself once the response is accepted.
        assertTrue(challenge.isFinishing());
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        Activity challenge = logInDemo4();
        // 1111 is not the PIN 2468 that demo4 was enabled with, so the server refuses the
        // response.
        enterPin(challenge, "1111");
        // The refusal arrives as a toast; the test waits until any toast has been shown before
        // reading its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid security code.", ShadowToast.getTextOfLatestToast());
        // After the refusal the login must still be incomplete.
        assertFalse(Client.instance().isLoginDone());
    }

    @Test
    public void aTypedChallengeGetsItsResponseAndTheMenuHasTheHelp() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        Activity screen = openChallengeScreen();
        // Opened from the landing screen without a login, the button reads Generate Response;
        // logInDemo4 expects Log In on the same view.
        View button = screen.findViewById(R.id.generatePasscodeLoginButton);
        assertEquals("Generate Response", ((TextView) button).getText().toString());
        // Clicking with the challenge field empty must put the error on the input layout.
        button.performClick();
        assertEquals("Enter the challenge.", String.valueOf(((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.challengeInputLayout)).getError()));

        // An eight-digit challenge; the response checked below is also eight digits, shown as two
        // groups of four.
        findEdit(screen).setText("12345678");
        button.performClick();
        enterPin(screen, PIN);
        View holder = screen.findViewById(R.id.response_string_holder);
        // The test waits until the response holder becomes visible before reading the passcode.
        waitFor(() -> holder.getVisibility() == View.VISIBLE);
        String response = ((TextView) screen.findViewById(R.id.passcodeTextView)).getText().toString();
        // The pattern accepts a response such as 1234 5678 and rejects 12345678 or 123 45678.
        assertTrue(response, response.matches("\\d{4} \\d{4}"));
        Screens.save(screen, "ibkey-response");
        // Copy puts the response on the clipboard without its space, so 1234 5678 is expected as
        // 12345678.
        screen.findViewById(R.id.passcodeCopyImageView).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(response.replace(" ", ""), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The help menu item only records an intent under Robolectric, so the test takes that
        // intent and shows the help screen itself.
        shadowOf(screen).clickMenuItem(R.id.ibkey_menu_help);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity help = show(IbKeyHelpActivity.class, next);
        // Waits until the content view exists before reading it.
        waitFor(() -> help.findViewById(R.id.contentTextView) != null);
        TextView content = help.findViewById(R.id.contentTextView);
        CharSequence text = content.getText();
        // The help text must mention the challenge.
        assertTrue(text.toString(), text.toString().contains("challenge"));
        // getSpans over the whole text counts the URLSpan objects; exactly one link must be
        // present.
        assertEquals(1, ((android.text.Spanned) text).getSpans(0, text.length(), URLSpan.class).length);
        Screens.save(help, "ibkey-help");
    }

    /**
     * The challenge screen changes the PIN: the current PIN, then the new one, which the IB Key
     * server takes when the current one is right; demo4's login then takes the new PIN. Its name
     * plate opens the help.
     */
    @Test
    public void theChallengeScreenChangesThePinAndItsNamePlateOpensTheHelp() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        Activity screen = openChallengeScreen();
        // The name plate must start the help screen; only the intent's class is checked, the
        // screen is not shown.
        screen.findViewById(R.id.namePlate).performClick();
        assertEquals(IbKeyHelpActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());

        screen.findViewById(R.id.changePinButton).performClick();
        // First attempt: the wrong current PIN 1111, then the new PIN 1357, which the server
        // refuses.
        enterPin(screen, "1111");
        enterPin(screen, "1357");
        // The PIN prompt is also an AlertDialog, so the text check tells the failure alert apart
        // from it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The PIN could not be changed."));
        // Closes the failure alert before the second attempt.
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.changePinButton).performClick();
        // Second attempt: the right current PIN 2468, then 1357 again.
        enterPin(screen, PIN);
        enterPin(screen, "1357");
        waitFor(() -> "The PIN is changed.".equals(ShadowToast.getTextOfLatestToast()));
        // Leaves the challenge screen so the login below works on its own challenge screen.
        AppSession.leave(screen);
        // The login now passes only with 1357, the PIN just set.
        enterPin(logInDemo4(), "1357");
        waitFor(() -> Client.instance().isLoginDone());
        assertTrue(Client.instance().isLoginDone());
    }

    @Test
    public void theChallengeScreenAddsAnotherUserOnAnActivatedDevice() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        Activity screen = openChallengeScreen();
        // demo4 is enabled here already, so the screen offers another user
        waitFor(() -> "Add another user".contentEquals(((TextView) screen.findViewById(R.id.addEnableUser)).getText()));
        assertEquals("Add another user", ((TextView) screen.findViewById(R.id.addEnableUser)).getText().toString());
        // With a user already enabled, the enable button must start the enable-user screen for the
        // additional user.
        screen.findViewById(R.id.enableUserButton).performClick();
        assertEquals(cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theLoginMenuOpensTheIbKeyEntryPoint() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        // Builds the login activity of the current subscription and picks the key app from its
        // options, the same path openFromLanding takes.
        BaseMainLoginActivity<?> login = (BaseMainLoginActivity<?>) Robolectric.buildActivity(LoginSubscription.loginActivityClass()).setup().get();
        StartupSessionTest.chooseOption(login, lang.CL.DEFAULT_KEY_APP);
        Activity landing = show(IbKeyLandingActivity.class, AppSession.nextStarted());
        List<String> texts = AppSession.texts(landing.getWindow().getDecorView());
        // Both the authenticate label, built from DEFAULT_KEY_APP, and Banking must be among the
        // landing screen's texts.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Authenticate with " + lang.CL.DEFAULT_KEY_APP, "Banking")));
        // With demo4 enabled, the register container must be hidden.
        assertEquals(View.GONE, landing.findViewById(R.id.registerContainer).getVisibility());
        Screens.save(landing, "ibkey-landing");
        // Each click's started intent is taken by nextStarted, so the next assertion sees only the
        // following click's intent.
        landing.findViewById(R.id.debitCardButton).performClick();
        assertEquals(IbKeyDdActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
        landing.findViewById(R.id.authenticateButton).performClick();
        assertEquals(IbKeyChallengeActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theDirectDebitLinkListsTheAccountsAndASwitchEnrolsOne() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        // A deep link with no type or request id, which must open the direct-debit list.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://ibkey/dd?entryPoint=deepLink"));
        // Only building the login activity with the link is needed; the intent it starts is read
        // below.
        Robolectric.buildActivity(LoginSubscription.loginActivityClass(), link).setup();
        Intent next = AppSession.nextStarted();
        assertEquals(IbKeyDdActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = show(IbKeyDdActivity.class, next);
        // Waits for U4440005 to appear, then checks U4440004, so both of demo4's accounts are
        // listed.
        waitFor(() -> AppSession.texts(screen.getWindow().getDecorView()).contains("U4440005"));
        assertTrue(AppSession.texts(screen.getWindow().getDecorView()).contains("U4440004"));
        List<SwitchCompat> switches = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), SwitchCompat.class, switches);
        // One switch per account; the second belongs to U4440005, the account enrolled below, and
        // starts off.
        assertEquals(2, switches.size());
        assertFalse(switches.get(1).isChecked());
        switches.get(1).performClick();
        // The click must enrol U4440005 on the server while U4440004 stays unenrolled.
        waitFor(() -> m_session.m_server.ibKey().enrolled("demo4", "U4440005"));
        assertFalse(m_session.m_server.ibKey().enrolled("demo4", "U4440004"));
        Screens.save(screen, "ibkey-direct-debit");
    }

    @Test
    public void anIncomingDirectDebitIsApprovedWithThePin() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        // Creates a pending debit request for demo4's U4440004 on the server; its id goes into the
        // link and is later used to read the request's state.
        String requestId = m_session.m_server.ibKey().incomingDebit("demo4", "U4440004");
        // the link that the IB Key server's push carries
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://ibkey/dd?entryPoint=deepLink&type=debit&account=U4440004&request_id=" + requestId));
        Robolectric.buildActivity(LoginSubscription.loginActivityClass(), link).setup();
        Activity screen = show(IbKeyDdActivity.class, AppSession.nextStarted());
        // The prompt text carries the type, account and request id, all taken from the link.
        assertTrue(AppSession.texts(screen.getWindow().getDecorView()).toString(), AppSession.texts(screen.getWindow().getDecorView()).contains(
                "Direct debit (debit) from account U4440004, request " + requestId + ": approve it with your PIN?"));
        Screens.save(screen, "ibkey-direct-debit-authorize");
        // approveWithThePin clicks Approve, answers the PIN prompt and waits for the screen to
        // finish.
        approveWithThePin(screen);
        assertEquals("approved", m_session.m_server.ibKey().debitState(requestId));
        // The authorisation screen hands RESULT_OK back to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * In the Impact build, with the A/B feature of the transfers' direct debits on, demo4's Direct
     * debit page of Orders & Trades (tws://ods) gets the IB Key capability once its page has loaded;
     * the page's link of demo4's incoming debit opens its authorisation, whose approval with the PIN
     * goes back to the page.
     */
    @Test
    public void theImpactDirectDebitPageHandsItsDebitToIbKeyAndGetsTheApproval() throws Exception {
        // Keeps the previous flavour for the finally block; System.setProperty rejects a null
        // value, hence the separate clearProperty branch when it was unset.
        String flavour = System.getProperty("cylerel.flavour");
        System.setProperty("cylerel.flavour", "impact");
        try {
            enableOnThisDevice("demo4", "demo321", PIN);
            // Logs in with the right PIN so a main screen exists to open links from.
            enterPin(logInDemo4(), PIN);
            waitFor(() -> Client.instance().isLoginDone());
            Activity main = show(cylerel.activity.main.RootContainerActivity.class, AppSession.nextStarted());
            // Switches the A/B feature on in the server's world after the login.
            m_session.m_server.world().abFeatures().add("TRANSFERS_REVIEW_DIRECT_DEBITS");
            OrderTicketTest.openTicketForTheFeatures(utils.FeaturesHelper.instance()::allowTransfersReviewDirectDebits);
            AppSession.openLink(main, "tws://ods");
            Activity orders = show(cylerel.impact.transactionhistory.ImpactTransactionHistoryActivity.class, AppSession.nextStarted());
            ArrayList<View> tab = new ArrayList<>();
            // Finds the views whose text contains Direct debit; the click below goes to the first
            // match's parent.
            orders.getWindow().getDecorView().findViewsWithText(tab, "Direct debit", View.FIND_VIEWS_WITH_TEXT);
            ((View) tab.get(0).getParent()).performClick();
            // Picks the web view whose URL holds action=DIRECT_DEBITS.
            android.webkit.WebView page = WebAppsTest.webView(orders.getWindow().getDecorView(), "action=DIRECT_DEBITS");
            // Robolectric's WebView loads no page, so the test calls onPageFinished itself to run
            // the app's after-load step.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("AM_capabilities"));
            // The injected script merges AM_capabilities, holding ibkey_dd_auth, into $app.option
            // through object spread, so the page's other options stay as they were.
            assertEquals("$app.option = { ...$app.option, ...{\"AM_capabilities\":[\"ibkey_dd_auth\"]} }", shadowOf(page).getLastEvaluatedJavascript());

            String requestId = m_session.m_server.ibKey().incomingDebit("demo4", "U4440004");
            String link = "tws://ibkey/dd?type=debit&account=U4440004&request_id=" + requestId;
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WebAppsTest.request(link)));
            Intent request = AppSession.nextStarted();
            Activity authorise = show(IbKeyDdActivity.class, request);
            approveWithThePin(authorise);
            // Hands the authorisation screen's result to the orders screen for the request intent;
            // the page refresh checked next must follow.
            AppSession.returnResult(orders, request, authorise);
            waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("refresh"));
            // The refresh message passed to $app.receive carries the request id and the type
            // ibkey/dd back to the page.
            assertEquals("$app.receive({\"action\":\"refresh\",\"data\":{\"request_id\":\"" + requestId + "\",\"type\":\"ibkey/dd\"}})",
                    shadowOf(page).getLastEvaluatedJavascript());
            assertEquals("approved", m_session.m_server.ibKey().debitState(requestId));
            // Leaves the orders screen before finally restores the flavour.
            AppSession.leave(orders);
        } finally {
            if (flavour == null) {
                System.clearProperty("cylerel.flavour");
            } else {
                System.setProperty("cylerel.flavour", flavour);
            }
        }
    }

    /** Taps Approve on the authorisation of a direct debit and gives the PIN: the screen closes. */
    private static void approveWithThePin(Activity screen) {
        ArrayList<View> approve = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(approve, "Approve", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches labels and other text views, so only Button instances are
        // kept before the first one is clicked.
        approve.removeIf(view -> !(view instanceof android.widget.Button));
        approve.get(0).performClick();
        enterPin(screen, PIN);
        // Callers read the debit's state and result code only after the screen has finished.
        waitFor(screen::isFinishing);
    }

    @Test
    public void thePushOfAnIncomingDirectDebitShowsItsNoticeWhichOpensTheAuthorisation() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        String requestId = m_session.m_server.ibKey().incomingDebit("demo4", "U4440004");
        // Same kind of link as the deep-link test, but with entryPoint=pushMsg; the login screen
        // must show a notice sheet for it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://ibkey/dd?entryPoint=pushMsg&type=debit&account=U4440004&request_id=" + requestId));
        androidx.fragment.app.FragmentActivity login = (androidx.fragment.app.FragmentActivity) Robolectric.buildActivity(LoginSubscription.loginActivityClass(), link).setup().get();
        // The notice is a fragment found by its tag on the login activity, so the test waits until
        // that tag is present.
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(cylerel.ibkey.DirectDebitNotificationBottomSheetDialogFragment.TAG) != null);
        View sheet = login.getSupportFragmentManager().findFragmentByTag(cylerel.ibkey.DirectDebitNotificationBottomSheetDialogFragment.TAG).getView();
        // The notice's action must open the authorisation of the same request.
        sheet.findViewById(R.id.ddNotificationAction).performClick();
        Activity screen = show(IbKeyDdActivity.class, AppSession.nextStarted());
        assertTrue(AppSession.texts(screen.getWindow().getDecorView()).contains(
                "Direct debit (debit) from account U4440004, request " + requestId + ": approve it with your PIN?"));
    }

    @Test
    public void aDirectDebitPushWithoutIbKeyOnTheDeviceAsksToActivateIt() throws Exception {
        // No user is enabled in this test, so the link must lead to a prompt to activate the key
        // app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://ibkey/dd?entryPoint=pushMsg&type=debit&account=U4440004&request_id=1"));
        Activity login = (Activity) Robolectric.buildActivity(LoginSubscription.loginActivityClass(), link).setup().get();
        // The message is matched only by its ending, with a substring check.
        waitFor(() -> AppSession.texts(login.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("on this device to review direct debit requests.")));
        ArrayList<View> activate = new ArrayList<>();
        login.getWindow().getDecorView().findViewsWithText(activate, "Activate", View.FIND_VIEWS_WITH_TEXT);
        // As in approveWithThePin, only Button views are kept so the click goes to the button and
        // not to a label.
        activate.removeIf(view -> !(view instanceof android.widget.Button));
        activate.get(0).performClick();
        // Activate must start the key app's landing screen.
        assertEquals(IbKeyLandingActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSeamlessSignInIsApprovedWithThePin() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        // The server creates a sign-in request for demo4 and returns its authUrl, which is later
        // used to read the request's state.
        String authUrl = m_session.m_server.ibKey().seamlessSignIn("demo4");
        // The payload is the JSON object holding authUrl, in UTF-8, encoded as URL-safe Base64
        // with no line wraps and no padding, so it goes into the S parameter without characters
        // that need escaping.
        String payload = android.util.Base64.encodeToString(new JSONObject().put("authUrl", authUrl).toString().getBytes("UTF-8"),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        // what the IB Key push opens
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://ibkey/sa?S=" + payload), RuntimeEnvironment.getApplication(), IbKeyChallengeActivity.class);
        // The intent names IbKeyChallengeActivity directly, so the screen opens without the login
        // screen.
        Activity screen = show(IbKeyChallengeActivity.class, push);
        TextView login = screen.findViewById(R.id.generatePasscodeLoginButton);
        // With the S payload, the button must read Log In and not Generate Response.
        assertEquals("Log In", login.getText().toString());
        login.performClick();
        enterPin(screen, PIN);
        waitFor(screen::isFinishing);
        // After the PIN the server must record the sign-in as approved.
        assertEquals("approved", m_session.m_server.ibKey().seamlessState(authUrl));
    }

    @Test
    public void aNewPushTokenIsReportedToTheIbKeyServer() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        // A one-element array lets the anonymous receiver set a flag that the lambda below reads,
        // since captured locals must be effectively final.
        boolean[] reported = new boolean[1];
        // Registers the receiver before the token is handed over, so the report's broadcast is
        // caught.
        IbKeyReportingBroadcastReceiver.registerReceiver(RuntimeEnvironment.getApplication(), new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported[0] = true;
            }
        });
        // Hands a new token to the model; the test waits for the broadcast, then checks that the
        // server received the token.
        TwsIbKeyMainModel.onNewPushToken(RuntimeEnvironment.getApplication(), "push-token-7");
        waitFor(() -> reported[0]);
        assertEquals("push-token-7", m_session.m_server.ibKey().pushToken("demo4"));
        // The token sent must also be stored under LastSentGcmRegistrationId.
        assertEquals("push-token-7", new IBKeyPlatformAccessor(RuntimeEnvironment.getApplication()).fetchPrefStringValue("LastSentGcmRegistrationId"));
    }

    @Test
    public void aDeviceWithAnotherIdLogsInWithoutIbKey() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        IBKeyPlatformAccessor device = new IBKeyPlatformAccessor(RuntimeEnvironment.getApplication());
        // IB Key was activated on another device, whose data came over with a backup
        PhoneAuthUtils.phoneAuthSaveHUUID(false, "device-a", new Preferences(device), device);
        // The system's ANDROID_ID becomes device-b, which differs from the saved device-a.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        // A plain login; with the id mismatch it must start AuthActivity instead of the challenge
        // screen.
        logIn("demo4", "demo321");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(AuthActivity.class.getName(), app.peekNextStartedActivity().getComponent().getClassName());
        // The app's persistent config must record that the device id changed.
        assertTrue(cylerel.shared.persistent.Config.INSTANCE.isUuidChanged());
    }

    /** On a device with another id, IB Key makes no challenge: the menu's two-factor entry opens the security settings, which activate IB Key. */
    @Test
    public void twoFactorEntryWithoutAChallengeOpensTheSecuritySettings() throws Exception {
        // Runs the steps of the previous test first, reaching AuthActivity with the device id
        // changed.
        aDeviceWithAnotherIdLogsInWithoutIbKey();
        // demo4 gives that login up; demo1 logs in without a second factor
        show(AuthActivity.class, AppSession.nextStarted()).findViewById(R.id.button_cancel).performClick();
        // Waits for the connection to drop after the cancel, so demo1's login starts from a new
        // connection.
        waitFor(() -> !Control.instance().isConnected());
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        cylerel.activity.main.RootContainerActivity main = show(cylerel.activity.main.RootContainerActivity.class, AppSession.nextStarted());
        // The menu entry is found by its localised title string.
        AppSession.tapMenuEntry(main, main.getString(R.string.IBKEY_LANDING_TWO_FACTOR_TITLE));
        Intent next = AppSession.nextStarted();
        // The intent must ask SettingsActivity for its SECURITY sub-screen.
        assertEquals("SECURITY", next.getStringExtra(cylerel.activity.config.SettingsActivity.SUB_SCREEN));
        Activity security = show(cylerel.activity.config.SettingsActivity.class, next);
        List<String> texts = AppSession.texts(security.getWindow().getDecorView());
        // The last two texts must be the section title and its Activate entry, and general entries
        // such as Language must be absent from the security sub-screen.
        assertEquals(List.of("Two-Factor Authentication", "Activate " + lang.CL.DEFAULT_KEY_APP), texts.subList(texts.size() - 2, texts.size()));
        assertFalse(texts.contains(security.getString(R.string.LANGUAGE)));
        // The Activate entry must start the enable-user screen.
        DrawerTest.settingsEntry(security, "Activate " + lang.CL.DEFAULT_KEY_APP).performClick();
        assertEquals(IbKeyEnableUserActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
    }

    /**
     * Once the device's id changed, the login menu's key app says why and enables demo4 again
     * (ibkey-uuid-recovery.png): the new id is kept, and demo4's login asks IB Key again.
     */
    @Test
    public void aDeviceWithAnotherIdRecoversIbKey() throws Exception {
        // The device id is set before enabling, so device-a is the id saved together with the key.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        enableOnThisDevice("demo4", "demo321", PIN);
        // Switching to device-b makes the next login treat the id as changed.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        logIn("demo4", "demo321");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        // Cancel on AuthActivity drops the connection, which the next line waits for before going
        // back to the login screen.
        show(AuthActivity.class, app.getNextStartedActivity()).findViewById(R.id.button_cancel).performClick();
        waitFor(() -> !Control.instance().isConnected());
        // With the id changed, Register on the landing screen must open the recovery screen;
        // openEnableUserScreen uses the same button for the enable-user screen.
        Activity recovery = openFromLanding(R.id.registerButton, IbKeyUuidRecoveryActivity.class);
        Screens.save(recovery, "ibkey-uuid-recovery");
        assertTrue(AppSession.texts(recovery.getWindow().getDecorView()).toString().contains("This device has changed since"));
        // Filled like the enable form: name, password, PIN, then Enable.
        fill(recovery, "demo4", "demo321", PIN);
        waitFor(recovery::isFinishing);
        // A finished recovery must clear the changed-id flag.
        assertFalse(cylerel.shared.persistent.Config.INSTANCE.isUuidChanged());
        // logInDemo4 asserts that the challenge screen opens, so this call is the check that the
        // key is asked again.
        logInDemo4();
    }

    /**
     * A tws://qr-codes link with the session id that demo4's web portal made enables demo4 here
     * with the PIN alone; the used session id is then refused.
     */
    @Test
    public void aQrCodeLinkEnablesTheUserOfItsSession() throws Exception {
        // demo1 logs in so there is a main screen to open the link from; the QR session belongs to
        // demo4.
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        Activity main = show(cylerel.activity.main.RootContainerActivity.class, AppSession.nextStarted());
        // The server creates a session id for enabling demo4, which the link carries as sid.
        String link = "tws://qr-codes?sid=" + m_session.m_server.ibKey().enableSession("demo4");
        // Opens the same link twice: the first pass must enable, the second must be refused
        // because the session has been used.
        for (boolean first : new boolean[] {true, false}) {
            AppSession.openLink(main, link);
            Activity enable = show(IbKeySIdEnableUserActivity.class, AppSession.nextStarted());
            ((EditText) enable.findViewById(R.id.ibkey_pin)).setText(PIN);
            enable.findViewById(R.id.enableUserButton).performClick();
            if (first) {
                waitFor(enable::isFinishing);
                assertTrue(IbKeyBaseTransactionModel.isIbKeyActivated());
            } else {
                // Waits for a showing dialog that holds the refusal text.
                waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The session of this QR code is not valid."));
                List<String> error = AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
                assertTrue(error.toString(), error.contains("The session of this QR code is not valid."));
            }
        }
    }

    @Test
    public void phoneAuthKeepsTheKeysForThisDeviceAndChecksTheWebChallenge() throws Exception {
        IBKeyPlatformAccessor device = new IBKeyPlatformAccessor(RuntimeEnvironment.getApplication());
        Preferences prefs = new Preferences(device);
        FileUtils files = new FileUtils(RuntimeEnvironment.getApplication().getFilesDir());
        // cloud holds serialNo, ocraKey and counter; reading the keys back must give counter 42,
        // one more than the 41 saved.
        JSONObject cloud = new JSONObject().put("serialNo", "S-77").put("ocraKey", "0a1b2c").put("counter", 41);
        // Saves uuid-1 as the device id; the change check later compares uuid-2 against it.
        PhoneAuthUtils.phoneAuthSaveHUUID(false, "uuid-1", prefs, device);
        // Saving a complete object must return true.
        assertTrue(PhoneAuthUtils.phoneAuthSaveKeys(false, "dev-serial", "dev-key", cloud, files, prefs, device));
        JSONObject read = PhoneAuthUtils.phoneAuthReadKeys(false, "dev-serial", "dev-key", files, prefs, device);
        assertEquals("S-77", read.getString("serialNo"));
        assertEquals(42, read.getInt("counter"));
        // A different serial must read null, so the keys are bound to the serial they were saved
        // with.
        assertNull(PhoneAuthUtils.phoneAuthReadKeys(false, "other-serial", "dev-key", files, prefs, device));
        // Saving an empty JSON object must return false.
        assertFalse(PhoneAuthUtils.phoneAuthSaveKeys(false, "dev-serial", "dev-key", new JSONObject(), files, prefs, device));
        // another device id: the stored keys must be checked again before they are read
        assertFalse(PhoneAuthUtils.phoneAuthHasUUIDChanged(false, "uuid-1", prefs, device));
        // uuid-2 differs from the saved uuid-1 and must report a change; after that, the same read
        // that worked before returns null.
        assertTrue(PhoneAuthUtils.phoneAuthHasUUIDChanged(false, "uuid-2", prefs, device));
        assertNull(PhoneAuthUtils.phoneAuthReadKeys(false, "dev-serial", "dev-key", files, prefs, device));

        // The verifier is the SHA-1 digest of these six bytes.
        byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0xab, (byte) 0xcd});
        // BigInteger with signum 1 keeps the digest non-negative, and %040x prints its 20 bytes as
        // 40 hex digits, leading zeros included.
        String verifier = String.format("%040x", new java.math.BigInteger(1, digest));
        // The challenge and code must match the verifier; changing the challenge's last digit to
        // 1234-5679 must fail.
        assertTrue(PhoneAuthUtils.phoneAuthVerifyTWSChallenge(false, "1234-5678", "abcd", verifier, device));
        assertFalse(PhoneAuthUtils.phoneAuthVerifyTWSChallenge(false, "1234-5679", "abcd", verifier, device));
        // A callback in the app's IBTWS scheme, written in capitals, must pass, while an https
        // link must fail.
        assertTrue(PhoneAuthUtils.phoneAuthVerifyTWSCallback(false, "IBTWS://auth?x=1", device));
        assertFalse(PhoneAuthUtils.phoneAuthVerifyTWSCallback(false, "https://example.com", device));
    }

    /**
     * Enabling a user on this device (a wrong password is refused) puts the IB Key entries into
     * the account menu: the two-factor item opens the challenge screen, Banking the user's debit
     * card (of the IB Key server's answer to the device's report) and the direct debits.
     */
    @Test
    public void theAccountMenuOffersTheTwoFactorChallengeAndTheBankingOnceAUserIsEnabled() throws Exception {
        // The enable-user screen is saved before anything is typed.
        Activity enable = openEnableUserScreen();
        Screens.save(enable, "ibkey-enable-user");
        // A wrong password must be refused with a dialog saying the user is not known.
        fill(enable, "demo4", "wrong", PIN);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The user is not known."));
        // After the refusal nothing is activated and the navigation menu must not hold the key
        // entries.
        assertFalse(IbKeyBaseTransactionModel.isIbKeyActivated());
        assertFalse(cylerel.shared.persistent.Config.INSTANCE.isIbKeyInNavMenu());
        // Dismisses the refusal dialog so the form can be filled again.
        ShadowDialog.getLatestDialog().dismiss();
        fill(enable, "demo4", "demo321", PIN);
        waitFor(enable::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(enable).getResultCode());
        assertTrue(cylerel.shared.persistent.Config.INSTANCE.isIbKeyInNavMenu());
        // A new push token makes the device report to the server; the test waits until the card
        // model holds at least one debit card from the answer.
        TwsIbKeyMainModel.onNewPushToken(RuntimeEnvironment.getApplication(), "push-token-4");
        waitFor(() -> !cylerel.ibkey.model.debitcard.IbKeyCardModel.getDebitCards(new IBKeyPlatformAccessor(RuntimeEnvironment.getApplication())).isEmpty());

        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        cylerel.activity.main.RootContainerActivity again = show(cylerel.activity.main.RootContainerActivity.class, AppSession.nextStarted());
        // Opens the navigation drawer through the toolbar's navigation view and waits until it is
        // open at START.
        again.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> again.navigationDrawer().drawerLayout().isDrawerOpen(android.view.Gravity.START));
        // menuRow finds the drawer row by its text.
        AppSession.menuRow(again, "Direct debit and debit card").performClick();
        // demo4's debit card, which the IB Key server answered the device's report with, and the direct debits
        Activity banking = show(IbKeyCardPreAuthActivity.class, AppSession.nextStarted());
        assertTrue(AppSession.texts(banking.getWindow().getDecorView()).toString(), AppSession.texts(banking.getWindow().getDecorView()).contains("MASTERCARD 5100"));
        ArrayList<View> directDebit = new ArrayList<>();
        banking.getWindow().getDecorView().findViewsWithText(directDebit, "Direct debit", View.FIND_VIEWS_WITH_TEXT);
        // The first Direct debit match on the banking screen must start the direct-debit screen.
        directDebit.get(0).performClick();
        assertEquals(IbKeyDdActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
        // The same main screen's drawer is used again for the secure-login row.
        AppSession.menuRow(again, "Secure login with " + lang.CL.DEFAULT_KEY_APP).performClick();
        Intent next = AppSession.nextStarted();
        assertEquals(IbKeyChallengeActivity.class.getName(), next.getComponent().getClassName());
        Activity challenge = show(IbKeyChallengeActivity.class, next);
        // Opened from the menu after a plain login, the challenge screen must offer Generate
        // Response.
        assertEquals("Generate Response", ((TextView) challenge.findViewById(R.id.generatePasscodeLoginButton)).getText().toString());
    }

    /**
     * demo8 may log in read-only instead of giving the second factor: after it picks IB Key of its
     * devices, the IB Key screen offers read-only, which logs it in read-only.
     */
    @Test
    public void theIbKeyScreenOffersReadOnlyWhereTheLoginAllowsIt() throws Exception {
        // demo8's login shows SelectAuthDialog; picking entry 0 is expected to start the challenge
        // screen.
        enableOnThisDevice("demo8", "demo888", PIN);
        logIn("demo8", "demo888");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof cylerel.shared.activity.login.SelectAuthDialog);
        StartupSessionTest.pick((cylerel.shared.activity.login.SelectAuthDialog) ShadowDialog.getLatestDialog(), 0);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Activity challenge = show(IbKeyChallengeActivity.class, app.getNextStartedActivity());
        View readOnly = challenge.findViewById(R.id.readOnlyButton);
        // The read-only button must be visible for this login.
        assertEquals(View.VISIBLE, readOnly.getVisibility());
        readOnly.performClick();
        waitFor(() -> Client.instance().isLoginDone());
        // Both the client and the server must record demo8 as a read-only user.
        assertTrue(Client.instance().isReadOnlyPaidUser());
        assertTrue(m_session.m_server.readOnlyUsers().contains("demo8"));
    }

    /**
     * With IB Key on this device, demo4's Orders & Trades shows Direct debit, the stand-in's account
     * management page of DIRECT_DEBITS after its sign-on. A direct-debit link opened while demo4 is
     * logged in opens Orders & Trades on that page anew and tells IB Key pages to reload: the
     * screen below, back in front, signs its page on again.
     */
    @Test
    public void theDirectDebitsPageOfOrdersAndTradesReloadsWhenIbKeyInvalidatesIt() throws Exception {
        enableOnThisDevice("demo4", "demo321", PIN);
        enterPin(logInDemo4(), PIN);
        waitFor(() -> Client.instance().isLoginDone());
        Activity main = show(cylerel.activity.main.RootContainerActivity.class, AppSession.nextStarted());
        AppSession.openLink(main, "tws://trn");
        org.robolectric.android.controller.ActivityController<OrdersTradesActivity> below =
                Robolectric.buildActivity(OrdersTradesActivity.class, AppSession.nextStarted()).setup().visible();
        View root = below.get().getWindow().getDecorView();
        ArrayList<View> tab = new ArrayList<>();
        root.findViewsWithText(tab, "Direct debit", View.FIND_VIEWS_WITH_TEXT);
        ((View) tab.get(0).getParent()).performClick();
        // The loaded URL is fetched to check that the page signs on as demo4.
        String first = shadowOf(WebAppsTest.webView(root, "action=DIRECT_DEBITS")).getLastLoadedUrl();
        assertTrue(first, WebAppsTest.fetch(first).contains("Signed in as demo4"));

        // Paused as though another screen had come in front.
        below.pause();
        // While demo4 is logged in, this deep link must start Orders & Trades on the DIRECT_DEBITS
        // tab, not IbKeyDdActivity as when logged out.
        Robolectric.buildActivity(LoginSubscription.loginActivityClass(), new Intent(Intent.ACTION_VIEW, Uri.parse("ibtws://ibkey/dd?entryPoint=deepLink"))).setup();
        Intent leaf = AppSession.nextStarted();
        assertEquals(OrdersTradesActivity.class.getName(), leaf.getComponent().getClassName());
        assertEquals("DIRECT_DEBITS", leaf.getStringExtra("cylerel.activity.orderstrades.destination.tab"));
        // Resuming the screen below must make it load its page again under a new URL.
        below.resume();
        waitFor(() -> !first.equals(WebAppsTest.loadedUrl(root)));
        String again = WebAppsTest.loadedUrl(root);
        // The new URL must still target DIRECT_DEBITS but differ from the first one.
        assertTrue(again, again.contains("action=DIRECT_DEBITS") && !again.equals(first));
        // Ends the activity by walking the controller through pause, stop and destroy.
        below.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth first and adds each view of the given type in tree order; a match
     * is not searched further, so views of the same type nested inside it are skipped.
     */
    private static <V extends View> void collect(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** Enables the user on this device as a user does: the login menu's key app, Register, the user's name, password and PIN, Enable. */
    static void enableOnThisDevice(String user, String password, String pin) throws Exception {
        // Goes from the login screen through the landing screen to the enable form.
        Activity enable = openEnableUserScreen();
        fill(enable, user, password, pin);
        waitFor(enable::isFinishing);
        // Fails unless activation took, so every test that calls this starts with the key app
        // active.
        assertTrue(IbKeyBaseTransactionModel.isIbKeyActivated());
        // Leaves the enable screen before returning.
        AppSession.leave(enable);
    }

    /** The enable-user screen that the login menu's key app offers (Register) while IB Key is not on this device. */
    private static Activity openEnableUserScreen() throws Exception {
        // Register opens this screen while no user is enabled; after a device-id change the same
        // button opens the recovery screen instead.
        return openFromLanding(R.id.registerButton, IbKeyEnableUserActivity.class);
    }

    /** The challenge screen as the login menu's key app opens it (Authenticate). */
    private static Activity openChallengeScreen() throws Exception {
        return openFromLanding(R.id.authenticateButton, IbKeyChallengeActivity.class);
    }

    /** The screen that the button of the login menu's key app (the IB Key landing) opens. */
    private static Activity openFromLanding(int button, Class<? extends Activity> screen) throws Exception {
        // Builds a new login activity on each call, so a test can open the landing screen more
        // than once.
        BaseMainLoginActivity<?> login = (BaseMainLoginActivity<?>) Robolectric.buildActivity(LoginSubscription.loginActivityClass()).setup().get();
        StartupSessionTest.chooseOption(login, lang.CL.DEFAULT_KEY_APP);
        Activity landing = show(IbKeyLandingActivity.class, AppSession.nextStarted());
        // The click only records the next intent; the landing screen is left before the screen
        // that intent names is shown.
        landing.findViewById(button).performClick();
        AppSession.leave(landing);
        return show(screen, AppSession.nextStarted());
    }

    /** Types the user's name, password and PIN on the enable-user screen and taps Enable. */
    static void fill(Activity enable, String user, String password, String pin) {
        ((EditText) enable.findViewById(R.id.edit_username)).setText(user);
        ((EditText) enable.findViewById(R.id.edit_password)).setText(password);
        ((EditText) enable.findViewById(R.id.ibkey_pin)).setText(pin);
        enable.findViewById(R.id.enableUserButton).performClick();
    }

    /**
     * The challenge field is the EditText inside the TextInputLayout whose error the
     * typed-challenge test checks.
     */
    private static EditText findEdit(Activity screen) {
        return ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.challengeInputLayout)).getEditText();
    }

    /** Logs in demo4, whose login the server answers with an IB Key challenge. */
    private static Activity logInDemo4() {
        logIn("demo4", "demo321");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The login's answer arrives asynchronously; the test waits until an activity start is
        // recorded, then takes it.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        // Fails unless the login leads to the challenge screen.
        assertEquals(IbKeyChallengeActivity.class.getName(), next.getComponent().getClassName());
        Activity challenge = show(IbKeyChallengeActivity.class, next);
        TextView login = challenge.findViewById(R.id.generatePasscodeLoginButton);
        assertEquals("Log In", login.getText().toString());
        // Tapping Log In raises the PIN prompt that callers answer with enterPin.
        login.performClick();
        return challenge;
    }

    /** Types the PIN into the PIN prompt and confirms it; the prompt closes (the dialog hands its button on through the looper). */
    static void enterPin(Activity screen, String pin) {
        // Requires a showing AlertDialog that holds the PIN field, so error alerts are not taken
        // for the prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ibkey_pin) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ibkey_pin)).setText(pin);
        // Confirms with the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returning only once the prompt has closed means that a second enterPin in a row waits
        // for a new prompt, as the PIN change needs.
        waitFor(() -> !dialog.isShowing());
    }
}
