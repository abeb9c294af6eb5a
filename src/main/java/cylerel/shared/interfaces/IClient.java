/*
 * Declares the client-session contract. It covers login state and the login flow, queries about
 * user type and permissions, connection-parameter lookup, redirects, farm and server naming, and
 * callbacks for login, logout, disconnect and redirect-failure events.
 */
package cylerel.shared.interfaces;

import amc.connection.LoginParameters;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.connect.CommunicationFailure;
import com.connection.connect.ConnectionParams;
import com.connection.connect.UserType;

import cylerel.shared.app.ILoginSubscription;
import cylerel.shared.app.ReadOnlyAccessController;
import cylerel.shared.auth.token.TstAccessController;
import cylerel.shared.intro.NewIntroManager;

import login.UserCredentials;

public interface IClient {
    /**
     * The Runnable is handed to the implementation along with the read-only key request; when it
     * runs is up to the implementation.
     */
    void requestReadOnlyAccessKey(Runnable task);

    boolean isLoginDone();

    LoginParameters loginParameters();

    void beginCountdown(String text, String t0, long time);

    boolean isDemoUser();

    boolean isPaidUser();

    TstAccessController tstAccessController();

    boolean isMobileTradingAssistantAllowed();

    boolean isReadOnlyPaidUser();

    boolean allowAccountDailyPnl();

    boolean allowContractPnl();

    boolean permanentTokenAuth();

    ILoginSubscription loginSubscription();

    void logConnectionDetails();

    void redirect(String url);

    String ssoBaseUrl();

    boolean localSwitchToTokens(LoadedTokenDataList data);

    void serverName(String iserver);

    boolean isFreeUser();

    NewIntroManager newIntroManager();

    /**
     * This method is overloaded: this form takes no argument, while the other form looks up
     * connection parameters for a given UserType.
     */
    ConnectionParams lookupConnectionParams();

    void login(UserCredentials cred, UserType utype);

    boolean isReadOnlyAccessRestricted();

    void onLoggedIn();

    void onRedirectFailed();

    void onResetSuppressedMessages();

    boolean isRequiredPaperNoLongerInPreviewModeAcceptance();

    void switchToRWMode(UserCredentials credentials);

    ConnectionParams lookupConnectionParams(UserType utype);

    boolean isRequiredCompleteApplicationDialogShow();

    void resetFarmName();

    boolean customFarmUsed(String farmName);

    void onLoggedOut();

    /**
     * Receives the CommunicationFailure that describes why the connection dropped.
     */
    void onDisconnected(CommunicationFailure failure);

    void doLogin();

    boolean allowB2FRO();

    ReadOnlyAccessController readOnlyAccessController();

    String paidUsername();
}
