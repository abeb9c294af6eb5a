/*
 * Adapts a section's inflated web app layout to IWebDrivenContextProvider, so that a
 * Gen2BaseWebAppProcessor can drive the section's web view. The constructor finds the views and
 * creates the processor with this wrapper as its provider. It then sets up the web view, starts
 * the loading animation and registers the wrapper with the subscription. The processor's callbacks
 * are passed on to the section, and destroy undoes the registration before releasing the processor
 * and web view.
 */
package cylerel.activity.performancedetails;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import cylerel.activity.contractdetails2.BaseWebViewCdSectionWrapper;
import cylerel.activity.melneno.IWebDrivenContextProvider;
import cylerel.activity.melneno.WebDrivenSubscription;
import cylerel.activity.melneno.restapiwebapp.Gen2BaseWebAppProcessor;
import cylerel.app.R;
import cylerel.shared.util.BaseUIUtil;

import melneno.WebAppType;

/**
 * Holds the web view of a web app section (web_driven_layout_section inflated in the section):
 * it makes the processor that drives the web view and hosts the section's subscription.
 */
public class PerformanceDetailsWebViewWrapper implements IWebDrivenContextProvider {
    private final BaseWebViewCdSectionWrapper m_section;
    private final WebDrivenSubscription m_subscription;
    private final View m_contentView;
    private final View m_loadingSign;
    private final TextView m_loadingText;
    private final View m_progressBar;
    private final Gen2BaseWebAppProcessor m_processor;
    private WebView m_webView;

    public PerformanceDetailsWebViewWrapper(BaseWebViewCdSectionWrapper section, View root, WebDrivenSubscription subscription) {
        m_section = section;
        m_subscription = subscription;
        m_webView = root.findViewById(R.id.tws_web_view);
        m_contentView = root.findViewById(R.id.web_app_content);
        m_loadingSign = root.findViewById(R.id.web_app_loading_sign);
        m_loadingText = root.findViewById(R.id.web_app_loading_text);
        m_progressBar = root.findViewById(R.id.web_app_progress_bar);
        // The processor is created before the wrapper registers with the subscription, so
        // webAppProcessor() already returns it once the subscription can reach this wrapper.
        m_processor = Gen2BaseWebAppProcessor.createProcessor(this);
        m_processor.setupWebView(m_webView);
        m_processor.startLoadingAnimation();
        subscription.contextProvider(this);
    }

    @Override
    public Activity activity() {
        return m_section.helper().activity();
    }

    @Override
    public WebDrivenSubscription subscription() {
        return m_subscription;
    }

    @Override
    public WebView webView() {
        return m_webView;
    }

    /** A section keeps its web view. */
    @Override
    public WebView renewWebView() {
        return m_webView;
    }

    @Override
    public View contentView() {
        return m_contentView;
    }

    @Override
    public View loadingSign() {
        return m_loadingSign;
    }

    @Override
    public TextView loadingText() {
        return m_loadingText;
    }

    @Override
    public View loadingProgressBar() {
        return m_progressBar;
    }

    @Override
    public WebAppType webappType() {
        return m_section.webAppType();
    }

    @Override
    public boolean contentIsEmpty() {
        // Content counts as empty when there is no web view or when BaseUtils.isNull says its
        // current URL is null.
        return m_webView == null || BaseUtils.isNull(m_webView.getUrl());
    }

    @Override
    public boolean supportsWebappHeightInstruction() {
        return true;
    }

    @Override
    public void onWebappReady(String url, Integer httpErr) {
        // The content view is made visible before the section hears of the load; httpErr is passed
        // through unchanged and may be null.
        BaseUIUtil.visibleOrGone(m_contentView, true);
        m_section.onPageLoaded(httpErr);
    }

    @Override
    public void onAttemptToLoadEmptyURL() {
        // An empty URL is reported through the shared error path with code 0 and the localized
        // not-available text.
        IWebDrivenContextProvider.processError(0, activity().getString(R.string.WEB_APP_NOT_AVAILABLE), this);
    }

    @Override
    public void sendHandshakeIfNeeded() {
        // The handshake is sent only for web app types that interact with the server, and
        // isHandshakeSent keeps repeated calls from sending it again.
        if (webappType().iServerInteraction() && !m_subscription.isHandshakeSent()) {
            m_subscription.doHandshake();
        }
    }

    @Override
    public Gen2BaseWebAppProcessor webAppProcessor() {
        return m_processor;
    }

    @Override
    public boolean handlesSSO() {
        return webappType().needSSO();
    }

    @Override
    public boolean pageLoaded() {
        return m_processor.pageLoaded();
    }

    @Override
    public void sendToWebApp(String data) {
        m_processor.sendToWebApp(data);
    }

    /** The section is gone: the web view and its processor are dropped. */
    public void destroy() {
        // Unregistering first stops the subscription from reaching this wrapper while its
        // processor and web view are being destroyed.
        m_subscription.contextProvider(null);
        m_processor.destroy();
        m_webView.destroy();
    }
}
