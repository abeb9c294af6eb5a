package cylerel.shared.intro;

import android.app.Activity;
import android.content.Intent;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.web.ImpactRemoteAPI;
import cylerel.shared.web.RestWebAppDataHolder;

import http.BaseHTTPRequestTask;
import http.HTTPRequester;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import utils.BaseDeviceInfo;
import utils.BaseUrlLogic;
import utils.ICallback;
import utils.S;

/**
 * Feedback from the user: the feedback form, whether the app may ask for a store rating, and
 * sending the app's log to the server.
 */
public final class FeedbackUtils {

    private FeedbackUtils() {
    }

    /**
     * Opens the feedback form (a web page relative to the web app server) in the app's browser.
     *
     * @param query extra URL query, already formatted ("a=1&amp;b=2"), or null
     */
    public static void startFeedback(Activity activity, String relUrl, String query) {
        final Intent intent = new Intent(activity, SharedFactory.getClassProvider().getGen2WebViewActivity());
        intent.putExtra("cylerel.activity.webapp.url.data", new RestWebAppDataHolder().relUrl(relUrl).extraParamsFormatted(query));
        activity.startActivity(intent);
    }

    /**
     * The app asks for a store rating only as itself, not under another brand.
     */
    public static boolean allowRatingSolicitation() {
        return !Control.whiteLabeled();
    }

    /**
     * Posts the log of this process to {web API base}/log, marked with the reason (for instance
     * "BETA"). Runs in the background; the outcome is only logged.
     */
    public static void sendLogToServer(String reason) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        headers.put("X-LOG-REASON", reason);
        headers.put("X-CLIENT", BaseDeviceInfo.instance().buildId() + "; " + BaseDeviceInfo.instance().osVersion());
        final String userName = BaseUrlLogic.userName();
        if (BaseUtils.isNotNull(userName)) {
            headers.put("X-USERNAME", userName);
        }
        final HTTPRequester requester = HTTPRequester.getInstance();
        requester.sendRequest(new BaseHTTPRequestTask(requester, ImpactRemoteAPI.baseUrl() + "/log", processLog(), headers, null),
                new ICallback<byte[]>() {
                    @Override
                    public void done(byte[] result) {
                        S.log("FeedbackUtils: log sent (" + reason + ")", true);
                    }

                    @Override
                    public void fail(String failReason) {
                        S.warning("FeedbackUtils: log not sent: " + failReason);
                    }
                });
    }

    /**
     * The system log lines of this process; empty when the system log cannot be read.
     */
    private static String processLog() {
        final StringBuilder log = new StringBuilder();
        try {
            final Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "--pid=" + android.os.Process.myPid()});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            S.warning("FeedbackUtils: system log not readable: " + e);
        }
        return log.toString();
    }
}
