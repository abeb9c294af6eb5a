package utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import cylerel.shared.persistent.Config;

/**
 * URL building helpers: query parameters in and out, and the user name that web requests carry.
 */
public final class BaseUrlLogic {
    private BaseUrlLogic() {
    }

    /**
     * Appends "name=value" after '?' for the first parameter and '&' after that; the value goes in
     * as given, not encoded.
     */
    public static StringBuilder appendParam(StringBuilder sb, String name, Object value) {
        int last = sb.length() - 1;
        if (sb.indexOf("?") < 0) {
            sb.append('?');
        } else if (last >= 0 && sb.charAt(last) != '?' && sb.charAt(last) != '&') {
            sb.append('&');
        }
        return sb.append(name).append('=').append(value);
    }

    /**
     * As appendParam, with the value URL-encoded as UTF-8.
     */
    public static StringBuilder appendParamWithEncodeValue(StringBuilder sb, String name, String value) {
        try {
            return appendParam(sb, name, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean containsString(StringBuilder sb, String text) {
        return sb.indexOf(text) >= 0;
    }

    /**
     * The query parameters of the link, first value of each; empty when there are none.
     */
    public static Map<String, String> queryMap(Uri uri) {
        Map<String, String> ret = new LinkedHashMap<>();
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                ret.put(name, uri.getQueryParameter(name));
            }
        }
        return ret;
    }

    /**
     * The user name of the current login.
     */
    public static String userName() {
        return Config.INSTANCE.username();
    }
}
