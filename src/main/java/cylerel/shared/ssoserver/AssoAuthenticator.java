package cylerel.shared.ssoserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.XYZSessionToken;
import com.connection.util.BaseUtils;

import control.AllowedFeatures;
import control.Control;
import control.IFeaturesListener;
import cylerel.shared.R;
import cylerel.shared.app.BaseClient;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.ui.component.BrowserNavigationHelper;
import cylerel.shared.uar.UARDataManager;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.web.RestWebAppDataHolder;

import http.BaseHTTPRequestTask;
import http.HTTPRequester;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import links.ILinksProcessor;
import links.LinkData;

import ssoserver.SsoAction;

import utils.BaseLinkUtil;
import utils.BaseUrlLogic;
import utils.CoreSettings;
import utils.ICallback;
import utils.NamedLogger;

/**
 * Single sign-on from the app to web pages opened in the browser. The SSO server (its URL comes
 * with the login reply) is asked for the user id and XYZAB token of the action, and the page is
 * then opened with them. Also opens account links, which may be SSO links or https URLs, and runs
 * the credential requests of the in-app web apps (createTask).
 */
public class AssoAuthenticator {

    private static final NamedLogger s_logger = new NamedLogger("AssoAuthenticator");

    private static final String SSO_LINK_PREFIX = "sso://";

    /**
     * How long credentials from the SSO server are used before new ones are asked for.
     */
    public static final long SSO_KEY_TIME_TO_LIVE = TimeUnit.MINUTES.toMillis(10);

