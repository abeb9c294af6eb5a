package cylerel.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import amc.connection.LoginParameters;

import com.connection.auth2.AuthTokenType;
import com.connection.auth2.BaseAuthProcessor;
import com.connection.auth2.BaseAuthTokenSelectProcessor;
import com.connection.auth2.LoadedTokenData;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.connect.CommunicationFailure;
import com.connection.connect.ConnectionParams;
import com.connection.connect.UserType;
import com.connection.util.BaseError;
import com.connection.util.ISecurityProvider;

import control.Control;

import cylerel.activity.main.RootContainerActivity;
import cylerel.impact.customereffortscore.CesConfigurationManager;
import cylerel.shared.app.AWorker;
import cylerel.shared.app.BaseClient;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.app.ReadOnlyAccessController;
import cylerel.shared.auth.token.KeyStoreAccessor;
import cylerel.shared.auth.token.TstAccessController;
import cylerel.shared.auth.token.UserCredentialsValidationCallback;
import cylerel.shared.intro.NewIntroManager;
import cylerel.shared.msg.Suppressible;
import cylerel.shared.persistent.Config;

import fyi.FYIManager;
import fyi.intro.FYIIntroManager;

import java.io.IOException;
import java.util.Collections;

import login.ILoginContext;
import login.ILoginProcessor;
import login.UserCredentials;

import utils.S;

/**
 * The app's client: the one session with the trading server (who logged in, as which user type,
 * where to), and the login subscription that drives the login screens.
 */
public class Client extends BaseClient {
    /** The FYI list loads this many notices first, and this many more on each request. */
    private static final int FYI_FIRST = 50;
    private static final int FYI_MORE = 20;

    private static Client s_instance;

    private final LoginSubscription m_loginSubscription = new LoginSubscription();
    private final TstAccessController m_tstAccessController = new TstAccessController();
    private final ReadOnlyAccessController m_readOnlyAccessController = new ReadOnlyAccessController();
    private final NewIntroManager m_newIntroManager = new NewIntroManager();
    private ISecurityProvider m_securityProvider;
    private FYIManager m_fyiManager;
    private LoginParameters m_loginParameters;
    private LoadedTokenDataList m_availableTokens = new LoadedTokenDataList();
    private boolean m_loginStarted;
    private boolean m_loginDone;
    private boolean m_readOnly;
    private String m_serverName;
    private String m_ssoBaseUrl;
    private String m_farmName;
    private Bitmap m_whiteLabeledLogoImage;

    public static Client instance() {
        if (s_instance == null) {
            s_instance = new Client();
        }
        return s_instance;
    }

    @Override
    public LoginSubscription loginSubscription() {
        return m_loginSubscription;
    }

    @Override
    public void login(UserCredentials cred, UserType utype) {
        m_loginParameters = new LoginParameters(cred, utype);
        doLogin();
    }

    /**
     * Connects to the trading server of the current login parameters and sends the login.
     */
    @Override
    public void doLogin() {
        m_loginStarted = true;
        m_loginDone = false;
        final ConnectionParams params = lookupConnectionParams();
        final UserCredentials cred = m_loginParameters.userCredentials();
        S.log("login to " + params + " as " + m_loginParameters.userType(), true);
        Thread connect = new Thread(() -> {
            try {
                Control.instance().workerInstance(AWorker.instance());
                Control.instance().connect(params);
                BaseTwsPlatform.invokeInUIThread(() -> {
                    if (Control.instance().login(cred, m_loginProcessor) == null) {
                        m_loginProcessor.fail(new BaseError("The connection to the server was lost."));
                    }
                });
            } catch (IOException e) {
                S.err("cannot connect to " + params, e);
                BaseTwsPlatform.invokeInUIThread(() -> {
                    onLoggedOut();
                    m_loginSubscription.showUserMessage("Cannot connect to the server: " + e.getMessage());
                });
            }
        }, "Client connect");
        connect.setDaemon(true);
        connect.start();
    }

