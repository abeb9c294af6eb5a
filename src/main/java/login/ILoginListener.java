/*
 * Declares the callback contract a login flow depends on: queries about available tokens, the
 * current user's keys and reconnect settings, notifications for auth start, progress, login,
 * logout, errors and redirects, and requests to show auth dialogs or run work on the UI thread.
 * Nothing here has behavior of its own; each implementer decides what every call does.
 */
package login;

import com.connection.auth2.AuthenticationMessageSWTK;
import com.connection.auth2.BaseAuthProcessor;
import com.connection.auth2.BaseAuthTokenSelectProcessor;
import com.connection.auth2.BaseAuthenticationHandler;
import com.connection.auth2.BaseBingoProcessor;
import com.connection.auth2.BasePlatinumProcessor;
import com.connection.auth2.ITstAuthProcessor;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.util.BaseError;

import cylerel.shared.web.RestWebAppDataHolder;

public interface ILoginListener {

	/**
	 * The read mode is passed straight through, so the implementer decides how the token list is
	 * loaded for that mode.
	 */
	LoadedTokenDataList allAvailableTokens(LoadedTokenDataList.ReadTokensMode readMode);

	XYZSessionTokenType tstTokenTypeToBeUsed();

	boolean keepPstToken();

	boolean userEnabledAutoReconnect();

	boolean readOnlyKeyAvailableForCurrentUser();

	boolean tstKeyAvailableForCurrentUser();

	boolean pwdDepended();

	boolean canPublishTst();

	boolean allowReconnect();

	void onAuthStarted(final BaseAuthenticationHandler.AuthConfig authConfig);

	void onAuthMessage();

	void onCompetition(String message);

	void doLogout(boolean setPasswordAsNotDepended);

	void setUrlToOpenOnLogin(RestWebAppDataHolder urlData);

	void redirect(String redirectPeer);

	/**
	 * Receives the mobile auth parameters together with the error, so the failure can be handled
	 * in the context of the auth state in effect.
	 */
	void error(BaseError error, MobileAuthParams mobileAuthParams);

	void onLoginProgress(int progress);

	void onLogout();

	void silentError();

	void authError(String msg, MobileAuthParams mobileAuthparams);

	boolean isInBackgroundMode();

	/**
	 * Takes the login context describing the accepted session and the mobile auth parameters used
	 * to reach it.
	 */
	void onLogin(ILoginContext loginContext,  MobileAuthParams mobileAuthparams);

	void passwordExpiry(final long days);

	/**
	 * Gets both the processor driving the auth step and the enrolment configuration to show.
	 */
	void showMobileAuthenticatorDialog(BaseAuthProcessor authProc, AuthenticationMessageSWTK.SwtkConfig enrolmentConfig);

	void showTemporaryDialog(BaseAuthProcessor authProc);

	void showBingoDialog(final BaseBingoProcessor processor);

	void showPlatinumDialog(final BasePlatinumProcessor processor);

	void showSelectAuthTokenDialog(final BaseAuthTokenSelectProcessor processor);

	void reAuthWithToken(final ITstAuthProcessor authProc);

	void cleanup();

	void receivedSMSPassthru();

	void invokeInUIThread(final Runnable task);
}
