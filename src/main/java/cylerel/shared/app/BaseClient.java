package cylerel.shared.app;

import com.connection.auth2.AuthTokenType;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.util.ISecurityProvider;

import cylerel.shared.auth.token.StAccessController;
import cylerel.shared.auth.token.UserCredentialsValidationCallback;
import cylerel.shared.interfaces.IClient;

import fyi.FYIManager;

/**
 * Abstract base of the app's client singleton. The one client registers itself on construction;
 * BaseClient.instance() hands it to shared code. Holds the controller of the stored session token.
 */
public abstract class BaseClient implements IClient {
    private static BaseClient s_instance;
    private static long s_seamlessPassedTimestamp;

    private final StAccessController m_stAccessController = new StAccessController();

    protected BaseClient() {
        s_instance = this;
    }

    /**
     * The client created last, or null before the app has created one.
     */
    public static BaseClient instance() {
        return s_instance;
    }

    /**
     * Marks now as the time the seamless authentication passed.
     */
    public static void setSeamlessPassedTimestamp() {
        s_seamlessPassedTimestamp = System.currentTimeMillis();
    }

    /**
     * Saves, validates and loads the short-lived session (ST) token used to log in again.
     */
    public StAccessController stAccessController() {
        return m_stAccessController;
    }

    /**
     * All the session tokens stored on this device for the paid user.
     */
    public abstract LoadedTokenDataList loadAllAvailableTokens();

    /**
     * Drops the stored session tokens of the type, e.g. when the key that encrypted them is gone.
     */
    public abstract void clearAvailableTokens(AuthTokenType tokenType, boolean logIt);

    /**
     * Checks the credentials the callback carries (typed name and password, or tokens to reuse) and
     * answers through the callback: onUserCredentialsValidated or fail.
     */
    public abstract void verifyUserTokensIfNeeded(UserCredentialsValidationCallback callback);

    /**
     * Opens the URL in a browser. Returns true when it was handed over to one.
     */
    public abstract boolean openUrl(String url, boolean forceExternal);

    /**
     * Opens the URL, in the app's own browser where it can.
     */
    public boolean openUrl(String url) {
        return openUrl(url, false);
    }

    /**
     * Keys and signatures of the session, for the IB Key module; null before login.
     */
    public abstract ISecurityProvider securityProvider();

    /**
     * The FYI (notification) manager of the session; null while there is none.
     */
    public abstract FYIManager fyiManager();

    /**
     * Logs in again to the live (not paper) account of the paid user, with the credentials of
     * the current session.
     */
    public abstract void reloginLive();

    /**
     * Forgets the action that was to run once the session switched from read-only to read-write
     * (the user gave up the switch).
     */
    public abstract void resetRWSwitchAction();
}
