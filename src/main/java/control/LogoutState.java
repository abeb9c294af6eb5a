package control;

/**
 * Why the session ended. A start-up mode names the state of the logout it started itself, and so
 * survives that logout only.
 */
public enum LogoutState {
    /** The user chose Log Out. */
    USER,
    MESSAGE_TIMEOUT,
    EMAIL_VERIFICATION_STARTUP_MODE,
    DEPOSIT_FUNDS_STARTUP_MODE,
    FINISH_APP_STARTUP_MODE,
    OTHER_SSO_ACTION_STARTUP_MODE,
    OPTION_EXPIRATION_STARTUP_MODE,
    PROMOTION_NOTIFICATION,
    TRADES_STARTUP_MODE
}
