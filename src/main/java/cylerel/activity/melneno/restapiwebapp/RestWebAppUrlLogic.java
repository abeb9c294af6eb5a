package cylerel.activity.melneno.restapiwebapp;

import account.Account;

import android.app.Activity;
import android.content.Context;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import control.Control;

import cylerel.activity.melneno.IWebDrivenContextProvider;
import cylerel.app.TwsApp;
import cylerel.shared.activity.login.LanguageManager;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.TwsThemeUtils;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.Map;
import java.util.TimeZone;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.BaseDeviceInfo;
import utils.BaseUrlLogic;
import utils.NamedLogger;

import melneno.WebDrivenUrlHolder;

/**
 * Builds the URL of a REST web app and loads it into the provider's WebView: it gets the SSO
 * credentials first (unless the web app or user skips SSO), then composes base URL, relative URL,
 * the contract, the extra query, and the parameters switched on by the add...() flags (all off
 * here). When the web app reports that its SSO credentials were refused, new ones are asked for
 * and the web app is loaded again.
 */
public class RestWebAppUrlLogic {

    /**
     * The subscription a URL logic loads its web app for.
     */
    public interface IRestWebappProvider {
        Activity activity();

        boolean loadWebApp(WebDrivenUrlHolder url);

        boolean errorHandle(int reqId, String errorMessage);
    }

    /**
     * How the conid gets into the URL: as a "conid" parameter, or in place of CONID_PLACEHOLDER.
     */
    public enum UrlParamInjectMethod {
        APPEND,
        REPLACE
    }

    /**
     * The URL can't be built (e.g. no base URL).
     */
    public static class URLComposeException extends Exception {
        public URLComposeException(String message) {
            super(message);
        }
    }

    public static final String CONID_PLACEHOLDER = "{conid}";
    public static final String SSO_VALIDATION_FAILED_ACTION = "sso_validation_failed";

    public final RestWebAppDataHolder m_webAppInitData;
    public final IRestWebappProvider m_webappProvider;
    private final ILog m_logger;
    private volatile boolean m_destroyed;
    private volatile boolean m_reloadWebView;
    private volatile RestWebAppDataHolder m_currentData;

    /**
     * Held here because the SSO manager keeps only a weak reference.
     */
    private final RestWebAppSsoParamsMgr.ISsoParametersListener m_ssoListener = new RestWebAppSsoParamsMgr.ISsoParametersListener() {
        @Override
        public void onSsoParams(RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoParams) {
            if (m_destroyed) {
                return;
            }
            if (ssoParams.isValid()) {
                loadWithSso(ssoParams);
            } else {
                m_webappProvider.errorHandle(0, "SSO credentials are missing");
            }
        }

        @Override
        public void onSsoError(String err, ErrorCode code) {
            if (!m_destroyed) {
                m_logger.err(".onSsoError " + code + ": " + err);
                m_webappProvider.errorHandle(0, err);
            }
        }
    };

    public RestWebAppUrlLogic(RestWebAppDataHolder webAppInitData, IRestWebappProvider provider) {
        m_webAppInitData = webAppInitData;
        m_webappProvider = provider;
        m_logger = new NamedLogger(loggerName());
    }

    public String loggerName() {
        return getClass().getSimpleName().isEmpty() ? "RestWebAppUrlLogic" : getClass().getSimpleName();
    }

    public ILog logger() {
        return m_logger;
    }

    /**
     * Called once when the subscription starts using this logic.
     */
    public void subscribe() {
    }

    /**
     * Stops loading; the logic is not used after this.
     */
    public void destroy() {
        m_destroyed = true;
        RestWebAppSsoParamsMgr.unregisterListener(RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, m_ssoListener);
    }

    public void composeUrlAndLoadWebapp() {
        loadWebappIfReady(false);
    }

    /**
     * Composes the URL and loads it, after getting SSO credentials when needed. With
     * reloadWebView the WebView is created anew.
     */
    public void loadWebappIfReady(boolean reloadWebView) {
        if (m_destroyed) {
            return;
        }
        RestWebAppDataHolder source = sourceInitData();
        RestWebAppDataHolder data = source != null ? prepareInitData(source) : null;
        if (data == null) {
            m_logger.err(".loadWebappIfReady: no web app data for " + loggerName());
            m_webappProvider.errorHandle(0, "web app is not available");
            return;
        }
        m_currentData = data;
        m_reloadWebView = reloadWebView;
        if (data.skipSsoAuthentication() || allowSkipWebAppSsoForDemo()) {
            loadWithSso(RestWebAppSsoParamsMgr.SsoResponseParamsHolder.NO_SSO_HOLDER);
        } else {
            requestSso(false);
        }
    }

