package utils;

import android.os.Handler;
import android.os.Looper;

import control.LoginTelemetryDataHolder;

/**
 * Services the core code takes from the host platform: the UI thread, and the OAuth/DH login
 * telemetry manager.
 */
public final class CoreSettings {
    /**
     * In use until the platform installs a telemetry manager: it starts no session, so nothing is
     * recorded or reported.
     */
    private static final IOauthDhLoginTelemetryMgr NO_TELEMETRY = new IOauthDhLoginTelemetryMgr() {
        @Override public LoginTelemetryDataHolder startSsoTelemetry() { return null; }

        @Override public void setUserSession(String authorizationId) { }

        @Override public void setUserName(String encryptedUserName) { }

        @Override public void reportSsoTelemetryAndUpload(Object authInfo, boolean success, String url) { }
    };

    private static volatile IOauthDhLoginTelemetryMgr s_oauthDhLoginTelemetryMgr = NO_TELEMETRY;

    private CoreSettings() {
    }

    /**
     * Runs the task later on the UI thread.
     */
    public static void invokeInUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static IOauthDhLoginTelemetryMgr provideOauthDhLoginTelemetryMgr() {
        return s_oauthDhLoginTelemetryMgr;
    }

    /**
     * Installs the platform's telemetry manager; null goes back to recording nothing.
     */
    public static void oauthDhLoginTelemetryMgr(IOauthDhLoginTelemetryMgr mgr) {
        s_oauthDhLoginTelemetryMgr = mgr != null ? mgr : NO_TELEMETRY;
    }

    /**
     * Records one OAuth 2.0 / DH sign-in attempt.
     */
    public interface IOauthDhLoginTelemetryMgr {
        /**
         * Starts a session; null when no session is recorded.
         */
        LoginTelemetryDataHolder startSsoTelemetry();

        void setUserSession(String authorizationId);

        void setUserName(String encryptedUserName);

        /**
         * Reports the attempt with the auth info the session holder built from it.
         */
        void reportSsoTelemetryAndUpload(Object authInfo, boolean success, String url);
    }
}
