package cylerel.shared.app;

import cylerel.shared.auth.token.OauthDeepLinkParams;

import login.UserCredentials;

/**
 * The login subscription as shared code sees it: starts the paid, demo and OAuth (DH) logins,
 * shows user messages, and holds the state shared by the login screens.
 */
public interface ILoginSubscription {

    /**
     * State shared by the login screens, such as the paper/live choice.
     */
    SharedLoginSubscription sharedLoginSubscription();

    void doPaidLogin(UserCredentials credentials);

    void doDemoLogin(UserCredentials credentials);

    /**
     * Logs in with the auth code that the OAuth provider sent back in a deep link.
     */
    void doIbrokerDhLogin(OauthDeepLinkParams deepLinkParams);

    void showUserMessage(String textMessage);

    /**
     * The notices (bulletins) the server sent during this session.
     */
    IAsyncNotificationManager asyncNotificationManager();
}
