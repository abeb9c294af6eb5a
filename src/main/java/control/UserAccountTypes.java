package control;

/** The kind of user and accounts of the session, as the login reply tells them. */
public class UserAccountTypes {
    private final boolean m_prodLikePaperAccount;
    private final boolean m_demoUser;
    private final boolean m_modelsEnabled;

    public UserAccountTypes(boolean prodLikePaperAccount, boolean demoUser, boolean modelsEnabled) {
        m_prodLikePaperAccount = prodLikePaperAccount;
        m_demoUser = demoUser;
        m_modelsEnabled = modelsEnabled;
    }

    /** A paper-trading account of a live user, set up like the live one. */
    public boolean isProdLikePaperAccount() {
        return m_prodLikePaperAccount;
    }

    public boolean isDemoUser() {
        return m_demoUser;
    }

    public boolean isModelsEnabled() {
        return m_modelsEnabled;
    }
}
