package amc.connection;

import com.connection.connect.UserType;

import login.UserCredentials;

/** The credentials and the account kind the current login was started with. */
public class LoginParameters {
    private final UserCredentials m_userCredentials;
    private final UserType m_userType;

    public LoginParameters(UserCredentials userCredentials, UserType userType) {
        m_userCredentials = userCredentials;
        m_userType = userType;
    }

    public UserCredentials userCredentials() {
        return m_userCredentials;
    }

    public UserType userType() {
        return m_userType;
    }
}
