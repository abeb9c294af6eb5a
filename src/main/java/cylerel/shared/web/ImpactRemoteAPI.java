package cylerel.shared.web;

import android.content.Context;

import com.connection.util.BaseUtils;

import http.BaseHTTPRequestTask;
import http.HTTPRequester;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BaseUrlLogic;
import utils.CoreSettings;
import utils.ICallback;

/**
 * REST calls to the web API behind the Impact features: the user's access rights (UAR), the
 * user's saved lens settings and the customer effort score configuration. Callbacks run on the
 * HTTP thread.
 */
public class ImpactRemoteAPI {

    /**
     * The base of every request when set; else the REST base URL setting (CoreSettings.restBaseUrl,
     * which the tests and the start point at a stand-in server) and "/tws.proxy".
     */
    private static volatile String s_baseUrl;

    public static String baseUrl() {
        String baseUrl = s_baseUrl;
        return baseUrl != null ? baseUrl : CoreSettings.restBaseUrl() + "/tws.proxy";
    }

    public static void baseUrl(String baseUrl) {
        s_baseUrl = baseUrl;
    }

    /**
     * GET {base}/uar for the logged-in user; the callback gets the raw JSON reply.
     */
    public static void requestUAR(Context context, ICallback<String> callback) {
        send(baseUrl() + "/uar", null, callback);
    }

    /**
     * GET {base}/settings?account=...; the callback gets the reply as a JSONObject.
     */
    public static void loadUserSettings(Context context, String account, ICallback<JSONObject> callback) {
        StringBuilder url = BaseUrlLogic.appendParamWithEncodeValue(new StringBuilder(baseUrl() + "/settings"), "account", account);
        send(url.toString(), null, new ICallback<String>() {
            @Override
            public void done(String response) {
                try {
                    callback.done(new JSONObject(response));
                } catch (JSONException e) {
                    callback.fail("invalid settings reply: " + e.getMessage());
                }
            }

            @Override
            public void fail(String reason) {
                callback.fail(reason);
            }
        });
    }

    /**
     * POSTs the JSON request body to {base}/ces/configuration; the callback gets the reply as a
     * JSONArray of configurations.
     */
    public static void fetchCESConfiguration(Context context, String body, ICallback<JSONArray> callback) {
        send(baseUrl() + "/ces/configuration", body, new ICallback<String>() {
            @Override
            public void done(String response) {
                try {
                    callback.done(new JSONArray(response));
                } catch (JSONException e) {
                    callback.fail("invalid CES configuration reply: " + e.getMessage());
                }
            }

            @Override
            public void fail(String reason) {
                callback.fail(reason);
            }
        });
    }

    /**
     * Sends a GET (null body) or a JSON POST with the user name header and hands the reply body
     * over as a UTF-8 string.
     */
    private static void send(String url, String body, ICallback<String> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        if (body != null) {
            headers.put("Content-Type", "application/json");
        }
        String userName = BaseUrlLogic.userName();
        if (BaseUtils.isNotNull(userName)) {
            headers.put("X-USERNAME", userName);
        }
        HTTPRequester requester = HTTPRequester.getInstance();
        requester.sendRequest(new BaseHTTPRequestTask(requester, url, body, headers, null), new ICallback<byte[]>() {
            @Override
            public void done(byte[] bytes) {
                callback.done(bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null);
            }

            @Override
            public void fail(String reason) {
                callback.fail(reason);
            }
        });
    }
}
