package build;

/**
 * What the build defines for itself.
 */
public final class BuildId {
    /** The web page to sign up on; null when the build signs up in the app (SignUpActivity). */
    public static final String SIGNUP_URL = null;

    private BuildId() {
    }
}
