package cylerel.shared.web;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.connection.util.ILog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Optional;

/**
 * Runs JavaScript in a web app's WebView and builds the expressions the app injects.
 */
public final class JSInjector {
    private static final String JS_PREFIX = "javascript:";

    private JSInjector() {
    }

    /**
     * Evaluates the expressions in order; a "javascript:" prefix is dropped. The callback, if
     * any, gets the result of each.
     */
    public static void makeInjections(WebView webView, List<String> expressions, Optional<ValueCallback<String>> callback, Optional<ILog> logger) {
        if (webView == null || expressions == null) {
            return;
        }
        for (String expression : expressions) {
            if (expression == null) {
                continue;
            }
            String js = expression.startsWith(JS_PREFIX) ? expression.substring(JS_PREFIX.length()) : expression;
            try {
                webView.evaluateJavascript(js, callback.orElse(null));
            } catch (Exception e) {
                logger.ifPresent(log -> log.err("JSInjector.makeInjections failed: " + e, e));
            }
        }
    }

    /**
     * Expressions made once a page has loaded: they set window.nativeParams to the app's dynamic
     * parameters plus the given extra options.
     */
    public static List<String> paramsInjectionsForPageLoaded(IGen2WebappProcessor processor, Map extraOptions, ILog logger) {
        Map<String, Object> params = new HashMap<>();
        Activity activity = processor != null ? processor.getActivity() : null;
        params.putAll(DynamicWebAppParams.asNameValueMap(activity));
        if (extraOptions != null) {
            for (Object key : extraOptions.keySet()) {
                params.put(String.valueOf(key), extraOptions.get(key));
            }
        }
        List<String> result = new ArrayList<>();
        result.add(JS_PREFIX + "window.nativeParams = " + mapToJSON(params, logger));
        return result;
    }

    /**
     * The map as a JSON object; nested maps and collections become JSON objects and arrays. A
     * value that cannot be put is logged and left out.
     */
    public static JSONObject mapToJSON(Map map, ILog logger) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Object key : map.keySet()) {
            try {
                json.put(String.valueOf(key), toJSONValue(map.get(key), logger));
            } catch (JSONException e) {
                if (logger != null) {
                    logger.err("JSInjector.mapToJSON can't put '" + key + "': " + e.getMessage());
                }
            }
        }
        return json;
    }

    private static Object toJSONValue(Object value, ILog logger) {
        if (value instanceof Map) {
            return mapToJSON((Map) value, logger);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection) value) {
                array.put(toJSONValue(item, logger));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Makes the page read the blob behind the URL and hand it, as a data URL, to
     * $blobSupport.saveBlobData(data, fileName), which saves it in Downloads.
     */
    public static void startBlobDownload(WebView webView, String blobUrl, String fileName) {
        String js = "(function() {"
                + "var xhr = new XMLHttpRequest();"
                + "xhr.open('GET', " + JSONObject.quote(blobUrl) + ", true);"
                + "xhr.responseType = 'blob';"
                + "xhr.onload = function() {"
                + "  if (this.status == 200) {"
                + "    var reader = new FileReader();"
                + "    reader.onloadend = function() { $blobSupport.saveBlobData(reader.result, " + JSONObject.quote(fileName) + "); };"
                + "    reader.readAsDataURL(this.response);"
                + "  }"
                + "};"
                + "xhr.send();"
                + "})()";
        webView.evaluateJavascript(js, null);
    }
}
