package cylerel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.connection.auth2.BaseAuthProcessor;
import com.connection.auth2.BasePlatinumProcessor;
import com.connection.auth2.BaseAuthTokenSelectProcessor;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.UserType;
import com.ib.auth.AuthToken;

import control.AllowedFeatures;
import control.Control;

import cylerel.activity.ibkey.challenge.IbKeyChallengeActivity;
import cylerel.activity.login.AuthActivity;
import cylerel.activity.login.LoginActLogic;
import cylerel.activity.login.LoginActivity;
import cylerel.ibkey.model.TwsIbKeyMainModel;
import cylerel.impact.login.HsbcLoginActivity;
import cylerel.impact.login.ImpactLoginActivity;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.activity.login.BaseLoginActLogic;
import cylerel.shared.activity.login.SelectAuthDialog;
import cylerel.shared.activity.login.SelectAuthFragment;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.app.IAsyncNotificationManager;
import cylerel.shared.app.ILoginSubscription;
import cylerel.shared.app.SharedLoginSubscription;
import cylerel.shared.auth.ADsaManager;
import cylerel.shared.auth.token.OauthDeepLinkParams;
import cylerel.shared.auth.token.OauthDhRestAPI;
import cylerel.shared.bulletin.BulletinsMessageHandler;
import cylerel.shared.interfaces.SharedBaseActivityLogic;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.MiscUrlStorage;

import java.util.function.Consumer;

import login.UserCredentials;

import utils.S;
import utils.SharedUtils;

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
    /** The second-factor device chosen during this login, or null. */
    private AuthToken m_selectedToken;
    /** Whether the server's offer of devices in this login let the user log in read-only instead. */
    private boolean m_readOnlyAllowed;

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
        m_selectedToken = null;
        m_readOnlyAllowed = false;
        Client.instance().login(credentials, UserType.PAID);
    }

    @Override
    public void doDemoLogin(UserCredentials credentials) {
        Client.instance().login(credentials, UserType.DEMO);
    }

    /**
     * Opens the OAuth provider's authorization page: the callback gets its URL. The sign-in
     * service's address comes with the misc URLs (ibroker_auth_endpoint), asked for first.
     */
    public void startIbrokerDhLogin(Consumer<String> onAuthorizationUrl) {
        m_onAuthorizationUrl = onAuthorizationUrl;
        Client.updateMiscUrls(() -> dhRest().requestAuthorization(new OauthDeepLinkParams(Config.INSTANCE.hsbcRegionCode())),
                MiscUrlStorage.IBROKER_AUTH_END_POINT);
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
        if (authProcessor instanceof BaseAuthTokenSelectProcessor) {
            selectDevice((BaseAuthTokenSelectProcessor) authProcessor);
            return;
        }
        if (authProcessor instanceof BasePlatinumProcessor) {
            TwsIbKeyMainModel.checkDeviceUuid(TwsApp.instance());
        }
        if (authProcessor instanceof BasePlatinumProcessor && SharedUtils.Companion.canGenerateTwoFactorChallenge()
                && !ADsaManager.isDsaSubType((BasePlatinumProcessor) authProcessor)) {
            // IB Key on this device answers the challenge with the user's PIN (a challenge for
            // the IB Key app goes to the second-factor screen, which asks the app to sign it).
            TwsApp.instance().startActivity(new Intent(TwsApp.instance(), IbKeyChallengeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("cylerel.auth.challenge", authProcessor.challenge())
                    .putExtra("cylerel.form.login.ro", m_readOnlyAllowed)
                    .putExtra("cylerel.auth.multiplesecondfactor", m_selectedToken != null));
            return;
        }
        TwsApp.instance().startActivity(new Intent(TwsApp.instance(), AuthActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("cylerel.form.login.fromLogin", true)
                .putExtra("cylerel.form.login.authenticationType", authProcessor.authType())
                .putExtra("cylerel.auth.second_factor.change_device", m_selectedToken != null));
    }

    /**
     * The server offers several devices: the one the user chose last is taken again, unless the
     * user asked to change it (a second offer in the same login); otherwise the user picks one,
     * or read-only access, in SelectAuthDialog.
     */
    private void selectDevice(BaseAuthTokenSelectProcessor processor) {
        m_readOnlyAllowed = processor.readOnlyAllowed();
        String userName = paidUserName();
        AuthToken last = LoginActLogic.lastSecondFactor(userName);
        if (m_selectedToken != null) {
            LoginActLogic.forgetSecondFactor(userName);
        } else if (last != null && processor.tokens().contains(last)) {
            onDeviceSelected(last);
            return;
        }
        final Activity top = SharedBaseActivityLogic.topMostActivity();
        new SelectAuthDialog(new SelectAuthDialog.ISelectAuthDialogCallback() {
            @Override public Context context() {
                return top;
            }

            @Override public void authTokenSelected(AuthToken authToken) {
                onDeviceSelected(authToken);
            }

            @Override public void onReadOnlyLogin() {
                onB2fRoClick();
            }

            @Override public void onCancel() {
                Control.instance().disconnect("second factor cancelled", false);
                Client.instance().onLoggedOut();
            }
        }, SelectAuthFragment.createBundle(processor.tokens())).show();
    }

    private void onDeviceSelected(AuthToken token) {
        m_selectedToken = token;
        LoginActLogic.rememberSecondFactor(paidUserName(), token);
        onAuthCodeSubmit(token.encode());
    }

    private static String paidUserName() {
        return Client.instance().loginParameters() != null ? Client.instance().loginParameters().userCredentials().loginName() : null;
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
     * Read-only access instead of the second factor (B2F RO): the server is asked for it, and
     * answers with a read-only login or an error.
     */
    public void onB2fRoClick() {
        if (Control.instance().sendAuthCode(new BaseAuthTokenSelectProcessor(0, null), "") == null) {
            Client.instance().onLoggedOut();
            showUserMessage("The connection to the server was lost.");
        }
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
                    // the key's token carries the region signed in to (HSBCFeatureManager reads it)
                    doPaidLogin(BaseLoginActLogic.createUserCredentials(encryptedUserName, encryptedK,
                            XYZSessionTokenType.ZENITH_KEY, m_sharedLoginSubscription.paperTradingSelection(), Config.INSTANCE.hsbcRegionCode()));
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
