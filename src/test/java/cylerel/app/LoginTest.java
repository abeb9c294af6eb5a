package cylerel.app;

import static cylerel.app.AppSession.logIn;
import static cylerel.app.AppSession.waitFor;
import static cylerel.app.AppSession.submitCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import control.Control;

import cylerel.activity.ibkey.challenge.IbKeyChallengeActivity;
import cylerel.activity.ibkey.enableuser.IbKeySecondAuthHelpActivity;
import cylerel.activity.login.AuthActivity;
import cylerel.activity.main.RootContainerActivity;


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
import org.robolectric.shadows.ShadowToast;

import stubs.TradingServerStub;

/**
 * Logs in from the login screen against the stand-in trading server: the right password logs the
 * client in and opens the main screen (saved to target/screens/after-login.png), a wrong one shows
 * the server's error text; a user with a second factor gets the security-code screen (saved to
 * target/screens/second-factor.png), whose code the server checks; an IB Key challenge for the
 * IB Key app goes to the app on this device (sdsa-second-factor.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {
    private AppSession m_session;
    private TradingServerStub m_server;

    @Before
    public void startServer() throws Exception {
        m_session = AppSession.standIns();
        m_server = m_session.m_server;
    }

    @After
    public void stopServer() throws Exception {
        m_session.close();
    }

    @Test
    public void rightPasswordLogsIn() throws Exception {
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        assertTrue(Client.instance().isLoginDone());
        assertEquals("DU1234567", Control.instance().allocatDataHolder().accounts().get(0).accountCode());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RootContainerActivity.class.getName(), next.getComponent().getClassName());
        Screens.save(Robolectric.buildActivity(RootContainerActivity.class, next).setup().get(), "after-login");
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        logIn("demo1", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(Client.instance().isLoginDone());
    }

    @Test
    public void secondFactorCodeIsCheckedByTheServer() throws Exception {
        Activity auth = logInAndOpenAuthScreen();
        Screens.save(auth, "second-factor");
        submitCode(auth, "246810");
        waitFor(() -> Client.instance().isLoginDone());
        assertEquals("DU7654321", Control.instance().allocatDataHolder().accounts().get(0).accountCode());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void wrongSecondFactorCodeShowsTheServersError() {
        Activity auth = logInAndOpenAuthScreen();
        submitCode(auth, "111111");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid security code.", ShadowToast.getTextOfLatestToast());
        assertFalse(Client.instance().isLoginDone());
    }

    @Test
    public void aMissingPasswordIsAskedForAndNothingIsSent() {
        Class<? extends Activity> screen = LoginSubscription.loginActivityClass();
        Activity login = Robolectric.buildActivity(screen).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.edit_username)).setText("demo1");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        assertFalse(Control.instance().isConnected());
        assertFalse(m_server.sessions().containsKey("demo1"));
    }

    @Test
    public void helpExplainsTheSecondFactor() {
        Activity auth = logInAndOpenAuthScreen();
        auth.findViewById(R.id.button_auth_help).performClick();
        android.app.Dialog help = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(AppSession.texts(help.getWindow().getDecorView()).toString(),
                AppSession.texts(help.getWindow().getDecorView()).contains(auth.getString(R.string.SECOND_FACTOR_HELP)));
    }

    /** The help of demo9's IB Key (DSA) second factor is the IB Key help. */
    @Test
    public void helpOfTheIbKeySecondFactorIsTheIbKeyHelp() {
        logIn("demo9", "demo999");
        Activity auth = AppSession.show(AuthActivity.class, started(AuthActivity.class));
        auth.findViewById(R.id.button_auth_help).performClick();
        Activity help = AppSession.show(IbKeySecondAuthHelpActivity.class, started(IbKeySecondAuthHelpActivity.class));
        waitFor(() -> help.findViewById(R.id.contentTextView) != null);
        String text = ((TextView) help.findViewById(R.id.contentTextView)).getText().toString();
        assertTrue(text, text.contains("challenge"));
    }

    @Test
    public void cancelOnTheSecondFactorEndsTheLogin() {
        Activity auth = logInAndOpenAuthScreen();
        auth.findViewById(R.id.button_cancel).performClick();
        assertTrue(auth.isFinishing());
        waitFor(() -> !Control.instance().isConnected());
        assertFalse(Control.instance().isConnected());
        assertFalse(Client.instance().isLoginDone());
        // nothing of the given-up login is left: the next login starts afresh
        logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        assertTrue(m_server.sessions().containsKey("demo1"));
    }

    /**
     * demo9's IB Key challenge is one the IB Key app signs (sDSA). Without IB Key on this device
     * the second-factor screen says so and asks for the response to the challenge it shows; with
     * demo9 enabled here, it asks the IB Key app (sdsa-second-factor.png), whose PIN gives the
     * response that comes back to the screen and logs demo9 in.
     */
    @Test
    public void theIbKeyAppOnThisDeviceSignsTheChallengeOfTheLogin() throws Exception {
        logIn("demo9", "demo999");
        Activity manual = AppSession.show(AuthActivity.class, started(AuthActivity.class));
        assertEquals(View.VISIBLE, manual.findViewById(R.id.no_dsa_message).getVisibility());
        assertEquals(View.VISIBLE, manual.findViewById(R.id.edit_auth_code).getVisibility());
        assertTrue(((TextView) manual.findViewById(R.id.text_challenge)).getText().toString().matches("\\d{8}"));
        manual.findViewById(R.id.button_cancel).performClick();
        waitFor(() -> !Control.instance().isConnected());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        IbKeyTest.enableOnThisDevice("demo9", "demo999", IbKeyTest.PIN);
        logIn("demo9", "demo999");
        Activity auth = AppSession.show(AuthActivity.class, started(AuthActivity.class));
        Screens.save(auth, "sdsa-second-factor");
        assertEquals(View.VISIBLE, auth.findViewById(R.id.sdsa).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.edit_auth_code).getVisibility());
        Activity ibKey = AppSession.show(IbKeyChallengeActivity.class, started(IbKeyChallengeActivity.class));
        ibKey.findViewById(R.id.generatePasscodeLoginButton).performClick();
        IbKeyTest.enterPin(ibKey, IbKeyTest.PIN);
        Intent reply = started(AuthActivity.class);
        AppSession.newIntent(auth, reply);
        waitFor(() -> Client.instance().isLoginDone());
        assertEquals("DU9990099", Control.instance().allocatDataHolder().accounts().get(0).accountCode());
        assertTrue(auth.isFinishing());
    }

    /** Waits for the app to start the screen; its intent. */
    private static Intent started(Class<? extends Activity> screen) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Logs in demo2, whose login the server answers with a request for a temporary code. */
    private static Activity logInAndOpenAuthScreen() {
        logIn("demo2", "demo456");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("cylerel.form.login.authenticationType", 0));
        return Robolectric.buildActivity(AuthActivity.class, next).setup().get();
    }
}