    /** Hears the outcome of the login this client sent. */
    private final ILoginProcessor m_loginProcessor = new ILoginProcessor() {
        @Override
        public void onAuthMessage() {
        }

        @Override
        public void onLogin(ILoginContext loginContext) {
            m_readOnly = Integer.valueOf(1).equals(loginContext.readOnlyAccessBackendState());
            serverName(loginContext.serverName());
            // the partner's app name, which a white-labeled build's texts show
            Control.whiteLabeledAppName(loginContext.whiteLabeledName());
            ssoBaseUrl(loginContext.ssoBaseUrl());
            saveServerLinks(loginContext.nseLinks());
            m_loginSubscription.onAuthenticationEnd(true);
            onLoggedIn();
            // The session token is kept for reconnecting without the password.
            stAccessController().tryToSaveStKey();
        }

        @Override
        public void onSecondFactor(BaseAuthProcessor authProcessor) {
            m_loginSubscription.onSecondFactor(authProcessor);
        }

        @Override
        public void onCompetition(String message) {
            failed(message);
        }

        @Override
        public void redirect(String redirectPeer) {
            Client.this.redirect(redirectPeer);
        }

        @Override
        public void fail(BaseError error) {
            // the login screen on top hears of it; in a start-up mode the Impact one shows the
            // error under its field
            final android.app.Activity top = cylerel.shared.interfaces.SharedBaseActivityLogic.topMostActivity();
            final cylerel.shared.app.AppStartupParamsMgr.StartupMode mode = cylerel.shared.app.AppStartupParamsMgr.currentMode();
            if (top instanceof cylerel.activity.login.BaseMainLoginActivity) {
                ((cylerel.activity.login.BaseMainLoginActivity<?>) top).onLoginError(error);
            }
            if (top instanceof cylerel.impact.login.ImpactLoginActivity && mode != null && mode.customizeLoginScreen()) {
                Control.instance().disconnect("login failed", false);
                onLoggedOut();
                ((cylerel.impact.login.ImpactLoginActivity) top).showLoginErrorInAppStartupMode(null, error, mode);
                return;
            }
            failed(error.text());
        }

        private void failed(String text) {
            Control.instance().disconnect("login failed", false);
            onLoggedOut();
            loginSubscription().showUserMessage(text);
        }
    };

