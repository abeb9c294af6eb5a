package cylerel.app;

import android.widget.Toast;

import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.UserType;

import control.AllowedFeatures;

import cylerel.activity.login.LoginActivity;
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

    public LoginSubscription() {
        super(new SubscriptionKey("LoginSubscription"));
    }

    /**
     * The login screen of the build's flavour; the manifest's launcher.
     */
    public static Class loginActivityClass() {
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

    public void destroyDhRestIfNeeded() {
        m_dhRest = null;
    }

    private OauthDhRestAPI dhRest() {
        if (m_dhRest == null) {
            m_dhRest = new OauthDhRestAPI(false, new OauthDhRestAPI.DhRestApiCallback() {
                @Override public void onAuthorizationStarted(String authorizationUrl, String authorizationId) {
                    m_dhAuthorizationId = authorizationId;
                    m_onAuthorizationUrl.accept(authorizationUrl);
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