    /**
     * Opens the web page of the SSO action. Its extra params go into the page URL. On failure an
     * activity context shows dialog 206 (event trader) or 48 (other actions).
     */
    public static void openBrowser(Context context, SsoAction action) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", action.action());
        if (action.extraParams() != null) {
            params.putAll(action.extraParams());
        }
        boolean eventTrader = BaseUtils.equals(action.action(), SsoAction.eventTrader().action());
        openSso(context, action.action(), toQuery(params), eventTrader ? 206 : 48, action.activityToStartClass());
    }

    /**
     * Opens an "sso://query" link through single sign-on; the query must hold the action.
     * Returns false when the link is not an SSO link.
     */
    public static boolean openBrowserForSSOLink(Activity activity, String link) {
        if (link == null || !BaseLinkUtil.isSSOLink(Uri.parse(link).getScheme())) {
            return false;
        }
        String query = link.substring(SSO_LINK_PREFIX.length());
        String action = Uri.parse("?" + query).getQueryParameter("action");
        openSso(activity, action, query, 48, null);
        return true;
    }

    /**
     * As openBrowserForSSOLink(activity, link), but a link that is not an SSO link opens in the
     * browser as it is (a menu's link item); the header is the title the page is shown with, for
     * the log (the browser shows the page's own title).
     */
    public static boolean openBrowserForSSOLink(Activity activity, String link, String header) {
        if (header != null) {
            s_logger.log(".openBrowserForSSOLink: " + header);
        }
        if (openBrowserForSSOLink(activity, link) || link == null) {
            return link != null;
        }
        BrowserNavigationHelper.openURL(activity, link);
        return true;
    }

    /**
     * Requests the links of the given type (filtered by the user's access rights) and opens the
     * first one: an SSO link through single sign-on, any other URL in the browser. With no link,
     * dialog 48 is shown.
     */
    public static void requestUrlViaLinksAndProcess(Activity activity, String linkType) {
        requestUrlViaLinksAndProcess(activity, linkType, false);
    }

    /**
     * As requestUrlViaLinksAndProcess(activity, linkType); with inAppBrowser an https link opens in
     * the app's web view (without SSO) instead of the browser.
     */
    public static void requestUrlViaLinksAndProcess(Activity activity, String linkType, boolean inAppBrowser) {
        UARDataManager.INSTANCE.getOrRequestLinks(linkType, new ILinksProcessor() {
            @Override
            public void onLinks(Map<String, List<LinkData>> links) {
                List<LinkData> list = links.get(linkType);
                LinkData link = null;
                if (list != null) {
                    for (LinkData data : list) {
                        if (data.isSuccess() && BaseUtils.isNotNull(data.url())) {
                            link = data;
                            break;
                        }
                    }
                }
                if (link == null) {
                    s_logger.err(".requestUrlViaLinksAndProcess: no link of type " + linkType);
                    activity.showDialog(48);
                } else if (!openBrowserForSSOLink(activity, link.url())) {
                    if (inAppBrowser && BaseLinkUtil.isHTTPSLink(Uri.parse(link.url()).getScheme())) {
                        openInAppWebView(activity, link.url());
                    } else {
                        openUrl(activity, link.url());
                    }
                }
            }

            @Override
            public void fail(String reason) {
                s_logger.err(".requestUrlViaLinksAndProcess: links of type " + linkType + " failed: " + reason);
                activity.showDialog(48);
            }
        });
    }

    /**
     * Opens the page where the user completes the account application; its link (SSO or https)
     * comes with the "complete_application" links.
     */
    public static void openCompleteApplicationSsoOrHttpsUrl(Activity activity) {
        requestUrlViaLinksAndProcess(activity, "complete_application");
    }

    public static Dialog createAccountManagementOpenFailDialog(Activity activity) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setTitle(R.string.ACCOUNT_MANAGEMENT)
                .setMessage(R.string.FAILED_TO_OPEN_LINK)
                .setPositiveButton(R.string.OK, null)
                .create();
    }

    public static Dialog createEventTraderOpenFailDialog(Activity activity) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setTitle(R.string.EVENT_TRADER_DESC)
                .setMessage(R.string.FAILED_TO_OPEN_LINK)
                .setPositiveButton(R.string.OK, null)
                .create();
    }

    /**
     * The task that asks the SSO server for the credentials of the holder's action and hands the
     * reply, with the session token it was asked under, to the holder's listener. A failed request
     * is reported as a reply with ERROR. Runs on the calling thread.
     */
    public static Runnable createTask(final SsoRequestDataHolder holder) {
        return () -> {
            final XYZSessionToken token = AuthenticationHandler.k();
            final String ssoUrl = holder.ssoURL();
            if (BaseUtils.isNull(ssoUrl)) {
                holder.listener().onParamsReceived(holder, errorProps("no SSO URL"), token);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", holder.action().action());
            if (BaseUtils.isNotNull(holder.accessType())) {
                params.put("accessType", holder.accessType());
            }
            if (holder.action().extraParams() != null) {
                params.putAll(holder.action().extraParams());
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("X-SERVICE", holder.action().action());
            String userName = BaseUrlLogic.userName();
            if (BaseUtils.isNotNull(userName)) {
                headers.put("X-USERNAME", userName);
            }
            new BaseHTTPRequestTask(HTTPRequester.getInstance(), ssoUrl, toQuery(params), headers, null).execute(new ICallback<byte[]>() {
                @Override
                public void done(byte[] bytes) {
                    Properties props = new Properties();
                    try {
                        props.load(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
                    } catch (IOException e) {
                        props = errorProps("unreadable SSO reply: " + e);
                    }
                    holder.listener().onParamsReceived(holder, props, token);
                }

                @Override
                public void fail(String reason) {
                    holder.listener().onParamsReceived(holder, errorProps(reason), token);
                }
            });
        };
    }

    /**
     * Runs the SSO of the action and hands the in-app page of its SSO URL, credentials included,
     * to the callback (null when SSO failed; then the activity shows dialog 48).
     */
    public static void execute(Activity activity, SsoAction action, Consumer<RestWebAppDataHolder> callback) {
        openSso(activity, action.action(), actionQuery(action), 48, null, url -> callback.accept(url != null ? new RestWebAppDataHolder().baseUrl(url).skipSsoAuthentication(true).title(action.header()) : null));
    }

    /**
     * As execute, without a screen: runs now when logged in, else once the next login has set the
     * session's features.
     */
    public static void executeAfterLogin(SsoAction action, Consumer<RestWebAppDataHolder> callback) {
        final Runnable task = () -> openSso(null, action.action(), actionQuery(action), 48, null, url -> callback.accept(url != null ? new RestWebAppDataHolder().baseUrl(url).skipSsoAuthentication(true).title(action.header()) : null));
        if (Control.instance().isLoggedIn()) {
            task.run();
            return;
        }
        Control.instance().allowedFeatures().addListener(new IFeaturesListener() {
            @Override
            public void onFeaturesUpdated(AllowedFeatures features, boolean success) {
                features.removeListener(this);
                CoreSettings.invokeInUiThread(task);
            }
        });
    }

    private static String actionQuery(SsoAction action) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", action.action());
        if (action.extraParams() != null) {
            params.putAll(action.extraParams());
        }
        return toQuery(params);
    }

    /**
     * True, and logged, when credentials got at the given time are too old to use.
     */
    public static boolean checkSsoKeyTimestampExpiredAndLogIfNeeded(Long timestamp, String logPrefix) {
        long age = System.currentTimeMillis() - (timestamp != null ? timestamp : 0L);
        boolean expired = age > SSO_KEY_TIME_TO_LIVE;
        if (expired) {
            s_logger.log(logPrefix + ": SSO credentials expired, age " + TimeUnit.MILLISECONDS.toSeconds(age) + "s");
        }
        return expired;
    }

    private static Properties errorProps(String reason) {
        Properties props = new Properties();
        props.setProperty("ERROR", reason != null ? reason : "unknown");
        return props;
    }

    /**
     * The XYZAB token in an SSO reply, or null.
     */
    public static String findXyzabKey(Properties props) {
        return props.getProperty("XYZAB");
    }

    /**
     * POSTs the query to the SSO URL with the action in X-SERVICE and the user in X-USERNAME. The
     * reply is a properties text: USERID and XYZAB, or ERROR. The browser (or activityToStart,
     * when given) then opens the SSO URL with the query plus userid and xyzab.
     */
    private static void openSso(Context context, String action, String query, int failDialogId, Class<?> activityToStart) {
        openSso(context, action, query, failDialogId, activityToStart, null);
    }

    /**
     * As openSso above; a non-null onUrl gets the SSO page URL (null on failure) in place of the
     * browser or activity.
     */
    private static void openSso(Context context, String action, String query, int failDialogId, Class<?> activityToStart, Consumer<String> onUrl) {
        String ssoUrl = BaseClient.instance().ssoBaseUrl();
        if (BaseUtils.isNull(ssoUrl)) {
            fail(context, failDialogId, "no SSO URL came with the login");
            if (onUrl != null) {
                onUrl.accept(null);
            }
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("X-SERVICE", action);
        String userName = BaseUrlLogic.userName();
        if (BaseUtils.isNotNull(userName)) {
            headers.put("X-USERNAME", userName);
        }
        HTTPRequester requester = HTTPRequester.getInstance();
        requester.sendRequest(new BaseHTTPRequestTask(requester, ssoUrl, query, headers, null), new ICallback<byte[]>() {
            @Override
            public void done(byte[] bytes) {
                Properties props = new Properties();
                try {
                    props.load(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    AssoAuthenticator.fail(context, failDialogId, "unreadable SSO reply: " + e);
                    return;
                }
                String userId = props.getProperty("USERID");
                String token = findXyzabKey(props);
                if (props.containsKey("ERROR") || BaseUtils.isNull(userId) || BaseUtils.isNull(token)) {
                    AssoAuthenticator.fail(context, failDialogId, "SSO refused: " + props.getProperty("ERROR", "no user id or token"));
                    if (onUrl != null) {
                        onUrl.accept(null);
                    }
                    return;
                }
                Map<String, String> auth = new LinkedHashMap<>();
                auth.put("userid", userId);
                auth.put("xyzab", token);
                String url = ssoUrl + (ssoUrl.contains("?") ? "&" : "?") + query + "&" + toQuery(auth);
                if (onUrl != null) {
                    onUrl.accept(url);
                } else if (activityToStart != null) {
                    CoreSettings.invokeInUiThread(() -> openInActivity(context, activityToStart, url));
                } else {
                    CoreSettings.invokeInUiThread(() -> openUrl(context, url));
                }
            }

            @Override
            public void fail(String reason) {
                AssoAuthenticator.fail(context, failDialogId, reason);
                if (onUrl != null) {
                    onUrl.accept(null);
                }
            }
        });
    }

    private static void fail(Context context, int failDialogId, String reason) {
        s_logger.err(".openSso failed: " + reason);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            CoreSettings.invokeInUiThread(() -> {
                if (!activity.isFinishing()) {
                    activity.showDialog(failDialogId);
                }
            });
        }
    }

    private static void openInAppWebView(Activity activity, String url) {
        Intent intent = new Intent(activity, SharedFactory.getClassProvider().getGen2WebViewActivity());
        intent.putExtra("cylerel.activity.webapp.url.data", new RestWebAppDataHolder().baseUrl(url).skipSsoAuthentication(true));
        activity.startActivity(intent);
    }

    private static void openInActivity(Context context, Class<?> activityClass, String url) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("cylerel.activity.webapp.url.data", new RestWebAppDataHolder().baseUrl(url).skipSsoAuthentication(true));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String toQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
