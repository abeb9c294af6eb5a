package cylerel.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.connection.auth2.BaseAuthProcessor;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.UserType;

import control.AllowedFeatures;
import control.Control;

import cylerel.activity.login.AuthActivity;
import cylerel.activity.login.LoginActivity;
import cylerel.impact.login.HsbcLoginActivity;
import cylerel.impact.login.ImpactLoginActivity;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.activity.login.BaseLoginActLogic;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.app.IAsyncNotificationManager;
import cylerel.shared.app.ILoginSubscription;
import cylerel.shared.app.SharedLoginSubscription;
import cylerel.shared.auth.token.OauthDeepLinkParams;
import cylerel.shared.auth.token.OauthDhRestAPI;
import cylerel.shared.bulletin.BulletinsMessageHandler;
import cylerel.shared.interfaces.SharedBaseActivityLogic;
import cylerel.shared.persistent.Config;

import java.util.function.Consumer;

import login.UserCredentials;

import utils.S;

/**
 * Drives the login: starts the paid, demo and OAuth (DH) logins through the client, keeps the
 * state the login screens share, and shows the messages the login brings.
 */
public class LoginSubscription extends StatefullSubscription implements ILoginSubscription {
    private final SharedLoginSubscription m_sharedLoginSubscription = new SharedLoginSubscription();
    private final BulletinsMessageHandler m_bulletinsMessageHandler = new BulletinsMessageHandler();
    private final IAsyncNotificationManager m_asyncNotificationManager = () -> m_bulletinsMessageHandler;
    private OauthDhRestAPI m_dhRest;
    private String m_dhAuthorizationId;
    private Consumer<String> m_onAuthorizationUrl;
    private String m_delayedMessage;
    private BaseAuthProcessor m_authProcessor;

    public LoginSubscription() {
        super(new SubscriptionKey("LoginSubscription"));
    }

    /**
     * The login screen of the build's flavour; the manifest's launcher.
     */
    public static Class loginActivityClass() {
        if (AllowedFeatures.useHsbcUi()) {
            return HsbcLoginActivity.class;
        }
        return AllowedFeatures.impactBuild() ? ImpactLoginActivity.class : LoginActivity.class;
    }

    @Override
    public SharedLoginSubscription sharedLoginSubscription() {
        return m_sharedLoginSubscription;
    }

    @Override
    public void doPaidLogin(UserCredentials credentials) {
        Client.instance().login(credentials, UserType.PAID);
    }

    @Override
    public void doDemoLogin(UserCredentials credentials) {
        Client.instance().login(credentials, UserType.DEMO);
    }

    /**
     * Opens the OAuth provider's authorization page: the callback gets its URL.
     */
    public void startIbrokerDhLogin(Consumer<String> onAuthorizationUrl) {
        m_onAuthorizationUrl = onAuthorizationUrl;
        dhRest().requestAuthorization(new OauthDeepLinkParams(Config.INSTANCE.hsbcRegionCode()));
    }

    /**
     * Goes on with the auth code that the provider's redirect brought back.
     */
    @Override
    public void doIbrokerDhLogin(OauthDeepLinkParams deepLinkParams) {
        dhRest().requestDhUserInfo(deepLinkParams, m_dhAuthorizationId);
    }

    /**
     * The server asks for a second factor: the second-factor screen opens for its auth type.
     */
    public void onSecondFactor(BaseAuthProcessor authProcessor) {
        m_authProcessor = authProcessor;
        TwsApp.instance().startActivity(new Intent(TwsApp.instance(), AuthActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("cylerel.form.login.fromLogin", true)
                .putExtra("cylerel.form.login.authenticationType", authProcessor.authType()));
    }

    /** The second factor the server asked for, while the login waits for it; null otherwise. */
    public BaseAuthProcessor authProcessor() {
        return m_authProcessor;
    }

    /** Sends the code typed on the second-factor screen to the server. */
    public void onAuthCodeSubmit(String authCode) {
        BaseAuthProcessor authProcessor = m_authProcessor;
        if (authProcessor == null) {
            S.warning("LoginSubscription.onAuthCodeSubmit: no second factor is asked for");
            return;
        }
        if (Control.instance().sendAuthCode(authProcessor, authCode) == null) {
            Client.instance().onLoggedOut();
            showUserMessage("The connection to the server was lost.");
        }
    }

    /**
     * Read-only access instead of the second factor: the stand-in server offers no read-only
     * login, so the user is told.
     */
    public void onB2fRoClick() {
        showUserMessage("Read-only access is not available for this login.");
    }

    /**
     * The login the second factor belonged to ended (logged in, or failed): the second-factor
     * screen, if it is on top, hears of it.
     */
    public void onAuthenticationEnd(boolean ok) {
        if (m_authProcessor == null) {
            return;
        }
        m_authProcessor = null;
        Activity top = SharedBaseActivityLogic.topMostActivity();
        if (top instanceof AuthActivity && !top.isFinishing()) {
            if (ok) {
                ((AuthActivity) top).onAuthenticationOk();
            } else {
                ((AuthActivity) top).authenticationError(true);
            }
        }
    }

    /**
     * Whether an OAuth (DH) login has been authorized and waits for the provider's answer.
     */
    public boolean dhAuthorizationStarted() {
        return m_dhRest != null && m_dhAuthorizationId != null;
    }

    public void destroyDhRestIfNeeded() {
        m_dhRest = null;
    }

    private OauthDhRestAPI dhRest() {
        if (m_dhRest == null) {
            m_dhRest = new OauthDhRestAPI(false, new OauthDhRestAPI.DhRestApiCallback() {
                @Override public void onAuthorizationStarted(String authorizationUrl, String authorizationId) {
                    m_dhAuthorizationId = authorizationId;
                    BaseTwsPlatform.invokeInUIThread(() -> m_onAuthorizationUrl.accept(authorizationUrl));
                }

                @Override public void success(String encryptedK, String encryptedUserName) {
                    doPaidLogin(BaseLoginActLogic.createUserCredentials(encryptedUserName, encryptedK,
                            XYZSessionTokenType.ZENITH_KEY, Config.INSTANCE.isPaperTrading()));
                }

                @Override public void fail(String reason) {
                    showUserMessage(reason);
                }

                @Override public void progress(OauthDhRestAPI.RequestType type) {
                    S.log("DH login: " + type, true);
                }
            });
        }
        return m_dhRest;
    }

    /**
     * Auto-login may run while no session is logged in.
     */
    public boolean allowLogin() {
        return !Client.instance().isLoginDone();
    }

    @Override
    public void showUserMessage(String textMessage) {
        if (TwsApp.instance() == null) {
            m_delayedMessage = textMessage;
            return;
        }
        BaseTwsPlatform.invokeInUIThread(() -> Toast.makeText(TwsApp.instance(), textMessage, Toast.LENGTH_LONG).show());
    }

    public void showDelayedMessageIfExists() {
        if (m_delayedMessage != null) {
            String message = m_delayedMessage;
            m_delayedMessage = null;
            showUserMessage(message);
        }
    }

    @Override
    public IAsyncNotificationManager asyncNotificationManager() {
        return m_asyncNotificationManager;
    }

    @Override
    protected void onSubscribe() {
    }

    @Override
    protected void onUnsubscribe() {
    }
}
