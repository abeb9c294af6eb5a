package utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import control.LoginTelemetryDataHolder;

/**
 * Services the core code takes from the host platform: the UI thread, the sorting of row lists,
 * and the OAuth/DH login telemetry manager.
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

    private static final ICollectionSorter s_collectionSorter = new ICollectionSorter() {
        @SuppressWarnings("unchecked")
        @Override
        public void sort(List list, IComparator comparator) {
            Collections.sort((List<Object>) list, comparator::compare);
        }
    };

    private CoreSettings() {
    }

    /**
     * Runs the task later on the UI thread.
     */
    public static void invokeInUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Sorts row lists; the sort is stable, so equal rows keep their order. */
    public static ICollectionSorter collectionSorter() {
        return s_collectionSorter;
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

    /** Sorts a list in place by a comparator. */
    public interface ICollectionSorter {
        void sort(List list, IComparator comparator);
    }

    /** The name the app gives itself to the trading server: its package name. */
    public static String appCommId() {
        return cylerel.shared.interfaces.SharedFactory.getTwsApp().instance().getPackageName();
    }
}