    private void requestSso(boolean renew) {
        Activity activity = m_webappProvider.activity();
        Context context = activity != null ? activity : TwsApp.instance();
        RestWebAppSsoParamsMgr.requestOrGetSsoParams(context, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, m_ssoListener, renew);
    }

    private void loadWithSso(RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoParams) {
        try {
            String url = composeURL(ssoParams).toString();
            m_webappProvider.loadWebApp(new WebDrivenUrlHolder(url, m_reloadWebView));
            m_reloadWebView = false;
        } catch (URLComposeException e) {
            m_logger.err(".loadWithSso: " + e.getMessage());
            m_webappProvider.errorHandle(0, e.getMessage());
        }
    }

    /**
     * When the web app says its SSO credentials were refused, new ones are asked for and the web
     * app is loaded again in a new WebView; returns whether the action was that.
     */
    public boolean handleSsoValidationFailed(String action, IWebDrivenContextProvider contextProvider) {
        if (!SSO_VALIDATION_FAILED_ACTION.equals(action)) {
            return false;
        }
        m_logger.log(".handleSsoValidationFailed: renewing SSO credentials", true);
        if (!m_destroyed) {
            m_reloadWebView = true;
            requestSso(true);
        }
        return true;
    }

    /**
     * The data the URL is built from, before prepareInitData; here the init data given.
     */
    public RestWebAppDataHolder sourceInitData() {
        return m_webAppInitData;
    }

    /**
     * Lets a subclass adjust the data (a copy it may change) before the URL is built.
     */
    public RestWebAppDataHolder prepareInitData(RestWebAppDataHolder initData) {
        return initData;
    }

