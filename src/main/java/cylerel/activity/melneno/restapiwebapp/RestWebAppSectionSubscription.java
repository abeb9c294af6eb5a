/*
 * Drives the web app shown inside one expandable contract-details section. The constructor builds
 * a RestWebAppDataHolder from the section wrapper's URLs and the record's trading-ineligibility
 * reasons, then hands it to an inner URL-logic object that reads the conid back from this
 * subscription on each call. The subscription counts as ready only while its section is expanded
 * and a conid is set; subscribing composes the URL and loads the page. m_authSucceeded is cleared
 * by errorHandle and set again when the web view reloads, and the section wrapper reads it to
 * decide whether the "more" link is shown.
 */
package cylerel.activity.melneno.restapiwebapp;

import android.app.Activity;
import android.content.Intent;

import com.connection.util.BaseUtils;

import control.Record;

import cylerel.activity.performancedetails.PerformanceDetailsWebViewWrapper;
import cylerel.activity.melneno.IWebDrivenContextProvider;
import cylerel.activity.melneno.WebDrivenSubscription;
import cylerel.activity.melneno.restapiwebapp.fundamentals.FundamentalWebAppBaseUrlLogic;
import cylerel.activity.melneno.section.SectionWebAppSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.CdSectionWrapperId;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.web.RestWebAppDataHolder;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BaseDeviceInfo;
import utils.S;

import melneno.WebDrivenCommand;
import melneno.WebDrivenHandshakePayload;
import melneno.WebDrivenUrlHolder;

/**
 * Subscription for one web-app section; the section id from the wrapper is passed to the
 * superclass as the subscription id.
 */
public class RestWebAppSectionSubscription extends SectionWebAppSubscription {
    public final CdSectionWrapperId m_sectionWrapper;
    /**
     * Mutable expansion flag, updated by the section wrapper through sectionExpanded(boolean) and
     * checked in isReadyToSubscribe.
     */
    public boolean m_sectionExpanded;
    public final RestWebAppSectionURLLogic m_webAppLogic;
    public final Record m_record;
    /**
     * Contract id used to build the section URL; it stays null until the setter is called, and the
     * subscription is not ready while it is null.
     */
    public Integer m_conidForURL;

    /**
     * Starts true and is reset to true on every web-view reload, so the "more" link is hidden only
     * after an error on the current page.
     */
    public boolean m_authSucceeded = true;

    /**
     * Builds the URL holder and the URL logic once; m_webAppLogic is final, so changing the URL
     * later has to go through the logic object.
     */
    public RestWebAppSectionSubscription(CdSectionWrapperId sectionWrapper, boolean sectionExpanded, Record record) {
        super(sectionWrapper.id());
        m_sectionWrapper = sectionWrapper;
        m_sectionExpanded = sectionExpanded;

        m_record = record;
        CdSectionWrapperId.UrlHolder url = sectionWrapper.url();
        final RestWebAppDataHolder urlHolder = new RestWebAppDataHolder().relUrl(url.sectionUrl())
                .conid(conidForURL())
                .tradingIneligibilityReasons(record.tradingIneligibilityReasons());

        final String customUrl = Config.INSTANCE.reuters2NoSsoCustomUrl();
        // On daily or dev builds with a configured custom URL, that URL replaces the section's
        // base URL and SSO authentication is turned off; every other build uses the wrapper's base
        // URL.
        if (BaseDeviceInfo.instance().isDailyOrDevBuild() && BaseUtils.isNotNull(customUrl)) {
            urlHolder.baseUrl(customUrl);
            urlHolder.skipSsoAuthentication(true);
            S.warning("RestWebAppSectionSubscription: is using custom URL, it will skip SSO authentication");
        } else {
            urlHolder.baseUrl(url.baseUrl());
        }
        // The logic receives this subscription as its provider, so its conid() calls come back to
        // conidForURL().
        m_webAppLogic = createUrlLogic(urlHolder);
    }

    @Override
    public WebDrivenCommand.Type screenType() {
        return WebDrivenCommand.Type.FUNDUMENTALS;
    }

    @Override
    public String preProcessCustomSentData(JSONObject json, String action) throws JSONException {
        // When the URL logic reports that SSO validation failed for this action, null is returned
        // and the superclass never processes the outgoing data.
        if (m_webAppLogic.handleSsoValidationFailed(action, contextProvider())) return null;
        return super.preProcessCustomSentData(json, action);
    }

    public RestWebAppSectionURLLogic createUrlLogic(RestWebAppDataHolder url) {
        return new RestWebAppSectionURLLogic(url, this);
    }