    @Override
    public void onLoggedIn() {
        m_loginDone = true;
        m_loginStarted = false;
        if (isPaidUser()) {
            Config.INSTANCE.username(paidUsername());
            // no push service here: the FYI subscription gets notices without a push device
            fyiManager().onPaidLogin(null);
            Config.INSTANCE.paidWasLogged(true);
            Config.INSTANCE.isPaperTrading(m_loginParameters.userCredentials().isSimulatedTradingSelected());
        }
        // The user's access rights of this session (the white-labeled builds ask the web API).
        cylerel.shared.uar.UARDataManager.INSTANCE.cleanUp();
        cylerel.shared.uar.UARDataManager.INSTANCE.init(TwsApp.instance());
        // the HSBC region of this session is read afresh from its login token
        cylerel.shared.app.HSBCFeatureManager.INSTANCE.reset();
        // The trade pages' counters of this session, for the screens that show them already.
        portfolio.TradeLaunchpadDataManager.instance().resubscribe();
        // The customer effort surveys of this session come from the web API; none was shown yet
        // and the navigation survey counts the session's screens from now.
        CesConfigurationManager.INSTANCE.cleanup();
        CesConfigurationManager.INSTANCE.requestConfigurations(TwsApp.instance());
        // The scanner metadata of this session is asked for afresh.
        selvetro.SelvetroManager.getInstance().cleanup();
        // The lens user state of this session follows the account's net liquidation.
        cylerel.activity.melneno.restapiwebapp.lens.LensStatesManager.getInstance().cleanup();
        cylerel.activity.melneno.restapiwebapp.lens.LensStatesManager.getInstance().init();
        // The FAQ pages' base URL comes from the URL delivery service (MiscUrlStorage keeps it).
        updateMiscUrls(null, cylerel.shared.persistent.MiscUrlStorage.FAQ_BASE_URL);
        // The main screen replaces the login screens.
        TwsApp.instance().startActivity(new Intent(TwsApp.instance(), RootContainerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Asks the URL delivery service for the misc URLs of the aliases and keeps them
     * (MiscUrlStorage); then, answered or not, runs the next step (may be null) on the UI thread.
     */
    public static void updateMiscUrls(Runnable next, String... aliases) {
        cylerel.shared.app.MiscUrlsAPI.updateMiscUrls(new connect.MiscUrls.IMiscUrlsCallback() {
            @Override
            public void onMiscUrls(java.util.Map<String, String> urls) {
                cylerel.shared.persistent.MiscUrlStorage.storeUrls(urls);
            }

            @Override
            public void onDone() {
                goOn();
            }

            @Override
            public void onRestFailed() {
                goOn();
            }

            private void goOn() {
                if (next != null) {
                    BaseTwsPlatform.invokeInUIThread(next);
                }
            }
        }, aliases);
    }

    @Override
    public void onLoggedOut() {
        m_loginDone = false;
        m_loginStarted = false;
        m_readOnly = false;
        // a read-write action waiting in the ended session is not the next session's
        resetRWSwitchAction();
        if (m_fyiManager != null) {
            m_fyiManager.destroy();
        }
        m_loginSubscription.onAuthenticationEnd(false);
    }

    /**
     * A dropped connection of a paid session logs in again with the kept session token, while it
     * is valid.
     */
    @Override
    public void onDisconnected(CommunicationFailure failure) {
        S.log("disconnected: " + failure, true);
        boolean wasLoggedIn = m_loginDone && isPaidUser();
        onLoggedOut();
        LoadedTokenData st = wasLoggedIn ? stAccessController().loadInitialTokenData(LoadedTokenDataList.ReadTokensMode.ALLOW_CACHED) : null;
        if (st != null) {
            S.log("reconnecting with the session token", true);
            login(new UserCredentials(st.user(), "", new LoadedTokenDataList(st),
                    m_loginParameters.userCredentials().isSimulatedTradingSelected()), UserType.PAID);
        }
    }

    @Override
    public void onRedirectFailed() {
        onLoggedOut();
    }

    /**
     * The server's host and port are settings: system properties cylerel.server.host and
     * cylerel.server.port (the start and the tests point them at the stand-in server).
     */
    @Override
    public ConnectionParams lookupConnectionParams(UserType utype) {
        String host = System.getProperty("cylerel.server.host");
        int port = Integer.parseInt(System.getProperty("cylerel.server.port", "4000"));
        return new ConnectionParams(m_farmName != null ? m_farmName : host, port, Boolean.getBoolean("cylerel.server.ssl"));
    }

    @Override
    public ConnectionParams lookupConnectionParams() {
        return lookupConnectionParams(m_loginParameters != null ? m_loginParameters.userType() : UserType.PAID);
    }

    @Override
    public void redirect(String url) {
        m_farmName = url;
        doLogin();
    }

    @Override
    public void resetFarmName() {
        m_farmName = null;
    }

    @Override
    public boolean customFarmUsed(String farmName) {
        return farmName != null && farmName.equals(m_farmName);
    }

    @Override
    public void serverName(String iserver) {
        m_serverName = iserver;
    }

    @Override
    public void logConnectionDetails() {
        S.log("server=" + m_serverName + " params=" + lookupConnectionParams(), true);
    }

    @Override
    public LoginParameters loginParameters() {
        return m_loginParameters;
    }

    private UserType userType() {
        return m_loginParameters != null ? m_loginParameters.userType() : null;
    }

    @Override
    public boolean isLoginDone() {
        return m_loginDone;
    }

    public boolean isLoginStarted() {
        return m_loginStarted;
    }

    @Override
    public boolean isPaidUser() {
        return userType() == UserType.PAID;
    }

    @Override
    public boolean isDemoUser() {
        return userType() == UserType.DEMO;
    }

    @Override
    public boolean isFreeUser() {
        return userType() == UserType.FREE;
    }

    @Override
    public boolean isReadOnlyPaidUser() {
        return isPaidUser() && m_readOnly;
    }

    @Override
    public String paidUsername() {
        return isPaidUser() ? m_loginParameters.userCredentials().loginName() : null;
    }

    @Override
    public boolean isMobileTradingAssistantAllowed() {
        return isPaidUser();
    }

    @Override
    public boolean allowAccountDailyPnl() {
        return isPaidUser();
    }

    @Override
    public boolean allowContractPnl() {
        return isPaidUser();
    }

    @Override
    public boolean permanentTokenAuth() {
        return false;
    }

    /** During the login, the server's offer of devices says; after it, the session's features. */
    @Override
    public boolean allowB2FRO() {
        if (m_loginSubscription.authProcessor() instanceof BaseAuthTokenSelectProcessor) {
            return ((BaseAuthTokenSelectProcessor) m_loginSubscription.authProcessor()).readOnlyAllowed();
        }
        return !isReadOnlyAccessRestricted();
    }

    @Override
    public boolean isReadOnlyAccessRestricted() {
        return Control.instance().allowedFeatures() != null && !Control.instance().allowedFeatures().readOnlyAccess();
    }

    @Override
    public void requestReadOnlyAccessKey(Runnable task) {
        m_readOnly = true;
        task.run();
    }

    @Override
    public void switchToRWMode(UserCredentials credentials) {
        m_readOnlyAccessController.switchToRwMode(credentials);
    }

    @Override
    public ReadOnlyAccessController readOnlyAccessController() {
        return m_readOnlyAccessController;
    }

    @Override
    public void reloginLive() {
        if (m_loginParameters != null) {
            doLogin();
        }
    }

    public void reloginLive(UserCredentials credentials) {
        login(credentials, UserType.PAID);
    }

    @Override
    public void resetRWSwitchAction() {
        m_readOnly = isReadOnlyPaidUser();
        cylerel.shared.activity.base.RoRwSwitchLogic.dropPendingAction();
    }

    @Override
    public boolean isRequiredPaperNoLongerInPreviewModeAcceptance() {
        return false;
    }

    @Override
    public boolean isRequiredCompleteApplicationDialogShow() {
        return Control.instance().isCompleteApplicationDialogShown();
    }

    @Override
    public void onResetSuppressedMessages() {
        Suppressible.reset();
    }

    @Override
    public void beginCountdown(String text, String t0, long time) {
        m_loginSubscription.showUserMessage(text);
    }

    @Override
    public String ssoBaseUrl() {
        return m_ssoBaseUrl;
    }

    public void ssoBaseUrl(String url) {
        m_ssoBaseUrl = url;
    }

    @Override
    public TstAccessController tstAccessController() {
        return m_tstAccessController;
    }

    @Override
    public NewIntroManager newIntroManager() {
        return m_newIntroManager;
    }

    @Override
    public LoadedTokenDataList loadAllAvailableTokens() {
        LoadedTokenDataList tokens = new LoadedTokenDataList(m_availableTokens);
        LoadedTokenData st = stAccessController().loadInitialTokenData(LoadedTokenDataList.ReadTokensMode.ALLOW_CACHED);
        if (st != null) {
            tokens.add(st);
        }
        return tokens;
    }

    @Override
    public boolean localSwitchToTokens(LoadedTokenDataList data) {
        m_availableTokens = data;
        return !data.isEmpty();
    }

    /**
     * Drops the kept tokens of the type (the key that encrypted them is gone).
     */
    public void clearAvailableTokens(AuthTokenType tokenType, boolean logIt) {
        m_availableTokens.removeIf(token -> token.tokenType().id() == tokenType.code());
        if (logIt) {
            S.log("cleared tokens of type " + tokenType, true);
        }
    }

    @Override
    public void verifyUserTokensIfNeeded(UserCredentialsValidationCallback callback) {
        callback.onUserCredentialsValidated(new UserCredentials(callback.login(), callback.pwd(),
                new LoadedTokenDataList(m_availableTokens), callback.simTradingSelected()));
    }

    @Override
    public boolean openUrl(String url, boolean forceExternal) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            TwsApp.instance().startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            S.err("no activity to open " + url, e);
            return false;
        }
    }

    @Override
    public ISecurityProvider securityProvider() {
        if (m_securityProvider == null) {
            m_securityProvider = new KeyStoreAccessor();
        }
        return m_securityProvider;
    }

    @Override
    public FYIManager fyiManager() {
        if (m_fyiManager == null) {
            m_fyiManager = new FYIManager(FYI_FIRST, FYI_MORE);
            m_fyiManager.fyiIntroManager(new FYIIntroManager(Collections.emptyList()));
        }
        return m_fyiManager;
    }

    public Bitmap whiteLabeledLogoImage() {
        return m_whiteLabeledLogoImage;
    }

    public boolean isHomePageAllowed() {
        return isPaidUser();
    }

    /**
     * Keeps the links the server gives for use without a session (a JSON object of link id to
     * URL: "signup", "faq", "password_reset", ...), read later through Config.serverLinksUrl.
     */
    private static void saveServerLinks(String links) {
        if (links == null) {
            return;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(links);
            for (java.util.Iterator<String> ids = json.keys(); ids.hasNext(); ) {
                String id = ids.next();
                Config.INSTANCE.serverLinksUrl(id, json.getString(id));
            }
            // the login screen's forgotten-password page
            if (json.has("password_reset")) {
                cylerel.shared.persistent.SharedPersistentStorage.instance().passwordResetUrl(json.getString("password_reset"));
            }
        } catch (org.json.JSONException e) {
            S.err("Client: unreadable server links " + links, e);
        }
    }
}