    /**
     * The web app URL for the data of the current load.
     */
    public StringBuilder composeURL(RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoParamsHolder) throws URLComposeException {
        RestWebAppDataHolder data = m_currentData;
        if (data == null) {
            RestWebAppDataHolder source = sourceInitData();
            data = source != null ? prepareInitData(source) : null;
        }
        if (data == null || BaseUtils.isNull(data.baseUrl())) {
            throw new URLComposeException("no base URL for " + loggerName());
        }
        StringBuilder sb = new StringBuilder(data.baseUrl());
        String relUrl = data.relUrl();
        if (BaseUtils.isNotNull(relUrl)) {
            boolean slashAtEnd = sb.charAt(sb.length() - 1) == '/';
            boolean slashAtStart = relUrl.startsWith("/");
            if (slashAtEnd && slashAtStart) {
                sb.append(relUrl.substring(1));
            } else if (slashAtEnd || slashAtStart) {
                sb.append(relUrl);
            } else {
                sb.append('/').append(relUrl);
            }
        }
        Integer conid = conid();
        if (conid != null) {
            if (injectConidMethod() == UrlParamInjectMethod.REPLACE) {
                int idx;
                while ((idx = sb.indexOf(CONID_PLACEHOLDER)) >= 0) {
                    sb.replace(idx, idx + CONID_PLACEHOLDER.length(), conid.toString());
                }
            } else {
                BaseUrlLogic.appendParam(sb, "conid", conid);
            }
        }
        if (BaseUtils.isNotNull(data.conidExStr())) {
            BaseUrlLogic.appendParamWithEncodeValue(sb, "conidex", data.conidExStr());
        }
        String extra = data.extraParamsFormatted();
        if (BaseUtils.isNotNull(extra)) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(extra.startsWith("?") || extra.startsWith("&") ? extra.substring(1) : extra);
        }
        if (addCustomParams() && data.uriQuery() != null) {
            for (Map.Entry<String, String> param : data.uriQuery().entrySet()) {
                BaseUrlLogic.appendParamWithEncodeValue(sb, param.getKey(), BaseUtils.notNull(param.getValue()));
            }
        }
        addFlaggedParams(sb);
        return sb;
    }

    private void addFlaggedParams(StringBuilder sb) {
        if (addAccount()) {
            BaseUrlLogic.appendParamWithEncodeValue(sb, "acctId", accountCode(Control.instance().account()));
        }
        if (addOriginator()) {
            BaseUrlLogic.appendParam(sb, "originator", "android");
        }
        if (addFrom() && BaseUtils.isNotNull(from())) {
            BaseUrlLogic.appendParamWithEncodeValue(sb, "from", from());
        }
        if (addShowFinLens()) {
            BaseUrlLogic.appendParam(sb, "showFinLens", Control.instance().allowedFeatures().allowFinLens());
        }
        if (addSourceParam()) {
            BaseUrlLogic.appendParam(sb, "source", "android");
        }
        if (addLanguage()) {
            BaseUrlLogic.appendParamWithEncodeValue(sb, "lang", LanguageManager.getCurrentLocale().toLanguageTag());
        }
        if (addTheme()) {
            Activity activity = m_webappProvider.activity();
            BaseUrlLogic.appendParam(sb, "theme", TwsThemeUtils.themeToStream(activity != null ? activity : TwsApp.instance()));
        }
        if (addTimeZone()) {
            BaseUrlLogic.appendParamWithEncodeValue(sb, "tz", TimeZone.getDefault().getID());
        }
        if (addPlatform()) {
            BaseUrlLogic.appendParam(sb, "platform", "android");
        }
        if (addBuildType()) {
            BaseUrlLogic.appendParam(sb, "buildType", BaseDeviceInfo.instance().isDailyOrDevBuild() ? "dev" : "prod");
        }
        if (addEnvironment()) {
            BaseUrlLogic.appendParam(sb, "env", Config.INSTANCE.isPaperTrading() ? "paper" : "live");
        }
        if (addClientInfo()) {
            BaseUrlLogic.appendParamWithEncodeValue(sb, "client", BaseUtils.notNull(BaseDeviceInfo.instance().buildId()));
        }
        if (addUpgradeState()) {
            BaseUrlLogic.appendParam(sb, "upgradeState", BaseTwsPlatform.UpgradeState.current().name());
        }
        if (addConvertAndDepositSupport()) {
            BaseUrlLogic.appendParam(sb, "supportsConvert", true);
            BaseUrlLogic.appendParam(sb, "supportsDeposit", true);
        }
        if (addSharingSupports()) {
            BaseUrlLogic.appendParam(sb, "supportsSharing", true);
        }
        if (addLeafSupports()) {
            BaseUrlLogic.appendParam(sb, "supportsLeaf", true);
        }
    }

    /**
     * The account code sent for the account: all accounts and allocation groups have their own.
     */
    public String accountCode(Account account) {
        if (account == null) {
            return "";
        }
        if (account.isAll()) {
            return BaseUtils.notNull(accountCodeForAllAccounts(account));
        }
        if (BaseUtils.isNull(account.accountCode())) {
            return BaseUtils.notNull(accountCodeForNonAccounts(account));
        }
        return account.accountCode();
    }

    public String accountCodeForAllAccounts(Account account) {
        return account.allocationId();
    }

    public String accountCodeForNonAccounts(Account account) {
        return account.allocationId();
    }

    public Integer conid() {
        RestWebAppDataHolder data = m_currentData != null ? m_currentData : m_webAppInitData;
        return data != null ? data.conid() : null;
    }

    public UrlParamInjectMethod injectConidMethod() {
        return UrlParamInjectMethod.APPEND;
    }

    public String from() {
        return null;
    }

    /**
     * May the web app load without SSO for a demo user.
     */
    public boolean allowSkipWebAppSsoForDemo() {
        return false;
    }

    public boolean addAccount() {
        return false;
    }

    public boolean addOriginator() {
        return false;
    }

    public boolean addFrom() {
        return false;
    }

    public boolean addShowFinLens() {
        return false;
    }

    public boolean addSourceParam() {
        return false;
    }

    /**
     * Whether the init data's URI query goes into the URL.
     */
    public boolean addCustomParams() {
        return false;
    }

    public boolean addUpgradeState() {
        return false;
    }

    public boolean addLanguage() {
        return false;
    }

    public boolean addTheme() {
        return false;
    }

    public boolean addTimeZone() {
        return false;
    }

    public boolean addPlatform() {
        return false;
    }

    public boolean addBuildType() {
        return false;
    }

    public boolean addEnvironment() {
        return false;
    }

    public boolean addClientInfo() {
        return false;
    }

    public boolean addSessionId() {
        return false;
    }

    public boolean addLastMutedReset() {
        return false;
    }

    public boolean addConvertAndDepositSupport() {
        return false;
    }

    public boolean addSharingSupports() {
        return false;
    }

    public boolean addLeafSupports() {
        return false;
    }
}
