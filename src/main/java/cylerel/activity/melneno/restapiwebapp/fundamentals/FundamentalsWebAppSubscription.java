/*
 * Subscription behind the fundamentals fragment: it records the last URL reported as loaded and
 * builds its URL through the nested WebAppURLLogic. That logic sits on the fundamentals base
 * logic. The superclass chain builds the URL first, including "nt". The widgets list from the init
 * data then either replaces an existing "widgets=" value or is appended as a new parameter. The
 * subscription is dropped on disconnect, and a "from" parameter is added only when the init data
 * carries one.
 */
package cylerel.activity.melneno.restapiwebapp.fundamentals;

import com.connection.util.BaseUtils;

import cylerel.activity.melneno.WebDrivenSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.activity.melneno.restapiwebapp.lens.LensWebAppCommonSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.BaseDeviceInfo;
import utils.BaseUrlLogic;
import utils.S;

public class FundamentalsWebAppSubscription extends LensWebAppCommonSubscription {
    /**
     * Null until the first onPageLoaded. The fragment's back handling compares it with the
     * webview's current history item.
     */
    public String m_originalURL;

    public FundamentalsWebAppSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        super(key, webAppInitData);
    }

    @Override public RestWebAppUrlLogic newLogicInstance() {
        return new WebAppURLLogic(m_webAppInitData, this);
    }

    @Override
    public BaseSubscription.SurvivalLevel survivalLevel() {
        return BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
    }

    @Override public WebDrivenSubscription.OpenUrlState createOpenUrlState() {  return new WebDrivenSubscription.ExternalNewsOpenState(); }

    @Override public void onPageLoaded(String url, Integer delayToApplyNewSso) {
        // Set before the super call, so anything that call triggers already sees the newly loaded
        // URL.
        m_originalURL = url;
        super.onPageLoaded(url, delayToApplyNewSso);
    }

    public String originalURL() { return m_originalURL; }

    public static class WebAppURLLogic extends FundamentalWebAppBaseUrlLogic {
        public WebAppURLLogic(RestWebAppDataHolder webAppInitData, RestWebAppUrlLogic.IRestWebappProvider provider) {
            super(webAppInitData, provider);
        }

        /**
         * The conid is injected with the REPLACE method rather than another UrlParamInjectMethod.
         */
        @Override public RestWebAppUrlLogic.UrlParamInjectMethod injectConidMethod() {
            return RestWebAppUrlLogic.UrlParamInjectMethod.REPLACE;
        }

        @Override public StringBuilder composeURL(RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoResponseParamsHolder) throws RestWebAppUrlLogic.URLComposeException {
            StringBuilder sb = super.composeURL(ssoResponseParamsHolder);
            String widgetList = m_webAppInitData.widgetsList();
            if (!BaseUtils.isNull(widgetList)) {
                // Checking for an existing "widgets=" keeps the parameter from appearing twice
                // when the base URL already has one.
                if (BaseUrlLogic.containsString(sb, "widgets=")) {
                    sb = replaceWidgetsParamValue(sb, widgetList);
                } else {
                    sb = BaseUrlLogic.appendParam(sb, "widgets", widgetList);
                }
            }
            return sb;
        }

        @Override public boolean addFrom() {
            return BaseUtils.isNotNull(m_webAppInitData.from());
        }

        @Override public boolean addShowFinLens() { return true; }

        @Override public String from() {
            return m_webAppInitData.from();
        }

        public static StringBuilder replaceWidgetsParamValue(StringBuilder sb, String widgetList) {
            final int idxWidget = sb.indexOf("widgets=");
            if (idxWidget > -1) {
                if (BaseUtils.isNotNull(widgetList)) {
                    final int idxAmp = sb.indexOf("&", idxWidget);
                    StringBuilder newUrl = new StringBuilder();
                    newUrl.append(sb.substring(0, idxWidget+"widgets=".length()));
                    newUrl.append(widgetList);
                    newUrl.append((idxAmp > 0) ? sb.substring(idxAmp) : "");
                    sb = newUrl;
                }
            }
            // The resulting URL is logged only on daily or dev builds.
            if (BaseDeviceInfo.instance() != null && BaseDeviceInfo.instance().isDailyOrDevBuild()) {
                S.debug("WebAppURLLogic.replaceWidgetsParamValue new URI: " + sb);
            }
            return sb;
        }
    }
}
