package cylerel.shared.auth.token;

import android.app.Activity;

import com.connection.auth2.LoadedTokenDataList;

import login.UserCredentials;

/**
 * Collects what the login screen entered (name, password, paper choice) or the tokens to log in
 * with, and receives the credentials once they are checked. A callback made around another one
 * takes over its tokens and activity and passes fail() on to it.
 */
public abstract class UserCredentialsValidationCallback {
    private final UserCredentialsValidationCallback m_wrapped;
    private final LoadedTokenDataList m_tokensToValidate;
    private final Activity m_activity;
    private String m_login;
    private String m_pwd;
    private boolean m_simTradingSelected;

    public UserCredentialsValidationCallback(UserCredentialsValidationCallback wrapped) {
        m_wrapped = wrapped;
        m_tokensToValidate = wrapped != null ? wrapped.tokensToValidate() : null;
        m_activity = wrapped != null ? wrapped.activity() : null;
    }

    /** Null tokens mean a login with the name and password typed on the screen. */
    public UserCredentialsValidationCallback(LoadedTokenDataList tokensToValidate, Activity activity) {
        m_wrapped = null;
        m_tokensToValidate = tokensToValidate;
        m_activity = activity;
    }

    public abstract void onUserCredentialsValidated(UserCredentials credentials);

    /** The credentials could not be made; a wrapped callback is told the same. */
    public void fail() {
        if (m_wrapped != null) {
            m_wrapped.fail();
        }
    }

    public LoadedTokenDataList tokensToValidate() {
        return m_tokensToValidate;
    }

    /** The screen the check runs for, for any prompt it needs; may be null. */
    public Activity activity() {
        return m_activity;
    }

    public String login() {
        return m_login;
    }

    public void login(String login) {
        m_login = login;
    }

    public String pwd() {
        return m_pwd;
    }

    public void pwd(String pwd) {
        m_pwd = pwd;
    }

    public boolean simTradingSelected() {
        return m_simTradingSelected;
    }

    public void simTradingSelected(boolean simTradingSelected) {
        m_simTradingSelected = simTradingSelected;
    }
}
