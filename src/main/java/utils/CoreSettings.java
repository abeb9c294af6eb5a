package utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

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

    /** Installs the platform's telemetry manager. */
    public static void setOauthDhLoginTelemetryMgr(IOauthDhLoginTelemetryMgr mgr) {
        s_oauthDhLoginTelemetryMgr = mgr;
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

    /**
     * The base URL of the broker's REST services, with no slash at the end: the setting
     * cylerel.web.url (a system property), which the start and the tests point at the HTTP
     * stand-in.
     */
    public static String restBaseUrl() {
        return System.getProperty("cylerel.web.url", "https://api.broker.example");
    }

    /**
     * Calls a REST service at the endpoint under restBaseUrl(), with the parameters in the query;
     * the callback gets the reply's text, or why it failed. POST when there is a body (the method
     * given must agree), GET otherwise.
     */
    public static void requestRestFulService(String endpoint, String body, String method, Map<String, String> headers,
                                             Map<String, String> params, final ICallback<String> callback) {
        StringBuilder url = new StringBuilder(restBaseUrl()).append('/').append(endpoint);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                BaseUrlLogic.appendParamWithEncodeValue(url, param.getKey(), param.getValue());
            }
        }
        http.HTTPRequester requester = http.HTTPRequester.getInstance();
        requester.sendRequest(new http.BaseHTTPRequestTask(requester, url.toString(), "POST".equals(method) ? body : null, headers, null),
                new ICallback<byte[]>() {
                    @Override
                    public void done(byte[] bytes) {
                        callback.done(new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
                    }

                    @Override
                    public void fail(String reason) {
                        callback.fail(reason);
                    }
                });
    }
}