    /**
     * Opens the fundamentals screen for the section's more-URL; it needs a live activity and does
     * nothing but log when the activity is missing or destroyed.
     */
    public void openMoreUrl(final String sectionTitle) {
        final Activity activity = activity();
        if(activity != null && !activity.isDestroyed()) {
            String moreUrl = m_sectionWrapper.url().moreUrl();
            final Integer conid = conidForURL();
            logger().log(String.format("RestWebAppSectionSubscription.openMoreUrl %s (%s)", moreUrl, conid));
            // The intent carries the conid, the record's available sections as a string and the
            // section title, with "CD" as a fixed argument.
            final Intent intent = SharedFactory.getFundamentalsHelper().getActivityStartIntent(activity,
                    moreUrl,
                    conid,
                    m_record.availableCDSectionsAsString(),
                    m_record.tradingIneligibilityReasons(),
                    sectionTitle,
                    "CD",
                    null);
            // A null intent means the helper could not build one, so only an error is logged.
            if (intent != null) {
                activity.startActivityForResult(intent, ActivityRequestCodes.FUNDAMENTALS);
            } else {
                logger().err(".openMoreUrl: can't start new activity, FUNDAMENTALS webapp descriptor is missing.");
            }
        } else {
            logger().err(".openMoreUrl: activity is null OR already destroyed");
        }
    }

    @Override
    public String storageKey() {
        // Appending the section id gives each section its own storage key, even when several
        // sections share the same base key.
        return super.storageKey() + "_" + m_sectionId;
    }

    @Override
    public String loggerName() {
        return "RestWebAppSectionSubscription";
    }

    @Override
    public BaseSubscription.SurvivalLevel survivalLevel() {
        return BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
    }

    @Override
    public void onSubscribeImpl() {
        S.log(toString() + ".onSubscribeImpl", true);
        m_webAppLogic.composeUrlAndLoadWebapp();
    }

    @Override
    public boolean isReadyToSubscribe() {
        // All four conditions must hold: the base readiness, an expanded section, a set conid and
        // a non-empty conidEx; collapsing a section therefore makes it not ready.
        return super.isReadyToSubscribe() && m_sectionExpanded
                && conidForURL() != null && !BaseUtils.isNull(conidEx());
    }

    @Override
    public void onUnsubscribe() {
        S.log("RestWebAppSectionSubscription.unsubscribe" , true);
        // Destroys the URL logic before the record subscriptions are released.
        m_webAppLogic.destroy();
        unSubscribeRecords(true);
    }

    @Override
    public void showQuoteDetails(String conidEx, String secType) {
        // The comparison ignores case, so "ABC" and "abc" count as the same contract and no
        // details screen is opened.
        if (!S.equalsIgnoreCase(conidEx(), conidEx)) { // ignore requests for the contract already shown
            super.showQuoteDetails(conidEx, secType);
        }
    }

    @Override
    public boolean loadWebApp(WebDrivenUrlHolder url) {
        // A reload starts a fresh page, so an earlier auth failure should no longer hide the
        // "more" link.
        if (url.webViewReloadRequired()) {
            // reset the auth state when the webview gets reloaded
            m_authSucceeded = true;
        }
        final boolean result = super.loadWebApp(url);
        if (result) {
            // The web view is shown only after the superclass reports a successful load.
            WebDrivenSubscription.showOrHideWebView(true, contextProvider());
        }
        return result;
    }

    @Override
    public boolean errorHandle(int reqId, String errorMessage) {
        // The failure flag is set before the consumer check, so it is recorded even when false is
        // returned because no provider exists.
        m_authSucceeded = false;
        final PerformanceDetailsWebViewWrapper consumer = (PerformanceDetailsWebViewWrapper)contextProvider();
        if (consumer == null) {
            S.err("RestWebAppSectionSubscription.onSsoRequestFailed: no consumer found");
            return false;
        }

        // With a provider present, the error is passed on and true reports that it was handled.
        IWebDrivenContextProvider.processError(reqId, errorMessage, consumer);
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + m_sectionWrapper.id() + ";conidForURL=" + conidForURL();
    }

    @Override
    public String fileName() {
        // The page file name is the section type plus ".html"; for example, a type printing as
        // "ratios" gives "ratios.html".
        return m_sectionWrapper.type() + ".html";
    }

    @Override
    public void doHandshake() { }

    @Override
    public WebDrivenHandshakePayload handshakePayload() {
        return null;
    }

    public boolean isAuthSucceeded() {
        return m_authSucceeded;
    }

    public Integer conidForURL() {
        return m_conidForURL;
    }

    /**
     * Sets the conid that both readiness and the URL logic read.
     */
    public void conidForURL(Integer conidForURL) {
        m_conidForURL = conidForURL;
    }

    /**
     * Will update the state of the section within the subscription;
     * only expanded sections are ready to subscribe
     */
    public void sectionExpanded(boolean isExpanded) {
        m_sectionExpanded = isExpanded;
    }

    /**
     * URL logic bound to its outer subscription; it needs an enclosing instance and takes its
     * conid from it.
     */
    public class RestWebAppSectionURLLogic extends FundamentalWebAppBaseUrlLogic {

        public RestWebAppSectionURLLogic(RestWebAppDataHolder url, IRestWebappProvider provider) {
            super(url, provider);
        }

        @Override
        public Integer conid() {
            // Reads the outer field at call time, so a conid set after construction is still used
            // when the URL is composed.
            return RestWebAppSectionSubscription.this.conidForURL();
        }

        @Override
        public UrlParamInjectMethod injectConidMethod() {
            // The conid replaces a parameter in the URL rather than being added as a new one.
            return UrlParamInjectMethod.REPLACE;
        }

        @Override
        public boolean addShowFinLens() {
            return true;
        }
    }
}
