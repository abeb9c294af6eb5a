package cylerel.shared.app;

/**
 * Knows whether the app is logging the user out, so that answers arriving meanwhile are not acted
 * on.
 */
public final class AutoLogoutMgr {

    private static volatile boolean s_loggingOut;

    private AutoLogoutMgr() {
    }

    public static boolean loggingOut() {
        return s_loggingOut;
    }

    /**
     * Set when a logout starts, cleared when it is over.
     */
    public static void loggingOut(boolean loggingOut) {
        s_loggingOut = loggingOut;
    }
}
