package login;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.connect.UserType;
import com.connection.util.BaseUtils;

import utils.StringUtils;

/**
 * What a login is made with: the login name, the password or the session tokens that replace it,
 * the paper/live choice and the kind of account. Demo credentials may carry the e-mail of a legacy
 * demo user.
 */
public class UserCredentials {
    /** The shared demo account. */
    public static final UserCredentials EDEMO = new UserCredentials("edemo", "", new LoadedTokenDataList(), false, UserType.DEMO);

    private final String m_loginName;
    private final String m_password;
    private final LoadedTokenDataList m_tokenData;
    private final boolean m_simulatedTradingSelected;
    private final UserType m_userType;
    private String m_demoEmail;
    private Boolean m_gdprAllowed;

    public UserCredentials(String loginName, String password, LoadedTokenDataList tokenData, boolean simulatedTradingSelected) {
        this(loginName, password, tokenData, simulatedTradingSelected, UserType.PAID);
    }

    public UserCredentials(String loginName, String password, LoadedTokenDataList tokenData, boolean simulatedTradingSelected, UserType userType) {
        m_loginName = loginName;
        m_password = password;
        m_tokenData = tokenData != null ? tokenData : new LoadedTokenDataList();
        m_simulatedTradingSelected = simulatedTradingSelected;
        m_userType = userType;
    }

    /** No credentials at all: null, or neither a login name nor a token. */
    public static boolean isNull(UserCredentials cred) {
        return cred == null || (BaseUtils.isNull(cred.loginName()) && cred.tokenData().isEmpty());
    }

    public String loginName() {
        return m_loginName;
    }

    public String password() {
        return m_password;
    }

    public LoadedTokenDataList tokenData() {
        return m_tokenData;
    }

    public boolean isSimulatedTradingSelected() {
        return m_simulatedTradingSelected;
    }

    public UserType userType() {
        return m_userType;
    }

    public boolean isFreeUser() {
        return m_userType == UserType.FREE;
    }

    public boolean isDemoUser() {
        return m_userType == UserType.DEMO;
    }

    public String demoEmail() {
        return m_demoEmail;
    }

    public void demoEmail(String demoEmail) {
        m_demoEmail = demoEmail;
    }

    /** Null when the user was not asked about GDPR consent. */
    public Boolean gdprAllowed() {
        return m_gdprAllowed;
    }

    public void gdprAllowed(Boolean gdprAllowed) {
        m_gdprAllowed = gdprAllowed;
    }

    public static boolean isLegacyDemoUserWithEmail(UserCredentials cred) {
        return cred != null && cred.isDemoUser() && BaseUtils.isNotNull(cred.demoEmail());
    }

    /** The routing name and the user, as the connection manager reads them: "iserver/jsmith". */
    public static String conmanRoutingUserName(String user, String routingName) {
        return routingName + "/" + user;
    }

    /** Letters and digits only; an empty name is not alphanumeric. */
    public static boolean isAlphaNumericUserName(String userName) {
        if (BaseUtils.isNull(userName)) {
            return false;
        }
        for (int i = 0; i < userName.length(); i++) {
            if (!Character.isLetterOrDigit(userName.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The wider set allowed where user names may be e-mail addresses or long names. */
    public static boolean isAllowedUsernameCharacter(char c) {
        return Character.isLetterOrDigit(c) || c == '@' || c == '.' || c == '_' || c == '-' || c == '+';
    }

    /** The user name in the encrypted form other components pass around instead of the plain name. */
    public static String encrypt(String userName) {
        return StringUtils.encryptWithMac(userName);
    }

    @Override
    public String toString() {
        return "UserCredentials[" + m_userType + (m_simulatedTradingSelected ? ", paper" : "") + ", tokens=" + m_tokenData.size() + "]";
    }
}
