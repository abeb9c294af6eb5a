package cylerel.shared.app;

import com.connection.auth2.LoadedTokenDataList;

import cylerel.shared.auth.token.StAccessController;
import cylerel.shared.auth.token.UserCredentialsValidationCallback;
import cylerel.shared.interfaces.IClient;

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
     * Checks the credentials the callback carries (typed name and password, or tokens to reuse) and
     * answers through the callback: onUserCredentialsValidated or fail.
     */
    public abstract void verifyUserTokensIfNeeded(UserCredentialsValidationCallback callback);

    /**
     * Opens the URL in a browser. Returns true when it was handed over to one.
     */
    public abstract boolean openUrl(String url, boolean forceExternal);
}
