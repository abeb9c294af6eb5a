package cylerel.activity.login;

/**
 * A screen that takes the second factor of a login.
 */
public interface ITwoFactorActivity {
    /** Whether the screen was opened by the login screen (not by a login in the background). */
    boolean fromLoginActivity();

    /** The login completed: the screen closes. */
    void onAuthenticationOk();
}
