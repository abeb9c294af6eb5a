package cylerel.activity.ibkey.challenge;

/**
 * This Enum defines IB Authenticator Challenge Modes (aka displaying or input mode) in which IB Authenticator UI elements is presented. 
 */
public enum IbKeyChallengeMode {
    /**
     * Arguments are (doLogin, challengeFromServer). Both flags are equal in every constant.
     * Ordinals are stored in bundles, so the order must stay stable.
     */
    PIN(true, true),
    PIN_SEAMLESS(true, true),
    PIN_AND_CHALLENGE(false, false),
    CONTACT_US_PIN(false, false);

    private final boolean m_challengeDeliveredFromServer;
    private final boolean m_doLogin;

    private IbKeyChallengeMode(boolean doLogin, boolean challengeFromServer) {
        m_doLogin = doLogin;
        m_challengeDeliveredFromServer = challengeFromServer;
    }

    public boolean challengeDeliveredFromServer() {
        return m_challengeDeliveredFromServer;
    }

    public boolean doLogin() {
        return m_doLogin;
    }
    
}
