/*
 * Connects an Android WebView to a hosting screen supplied through IWebDrivenContextProvider.
 * setupWebView configures settings, installs the inner WebViewClient, a chrome client and a
 * download listener, and registers JavaScript bridges under "$app", "$blobSupport" and "$ws".
 * loadWebViewData loads the requested URL on the UI thread. The WebViewClient records main-frame
 * errors in m_loadingErrorCode and, when the page finishes, calls onLoadingFinished; that method
 * runs injections and reveals the web view, unless the web app type waits for a "ready" message
 * that arrives through $app.sendJSON. Data flows both ways: web app JSON goes to the subscription,
 * and native data returns as injected JavaScript calls. destroy notifies the bridges and drops the
 * provider, after which the methods that check m_contextProvider for null return early.
 */
package cylerel.activity.melneno.restapiwebapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import control.Control;

import cylerel.activity.base.IAccountChooserProvider;
import cylerel.activity.base.IWebAppBackButtonProcessor;
import cylerel.activity.melneno.IWebDrivenContextProvider;
import cylerel.activity.melneno.WebDrivenFragment;
import cylerel.activity.melneno.WebDrivenSubscription;
import cylerel.app.R;
import cylerel.app.TwsApp;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.login.LanguageManager;
import cylerel.shared.app.ADeviceInfo;
import cylerel.shared.app.BaseClient;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.SharedPersistentStorage;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.ui.component.GuardedWebView;
import cylerel.shared.ui.component.IPrivacyModeHolder;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.MobileTool;
import cylerel.shared.util.TwsLinkUtil;
import cylerel.shared.util.TwsThemeUtils;
import cylerel.shared.util.WebHtmlUtil;
import cylerel.shared.web.DownloadManagerMediator;
import cylerel.shared.web.DynamicWebAppParams;
import cylerel.shared.web.IGen2WebappProcessor;
import cylerel.shared.web.JSInjector;
import cylerel.shared.web.WebChromeClientWithInjections;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.Base64;
import utils.BaseLinkUtil;
import utils.BaseUrlLogic;
import utils.NamedLogger;
import utils.Optional;
import utils.S;
import utils.StringUtils;
import utils.WrapperLogger;

import melneno.BaseWebChromeClient;
import melneno.WebAppType;
import melneno.WebDrivenUrlHolder;

import ws.StompRequest;
import ws.services.BaseWebSocketService;
import ws.services.ServiceFactory;

public class Gen2BaseWebAppProcessor implements IGen2WebappProcessor, DownloadManagerMediator.IDownloadMediatorHelper {
    /**
     * Hosts whose http and https links are handed to an external app instead of staying in the web
     * view; overrideUrlLoading compares each entry for exact equality with the link's host.
     */
    public static final List s_forcedToOpenExternally = List.of("play.google.com");

    public final ILog m_logger;

    public WebChromeClientWithInjections m_chromeClient;

    public IWebDrivenContextProvider m_contextProvider;

    /**
     * Set to true by the first onLoadingFinished after a reset, and cleared by resetLoading at
     * each handled page start, so pageLoaded and startLoadingAnimation describe the current page
     * only.
     */
    public AtomicBoolean m_loaded = new AtomicBoolean(false);
    /**
     * Holds the main-frame network error code or HTTP status from the WebViewClient error
     * callbacks. It is cleared only in loadWebViewDataInt before a new load, so the value carries
     * over to onPageFinished of that load and picks between the success path and the error path.
     */
    public Integer m_loadingErrorCode = null;
    /**
     * Copy of the error code passed to the first onLoadingFinished of a load;
     * updateUIonWebappReady reports it to the provider.
     */
    public Integer m_httpErrorCode;

    /**
     * Maps a bridge name to its bridge object. jsInterfacesMap fills it and destroy walks it, so
     * each bridge gets an onDestroy call before the map is emptied.
     */
    public final Map m_jsInterfacesMap = new ConcurrentHashMap<>();
    /**
     * Read-only views of the caller's maps, or null. The options are merged into the "$app"
     * bridge's requestedOption result and passed to the page-loaded injections; the params are
     * merged into requestedParam.
     */
    public final Map m_webAppExtraOptions;
    public final Map m_webAppExtraParams;

    public static Gen2BaseWebAppProcessor createProcessor(IWebDrivenContextProvider provider){
        return createProcessor(provider, null, null);
    }

    public static Gen2BaseWebAppProcessor createProcessor(IWebDrivenContextProvider provider, Map webAppExtraOptions, Map webAppExtraParams){
        return new Gen2BaseWebAppProcessor(provider, webAppExtraOptions, webAppExtraParams);
    }

    public Gen2BaseWebAppProcessor(IWebDrivenContextProvider provider){
        this(provider, null, null );
    }

    public Gen2BaseWebAppProcessor(IWebDrivenContextProvider provider, Map webAppExtraOptions, Map webAppExtraParams ){
        m_contextProvider = provider;
        // The logger name carries the instance hashCode, so log lines from several processors can
        // be told apart.
        m_logger = new NamedLogger(loggerName() + "@" + hashCode());
        m_logger.log(".new instance");
        // Collections.unmodifiableMap wraps the caller's map without copying it: the bridges
        // cannot change it, but later changes by the caller still show through.
        m_webAppExtraOptions = webAppExtraOptions != null ? Collections.unmodifiableMap(webAppExtraOptions) : null;
        m_webAppExtraParams = webAppExtraParams != null ? Collections.unmodifiableMap(webAppExtraParams) : null;
    }

    public DownloadManagerMediator downLoadManagerMediator() {
        return m_downloadListener;
    }

    /**
     * Each bridge's onDestroy runs before the map is cleared; the WebSocket bridge uses it to
     * unregister its status listener. Nulling the provider makes later web view callbacks and
     * bridge calls that check it return early.
     */
    public void destroy() {
        logger().log(".destroy");
        m_jsInterfacesMap.forEach( (BiConsumer<String, BaseWebappBridge>) (k, v) -> v.onDestroy());
        m_jsInterfacesMap.clear();
        m_contextProvider = null;
        if( m_chromeClient != null ) {
            m_chromeClient.destroy();
        }
    }

    /**
     * The steps run in a fixed order: container visibility is set from the web app type (the
     * container stays hidden until load when hideContainerBeforeWebappLoaded is true), then
     * settings, the clients, the bridges and the download listener are added, and customizeWebView
     * runs last. createWebChromeClient may store m_chromeClient here, which resetLoading and
     * destroy rely on.
     */
    public void setupWebView( WebView view ){
        if( m_contextProvider == null ){
            return;
        }
        BaseUIUtil.visibleOrGone(m_contextProvider.contentView(), !m_contextProvider.webappType().hideContainerBeforeWebappLoaded());
        setupWebViewSettings( view );
        view.setWebViewClient( createWebViewClient() );
        view.setWebChromeClient( createWebChromeClient() );
        view.setVerticalScrollBarEnabled(m_contextProvider.isWebViewVScrollVisible());
        view.setHorizontalScrollBarEnabled(m_contextProvider.isWebViewHScrollVisible());

        prepareJSInterfaces( view );
        // The listener is kept in a field because downLoadManagerMediator and restartDownload use
        // it; it stays null until setupWebView gets this far.
        m_downloadListener = createDownloadListener(m_contextProvider.subscription());
        view.setDownloadListener(m_downloadListener);
        customizeWebView(view);
    }

    public boolean pageLoaded() {
        return m_loaded.get();
    }

    public void contextProvider(IWebDrivenContextProvider provider) {
        m_contextProvider = provider;
        m_logger.log(".contextProvider: "+ provider);
    }

    @Override
    public Activity getActivity(){
        return m_contextProvider != null ? m_contextProvider.activity() : null;
    }

    @Override
    public boolean emptyContentDetected(){
        return m_contextProvider != null && m_contextProvider.contentIsEmpty();
    }

    @Override
    public void onEmptyContent() {
        if( m_contextProvider != null ){
            BaseUIUtil.visibleOrGone(m_contextProvider.loadingSign(), true);
            BaseUIUtil.visibleOrGone(m_contextProvider.webView(), false);
            TextView view = m_contextProvider.loadingText();
            if( view != null ){
                view.setText(L.getString(R.string.DOWNLOADING_FILE));
                BaseUIUtil.visibleOrGone(view, true);
            }
        }
    }

    public DownloadFileListener createDownloadListener(WebDrivenSubscription subscription){
        return new DownloadFileListener(this, m_logger, subscription );
    }

    public android.webkit.WebViewClient createWebViewClient(){
        return new WebViewClient();
    }

    /**
     * Called with null from onLoadingFinished, or on the UI thread from
     * handleSpecificWebappMessages when the web app sends "ready". The layout height changes only
     * when the height is positive and the provider supports height instructions; any other value
     * keeps the current layout.
     */
    public void updateUIonWebappReady(Integer layoutHeight){
        if( m_contextProvider == null ){
            logger().log(".updateUIonWebappReady UI can't be updated. Context provider is null");
            return;
        }
        WebView view = m_contextProvider.webView();
        if( view != null ) {
            int height = S.safeUnbox(layoutHeight, 0);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if( height > 0 && m_contextProvider.supportsWebappHeightInstruction()) {
                params.height = height;
                view.setLayoutParams(params);
            }
            BaseUIUtil.visibleOrGone( m_contextProvider.webView(), true);
        }
        BaseUIUtil.visibleOrGone( m_contextProvider.loadingSign(), false );
        BaseUIUtil.visibleOrGone( m_contextProvider.loadingText(), false );
        if( m_contextProvider.loadingProgressBar() != null ){
            BaseUIUtil.visibleOrGone( m_contextProvider.loadingProgressBar(), false );
        }
        // The provider receives the page's current URL and the HTTP error code recorded at finish.
        // The account chooser is shown only when the web app type supports it and the provider
        // implements IAccountChooserProvider.
        m_contextProvider.onWebappReady(m_contextProvider.webView().getUrl(), m_httpErrorCode);
        if( m_contextProvider.webappType().supportAccountChooser() && m_contextProvider instanceof IAccountChooserProvider){
            ((IAccountChooserProvider)m_contextProvider).showAccountChooserInGUI(true);
        }
    }

    public void onLoadingStarted(){
        resetLoading();
    }


    /**
     * Only the injection-capable client is kept in m_chromeClient, so resetLoading and destroy
     * affect only that client; a plain BaseWebChromeClient is not tracked.
     */
    public WebChromeClient createWebChromeClient(){
        if( m_contextProvider == null ) {
            logger().err(".createWebChromeClient context provider missed. Using BaseWebChromeClient");
            return new BaseWebChromeClient();
        }
        if( m_contextProvider.webappType().needJSInjections() ) {
            return m_chromeClient = new WebChromeClientWithInjections(this);
        } else {
            return new BaseWebChromeClient();
        }
    }

    /**
     * Runs at each handled page start through onPageStarted, so the next onPageFinished counts as
     * the first finish again and the injections repeat for the new page.
     */
    public void resetLoading(){
        m_loaded.set(false);
        if( m_chromeClient != null ) {
            m_chromeClient.resetInjectionState();
        }
    }

    public void startLoadingAnimation(){
        // The loading sign is shown only while the current page has not finished loading;
        // otherwise nothing changes.
        if( m_contextProvider != null && !m_loaded.get() ) {
            BaseUIUtil.visibleOrGone(m_contextProvider.loadingSign(), true);
        }
    }

    /**
     * Each bridge is exposed to page JavaScript under its map key. WebView makes added interfaces
     * visible to pages loaded afterwards, which is why setupWebView registers them before any
     * loadUrl.
     */
    public void prepareJSInterfaces(WebView webView) {
        Map m = jsInterfacesMap();
        for( Object name : m.keySet()) {
            webView.addJavascriptInterface( (BaseWebappBridge) m.get(name), name.toString());
        }
    }

    /**
     * Each call creates fresh bridges and replaces any entries under the same keys. Only the
     * "$app" bridge receives the extra options and params.
     */
    public Map jsInterfacesMap(){
        Gen2BaseWebAppProcessor.Gen2BaseWebappBridge appBridge = new Gen2BaseWebAppProcessor.Gen2BaseWebappBridge();
        appBridge.extraOptions(m_webAppExtraOptions);
        appBridge.extraParams(m_webAppExtraParams);
        m_jsInterfacesMap.put("$app", appBridge);
        m_jsInterfacesMap.put("$blobSupport", new BlobSupportWebappBridge());
        m_jsInterfacesMap.put("$ws", new WebSocketWebappBridge());
        return m_jsInterfacesMap;
    }


    public void customizeWebView( WebView view ) {
        view.setBackgroundColor(m_contextProvider.webViewBackgroundColor());
        view.setOverScrollMode( m_contextProvider.webViewOverscrollMode());
    }

    /**
     * JavaScript and DOM storage are enabled because the bridges and injections need script. Zoom,
     * multiple windows, the media gesture rule and local web app access are set only when a
     * provider is present.
     */
    public void setupWebViewSettings(WebView view) {
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultFontSize(BaseUIUtil.webViewDefaultFontSize());
        webSettings.setTextZoom(100); // disable usage of setting from settings app
        if( m_contextProvider != null ) {
            if( m_contextProvider.isWebViewZoomAllowed()){
                setupZoom(webSettings);
            }
            webSettings.setSupportMultipleWindows(m_contextProvider.allowToOpenNewWindow());
            webSettings.setMediaPlaybackRequiresUserGesture(m_contextProvider.isWebViewMediaPlaybackRequiresUserGesture());

            WebHtmlUtil.setupAccessToLocalWebapp( view );
        }
    }

    /**
     * The work is posted to the UI thread, and the provider is checked again inside the runnable
     * because destroy may clear it in between. When a reload is required, the provider supplies a
     * new web view through renewWebView. A null URL is reported through onAttemptToLoadEmptyURL
     * instead of being loaded.
     */
    public void loadWebViewData(WebDrivenUrlHolder urlHolder){
        if( m_contextProvider != null ) {
            Activity activity = m_contextProvider.activity();
            if( activity != null ) {
                activity.runOnUiThread( () -> {
                    if( m_contextProvider != null ) {
                        WebView webView = urlHolder.webViewReloadRequired() ? m_contextProvider.renewWebView() : m_contextProvider.webView();
                        if( webView != null) {
                            if (BaseUtils.isNotNull(urlHolder.url())) {
                                loadWebViewDataInt(webView, urlHolder);
                            } else {
                                m_contextProvider.onAttemptToLoadEmptyURL();
                                m_logger.log(".loadWebViewData Web app not loaded, url is null", WebDrivenFragment.DEBUG_WEB_APPS);
                            }
                        }
                    } else {
                        m_logger.err(".loadWebViewData Webapp is not loaded. context is null");
                    }
                });
            } else {
                m_logger.err(".loadWebViewData Webapp is not loaded. Activity is null");
            }
        }
    }

    /**
     * Loads only when one of these holds: a server-interacting web app has no handshake ack yet, a
     * reload is required, the decoded current URL differs from the requested one, or the previous
     * page has not finished loading. Because && binds tighter than ||, the handshake test applies
     * only to server-interacting types. Example: the same URL, already loaded, no reload requested
     * and the ack received, so nothing happens.
     */
    public void loadWebViewDataInt(WebView webView, WebDrivenUrlHolder urlHolder){
        if (m_contextProvider == null ) {
            return;
        }
        String currentURL = webView.getUrl();
        if( BaseUtils.isNotNull(currentURL) ) {
            currentURL = S.safeDecodeURL(currentURL, logger());
        }
        String requestedUrl = urlHolder.url();
        if (m_contextProvider.webappType().iServerInteraction() && !m_contextProvider.subscription().handShakeAckReceived()
                || urlHolder.webViewReloadRequired() || !BaseUtils.equals(currentURL, requestedUrl) || !pageLoaded()) {
            // The cookie data is added before loadUrl so the first request of the load already
            // carries it.
            WebHtmlUtil.addMandatoryAMDataToCookie(requestedUrl, webView.getContext());
            String requestedUrlForLogging = getUrlForLogging(requestedUrl);
            // Clearing the old error means onPageFinished of this load judges only errors from
            // this load.
            m_loadingErrorCode = null;
            if( webView instanceof GuardedWebView ) {
                ((GuardedWebView)webView).loadUrl(requestedUrl, requestedUrlForLogging);
            } else {
                webView.loadUrl(requestedUrl);
            }
            m_logger.log(".loadWebViewData Web app loaded. URL = " + requestedUrlForLogging, WebDrivenFragment.DEBUG_WEB_APPS);
        }
    }


    /**
     * The data is inserted verbatim as the argument of $app.receive, so it must already be a valid
     * JavaScript expression such as a JSON literal. Null data is ignored, and the injection runs
     * on the UI thread.
     */
    public void sendToWebApp(String processedData) {
        if (m_contextProvider == null ) {
            return;
        }
       if( processedData != null ) {
            if( Control.logAll()) {
                m_logger.log(".sendToWebApp processedData: "+ obfuscateUserName(processedData), true);
            }
            Activity activity = m_contextProvider.activity();
            WebView webView = m_contextProvider.webView();
            if( activity != null && webView != null ) {
                activity.runOnUiThread( () -> JSInjector.makeInjections(webView, Collections.singletonList(prepareJSExpression(processedData)), Optional.empty(), Optional.of(logger())) );
            }
        }
    }

    /**
     * Example: {"a":1} becomes javascript:$app.receive({"a":1}).
     */
    public String prepareJSExpression(String jsConstruction){
        return "javascript:$app.receive("+ jsConstruction +")";
    }

    /**
     * getAndSet lets only the first call after resetLoading act, so a second onPageFinished for
     * the same load is ignored. Injections run only when there is no HTTP error, the web view
     * exists and the type needs injections. When the type shows an on-ready message, the UI reveal
     * waits for "ready". With no provider, updateUIonWebappReady still runs, and it logs and
     * returns.
     */
    public void onLoadingFinished(Integer httpLoadingError ) {
        if ( ! m_loaded.getAndSet(true) ) {
            m_httpErrorCode = httpLoadingError;
            if( m_contextProvider != null ){
                WebView webView = m_contextProvider.webView();
                WebAppType webAppType = m_contextProvider.webappType();
                boolean hasOnReadyMessage = webAppType.showOnReadyMessage();
                if (httpLoadingError == null && webView != null && webAppType.needJSInjections() ) {
                    jsInjectionsOnPageLoaded( webView );
                }
                if( hasOnReadyMessage ){ //UI is updated in GUI when page "ready" message is handled
                    return;
                }
            }
            updateUIonWebappReady(null);
        }
    }

    public void jsInjectionsOnPageLoaded(WebView webView){
        // The page-loaded injections are built from this processor and the extra options, then run
        // on the given web view.
        JSInjector.makeInjections(webView, JSInjector.paramsInjectionsForPageLoaded(this, m_webAppExtraOptions, logger()), Optional.empty(), Optional.of(logger()));
    }

    /**
     * The response is inserted verbatim as the argument of nativeHttpResponse and injected on the
     * UI thread; a null response or a missing provider does nothing.
     */
    public void sendHttpResponseToWebApp(String response) {
        if( response != null && m_contextProvider != null ) {
            String jsExpression = "javascript:nativeHttpResponse("+ response +")";
            Activity activity = m_contextProvider.activity();
            WebView webView = m_contextProvider.webView();
            if( activity != null && webView != null ) {
                activity.runOnUiThread( () -> JSInjector.makeInjections(webView, Collections.singletonList(jsExpression), Optional.empty(), Optional.of(logger())) );
            }
        }
    }

    /**
     * Forwards the raw string unchanged to the subscription; with no subscription it only logs an
     * error.
     */
    public void sendToNativeAppInt(String processedData) {
        if (m_contextProvider == null ) {
            return;
        }
        WebDrivenSubscription subscription = m_contextProvider.subscription();
        if(subscription != null ) {
            subscription.send(processedData);
        } else {
            m_logger.err(".sendToNativeApp failed due null subscription");
        }
    }

    /**
     * Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
     */
    public void setupZoom(WebSettings webSettings) {
        webSettings.setSupportZoom( true );
        webSettings.setBuiltInZoomControls( true );
        webSettings.setDisplayZoomControls( false );
    }

    public String getUrlForLogging(String url) {
        return BaseUIUtil.obfuscateUserMentionsForLog(url);
    }

    /**
     * Masks the current user name (BaseUrlLogic.userName) in text before it is logged.
     */
    public static String obfuscateUserName(String str){
        return StringUtils.obfuscateSensitiveDataForLog(str, BaseUrlLogic.userName());
    }

    /**
     * Each page event is handled only when processingAllowed reports a subscribed subscription;
     * otherwise the events are only logged.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        public final MobileTool.IMobileToolDataProvider m_dataProviderStub = new MobileTool.IMobileToolDataProvider() {
            @Override
            public List getDisplayRules() {
                return null;
            }

            @Override
            public String getTitle() {
                return null;
            }
        };

        /**
         * Returns false when the provider or its subscription is missing. In that case
         * onPageStarted and onPageFinished leave m_loaded and the UI unchanged.
         */
        public final boolean processingAllowed(){
            if( m_contextProvider == null ) {
                logger().warning(".processingAllowed Context provider missed");
                return false;
            }
            BaseSubscription subscription = m_contextProvider.subscription();
            if( subscription != null ) {
                return subscription.subscribed();
            }
            logger().warning(".processingAllowed Context subscription missed");
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bg) {
            String loggingURL = getUrlForLogging(url);
            logger().log(".onPageStarted URL: " + loggingURL + (m_loadingErrorCode != null ? " with HTTP error: " + m_loadingErrorCode : ""));
            if (processingAllowed()) {
                onLoadingStarted();
            }
            super.onPageStarted(view, url, bg);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            String loggingURL = getUrlForLogging(url);
            logger().log(".onPageFinished URL: " + loggingURL + (m_loadingErrorCode != null ? " with HTTP error: " + m_loadingErrorCode : ""));
            super.onPageFinished(view, url);
            if (processingAllowed()) {
                if (m_loadingErrorCode == null) {
                    if( m_contextProvider != null ) {
                        WebDrivenSubscription subscription = m_contextProvider.subscription();
                        if( subscription != null ) {
                            if (m_contextProvider.webappType().iServerInteraction() && !subscription.isHandshakeSent()) { // handshake may have been sent already
                                m_contextProvider.sendHandshakeIfNeeded();
                            }
                            subscription.onPageFinished(S.safeDecodeURL(url, logger()));
                        }
                    }
                } else {
                    // make the error page text readable in dark theme
                    if( view != null && TwsThemeUtils.isDarkTheme(view.getContext())) {
                        // The recoloring runs on the UI thread after a 100 ms delay.
                        BaseTwsPlatform.invokeInUIThread( () -> {
                            JSInjector.makeInjections(view, Collections.singletonList("document.body.style.color = \"white\""), Optional.empty(), Optional.of(logger()) );
                        }, 100);
                    }
                }
                onLoadingFinished( m_loadingErrorCode );
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Boolean overridden = overrideUrlLoading(view, request.getUrl());
            return overridden == null ? super.shouldOverrideUrlLoading(view, request) : overridden.booleanValue();
        }


        public List forcedToOpenExternally(){
            return s_forcedToOpenExternally;
        }

        /**
         * Checks run in order: SSO scheme, app links, blob, http/https, web app storage, and then
         * anything else opens externally. With no provider it returns false, so the web view loads
         * the URL. With no activity it returns null, which means default handling.
         */
        public final Boolean overrideUrlLoading(WebView view, Uri url) {
            if( m_contextProvider == null ) {
                return false;
            }

            Activity activity = m_contextProvider.activity();
            if( activity != null) {
                String requestedUrlForLogging = url.toString();
                if(BaseLinkUtil.isSSOLink(url.getScheme())) {
                    if (BaseUtils.isNotNull(BaseClient.instance().ssoBaseUrl()) && Control.instance().isLoggedIn()) { // If we have ssoBaseUrl from Login, process SSO URL internally
                        return AssoAuthenticator.openBrowserForSSOLink(activity, requestedUrlForLogging);

                    }
                    // fall back to classic link if we can't process it internally
                    String retUrl = "https://login.example/sso/Login?" + requestedUrlForLogging.substring(6);
                    // The rebuilt URL is passed to BaseClient.openUrl, and its result decides
                    // whether the web view drops the load.
                    return BaseClient.instance().openUrl(retUrl, true);
                }

                // A null result from openTwsLink counts as handled, so the web view is told not to
                // load the URL.
                if( TwsLinkUtil.openTwsLink(activity, url, getMobileToolDataProvider()) == null ) {
                    return true;
                }

                String scheme = url.getScheme();
                if(  BaseLinkUtil.isBlobLink(scheme) ){  // let web app handle "blob" protocol
                    return false;
                }
                // http links stay in the web view unless their host is forced to open externally
                if( BaseLinkUtil.isHTTPLink(scheme) || BaseLinkUtil.isHTTPSLink(scheme) ) {
                    // A link whose host equals a listed host is opened externally. If that
                    // succeeds, the web app activity is closed, through finishWebAppActivity when
                    // the activity supports it. If opening throws, the error is logged and control
                    // falls through to the storage check and the final external open.
                    if( forcedToOpenExternally().stream().anyMatch(host -> host.equals(url.getHost())) ){
                        try {
                            boolean success = BaseUIUtil.openUrlExternallyIfPossible(activity, url, logger());
                            if( success ){
                                if( activity instanceof IWebAppBackButtonProcessor ) {
                                    ((IWebAppBackButtonProcessor) activity).finishWebAppActivity();
                                } else {
                                    activity.finish();
                                }
                            }
                            return success;
                        } catch (Throwable e) {
                            logger().err(String.format("failed to open \"%s\" externally", url), e);
                        }
                    } else {
                        // Any other http or https link gets the mandatory cookie data and then
                        // loads inside the web view.
                        WebHtmlUtil.addMandatoryAMDataToCookie(requestedUrlForLogging, view.getContext());
                        return false;
                    }
                }

                // Links into web app storage are never handed to an external app; returning false
                // keeps them in the web view.
                if( SharedPersistentStorage.instance().isLinkToWebAppStorage(url) ){
                    logger().err(String.format("Gen2BaseWebAppProcessor '%s' can't be opened externally", url));
                    return Boolean.FALSE;
                }

                // The URL is masked and logged only when extended logging is on.
                if( logger().extLogEnabled() ) {
                    requestedUrlForLogging = m_contextProvider.webAppProcessor().getUrlForLogging(requestedUrlForLogging);
                    logger().log(".WebViewClient.overrideUrlLoading: request " + requestedUrlForLogging + " overridden");
                }
                // Any remaining scheme goes to an external app, and the result decides whether the
                // load is cancelled. An exception yields null, so default handling applies.
                try {
                    return BaseUIUtil.openUrlExternallyIfPossible(activity, url, logger());
                } catch (Throwable e) {
                    logger().err(String.format("failed to open \"%s\" externally", url), e);
                    return null;
                }
            }
            logger().err(".WebViewClient.shouldOverrideUrlLoading: can't get activity to start dialer");
            return null;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures are recorded, so a failed subresource does not send the
            // page down the error path.
            if (request.isForMainFrame()) {  // The error occurred in the main frame
                m_loadingErrorCode = error.getErrorCode();
            }
        }
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Example: a main document answered with 404 sets m_loadingErrorCode to 404, and the
            // following onPageFinished skips the handshake and the injections.
            if (request.isForMainFrame()) {
                m_loadingErrorCode = errorResponse.getStatusCode();
            }
        }

        /**
         * The stub answers null for both the display rules and the title.
         */
        public MobileTool.IMobileToolDataProvider getMobileToolDataProvider() {
            return m_dataProviderStub;
        }
    };

    /**
     * Base for every object in m_jsInterfacesMap. destroy calls onDestroy on each one, and this
     * default does nothing.
     */
    public static abstract class BaseWebappBridge {

        public void onDestroy() {
            // NOP
        }
    }

    /**
     * Bridge registered as "$app". It receives web app messages and serves the option and
     * parameter maps the page asks for.
     */
    public class Gen2BaseWebappBridge extends BaseWebappBridge {
        public Map m_extraOptions;
        public Map m_extraParams;

        /**
         * Throttle for handleURLOpen: it is set while an open is in progress and cleared by a
         * delayed task.
         */
        public final AtomicBoolean m_urlOpenLatch = new AtomicBoolean();

        @JavascriptInterface
        public void handleURLOpen(String url) {
            if(!m_urlOpenLatch.getAndSet(true)) {
                BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
                    BaseClient.instance().openUrl(url);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> m_urlOpenLatch.set(false), 350); // enable url handling again in 350ms
                });
            }
        }

        @JavascriptInterface
        public void nativeHttpRequest( String rawData ) {
            if(rawData != null) {
                IWebDrivenContextProvider contextProvider = m_contextProvider;
                if( contextProvider != null ) {
                    WebDrivenSubscription subscription = contextProvider.subscription();
                    if ( subscription != null ) {
                        subscription.httpRequest(rawData);
                    } else {
                        m_logger.err(".Gen2BaseWebappBridge.nativeHttpRequest failed due null subscription");
                    }
                }
            }
        }

        @JavascriptInterface
        public void sendJSON( String rawData ) {
            if (Control.logAll()) {
                m_logger.log(".Gen2BaseWebappBridge.sendJSON rawData: " + (BaseUtils.isNotNull(rawData) ? obfuscateUserName(rawData) : "empty string"), WebDrivenFragment.DEBUG_WEB_APPS);
            }
            if( !BaseUtils.isNotNull( rawData ) || !handleSpecificWebappMessages(rawData) ) {
                sendToNativeAppInt(rawData);
            }
        }

        @JavascriptInterface
        public final String requestedOption() {
            String result = JSInjector.mapToJSON(collectRequestedOptionsMap(), logger()).toString();
            if (logger().logAll()) {
                logger().log(".Gen2BaseWebappBridge.requestedOption data = " + obfuscateUserName(result));
            }
            return result;
        }

        @JavascriptInterface
        public final String requestedParam() {
            String result = JSInjector.mapToJSON(collectRequestedParamsMap(), logger()).toString();
            if (logger().logAll()) {
                logger().log(".Gen2BaseWebappBridge.requestedParam data = " + obfuscateUserName(result));
            }
            return result;
        }

        /**
         * Fixed entries come first, then the dynamic app parameters, taken from the activity or
         * from the application context when there is no provider. privacyMode is true only when
         * the subscription supports it and the activity is an IPrivacyModeHolder reporting it. The
         * SSO header is added only when the provider handles SSO and the response holder is valid;
         * X-USERNAME is left out when no user name is known.
         */
        public Map mandatoryOptionsMap(){
            Map options = new HashMap();
            options.put("englishNumbers", true);
            options.put("platform", "android");
            options.put("fontSize", BaseUIUtil.webViewDefaultFontSize());
            options.put("language", getCurrentAppLangAndRegion());
            IWebDrivenContextProvider provider = m_contextProvider;
            if( provider != null ) {
                WebDrivenSubscription subscription = provider.subscription();
                Activity activity = provider.activity();
                options.putAll(DynamicWebAppParams.asNameValueMap(m_contextProvider.activity())); // add mandatory dynamic app parameters
                options.put("privacyMode", subscription != null && subscription.privacyModeSupport() && activity instanceof IPrivacyModeHolder? ((IPrivacyModeHolder)activity).privacyMode() : false);
                if( provider.handlesSSO() ) { // add SSO data
                    RestWebAppSsoParamsMgr.SSOTypeForWebApps ssoType = RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2;
                    RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoResponseParamsHolder = RestWebAppSsoParamsMgr.getSSOResponseHolder(ssoType);
                    if (ssoResponseParamsHolder.isValid()) {
                        options.put("userid", ssoResponseParamsHolder.userId());
                        Map header = new HashMap();
                        header.put("X-XYZAB", ssoResponseParamsHolder.xyzabToken());
                        header.put("X-USERID", ssoResponseParamsHolder.userId());
                        if( BaseUtils.isNotNull(BaseUrlLogic.userName() )){
                            header.put("X-USERNAME", BaseUrlLogic.userName());
                        }
                        header.put("X-SERVICE", ssoType.ssoAction().action() );
                        options.put("header", header);
                    } else {
                        logger().err(".SSOGen2WebappBridge.mandatoryOptionsMap can't add option userid due ssoResponseParamsHolder is invalid");
                    }
                }
            } else {
                options.putAll(DynamicWebAppParams.asNameValueMap(TwsApp.instance().getApplicationContext())); // add mandatory dynamic app parameters
            }
            return options;
        }

        /**
         * Contains only extLogs=true, and only when ADeviceInfo.isDailyOrDev is true; otherwise
         * the map is empty.
         */
        public Map mandatoryParamsMap(){
            Map params = new HashMap();
            if( ADeviceInfo.isDailyOrDev() ) {
                params.put("extLogs", true);
            }
            return params;
        }

        /**
         * The extras are applied after the mandatory entries, so a shared key takes the extra
         * value. Example: extra {"platform":"x"} replaces "android".
         */
        public final Map collectRequestedOptionsMap(){
            Map map = mandatoryOptionsMap();
            if( !BaseUtils.isNull(m_extraOptions)){
                map.putAll(m_extraOptions);
            }
            return map;
        }

        public final Map collectRequestedParamsMap(){
            Map map = mandatoryParamsMap();
            if( !BaseUtils.isNull( m_extraParams )){
                map.putAll(m_extraParams);
            }
            return map;
        }

        /**
         * Builds the language code, replaced by "he" when LanguageManager reports Hebrew, and adds
         * "_" and the country when present. Example: en with US gives "en_US"; a locale with no
         * country gives just "en".
         */
        public String getCurrentAppLangAndRegion() {
            Locale appLocale = LanguageManager.getCurrentLocale();
            String lang = appLocale.getLanguage();
            String region = appLocale.getCountry();
            if( LanguageManager.isHebrew() ) {
                lang = "he";
            }

            if( BaseUtils.isNotNull(region) ) {
                lang = lang + "_" + region;
            }
            return lang;
        }

        public void extraOptions(Map extraOptions) {
            m_extraOptions = extraOptions;
        }

        public void extraParams(Map extraParams) {
            m_extraParams = extraParams;
        }
    };

    public class BlobSupportWebappBridge extends BaseWebappBridge {

        @JavascriptInterface
        public void saveBlobData(String data, String fileName) {
            IWebDrivenContextProvider contextProvider = m_contextProvider;
            if( contextProvider == null ) {
                return;
            }

            String blobMimeType = data.substring( data.indexOf(":") + 1, data.indexOf(";"));
            if( BaseUtils.isNull(blobMimeType) ){
                blobMimeType = BaseUIUtil.getMimeType(fileName);
            }
            if( BaseUtils.isNull(blobMimeType) ) {
                blobMimeType = contextProvider.expectedMimeTypeForDownload();
            }
            String base64Data = data.substring(data.indexOf(",") + 1);

            byte[] decodedBytes = Base64.decode(base64Data.getBytes());
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(downloadsDir + "/" + fileName);
            // A file name such as "../x.txt" resolves outside Downloads and is rejected before
            // anything is written.
            if( !isInsideFolder(downloadsDir, file) ) {
                logger().err("BlobSupportWebappBridge.saveBlobData can't save file outside of downloads folder: "+ fileName);
                return;
            }

            try(FileOutputStream outputStream = new FileOutputStream(file, false)) {
                outputStream.write(decodedBytes);
                outputStream.flush();
                Activity activity = contextProvider.activity();
                Uri url = FileProvider.getUriForFile(activity, "cylerel.fileprovider", file);
                BaseUIUtil.openUrlExternallyIfPossible(activity, url, Intent.FLAG_GRANT_READ_URI_PERMISSION, blobMimeType, logger());
            } catch (Exception e) {
                logger().err("BlobSupportWebappBridge.saveBlobData can't save file "+ file);
            }
        }

        /**
         * Canonical paths resolve ".." and symbolic links. Appending the separator makes a sibling
         * such as ".../Download2/x" fail to match a base of ".../Download". An IOException counts
         * as outside.
         */
        private boolean isInsideFolder(File folder, File file) {
            try {
                String basePath = folder.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Bridge registered as "$ws". It relays STOMP messages between the page and shared WebSocket
     * services, keyed by target name in m_servicesInUse.
     */
    public class WebSocketWebappBridge extends BaseWebappBridge {
        public final WrapperLogger logger = new WrapperLogger(logger(), "WebSocketWebappBridge");
        public final Map m_servicesInUse = new ConcurrentHashMap();

        /**
         * CONNECTED is reported as $ws.connected, and DISCONNECTED or ERROR as $ws.disconnected;
         * any other status is ignored.
         */
        public final BaseWebSocketService.IWebSocketStatusListener m_statusListener = (sender, status) -> {
            String targetName = sender.targetName();
            switch ( status ) {
                case CONNECTED: {
                    connectedWrapper(targetName);
                    break;
                }
                case DISCONNECTED:
                case ERROR: {
                    disconnectedWrapper(targetName);
                    break;
                }
            }
        };

        @JavascriptInterface
        public String getWebAppId(){
            return "web-rq-"+ s_requestCounter.getAndIncrement();
        }

        @JavascriptInterface
        public void connect( String target) {
            if( BaseUtils.isNotNull(target)) {
                BaseWebSocketService service = ServiceFactory.getOrCreateService(target);
                registerServiceListener(service);
                switch ( service.state() ) {
                    case CONNECTED: {
                        connectedWrapper(target);
                        break;
                    }
                    case DISCONNECTED:
                    case ERROR: {
                        service.startConnectingToService();
                        break;
                    }
                }
            } else {
                logger().err(".WebSocketWebappBridge.connect: target is empty or null");
            }
        }

        @JavascriptInterface
        public void send( String rawData) {
            // Unparsable data is logged and dropped. The service comes from m_servicesInUse or is
            // created and registered, and each reply is passed to the page through receiveWrapper.
            StompRequest.MessageRequest request = StompRequest.MessageRequest.parseRawData(rawData, logger);
            if( request == null ) {
                logger.err(".send: request was not parsed successfully");
                return;
            }
            String rqTarget = request.target();
            BaseWebSocketService service = (BaseWebSocketService) m_servicesInUse.get(rqTarget);
            if( service == null ) {
                service = ServiceFactory.getOrCreateService(rqTarget);
                registerServiceListener(service);
            }
            service.sendMessage( request, new BaseWebSocketService.AbstractCommand(logger, "WsWebAppCommand") {
                @Override
                public boolean processMessage(String target, String message, String details) {
                    receiveWrapper(target, message);
                    return true;
                }

                @Override
                public void processError(String target, String errorMessage) {
                    // ignore, stateListener is handling it
                }
            } );
        }

        /**
         * The containsKey check keeps the listener from being added twice for one target;
         * putIfAbsent then records the service.
         */
        public final void registerServiceListener(BaseWebSocketService service) {
            String target = service.targetName();
            if( !m_servicesInUse.containsKey(target) ) {
                service.addServiceStatusListener(m_statusListener);
                m_servicesInUse.putIfAbsent(target, service);
            }
        }

        @Override
        public void onDestroy() {
            m_servicesInUse.forEach( (k, v) -> ((BaseWebSocketService)v).removeServiceStatusListener(m_statusListener));
            m_servicesInUse.clear();
        }

        public final void connectedWrapper(String target){
            // The target and data are inserted into the expression unquoted; for example, target t
            // and data {"x":1} give $ws.receive(t, {"x":1}).
            String jsExpr = String.format("$ws.connected(%s)", target);
            evalJSExpr(jsExpr);
        }

        public final void disconnectedWrapper(String target){
            String jsExpr = String.format("$ws.disconnected(%s)", target);
            evalJSExpr(jsExpr);
        }

        public final void receiveWrapper(String target, String rawData){
            String jsExpr = String.format("$ws.receive(%s, %s)", target, rawData);
            evalJSExpr(jsExpr);
        }

        /**
         * Runs the expression on the UI thread when needed; it does nothing when the provider or
         * the web view is gone.
         */
        public final void evalJSExpr(String jsExpr){
            IWebDrivenContextProvider contextProvider = m_contextProvider;
            if( contextProvider == null ) {
                return;
            }
            WebView webView = contextProvider.webView();
            if( webView != null ) {
                BaseUIUtil.invokeInUiThreadIfNeeded(() -> JSInjector.makeInjections(webView, List.of(jsExpr), Optional.empty(), Optional.of(logger)));
            }
        }
    };


    /**
     * Shared by every WebSocket bridge and starts at 0; getAndIncrement keeps the ids distinct
     * across threads.
     */
    public static final AtomicInteger s_requestCounter = new AtomicInteger(0);
    public DownloadFileListener m_downloadListener;
    /**
     * Download mediator that sends blob URLs to injected script and all other downloads to the
     * base mediator.
     */
    public class DownloadFileListener extends DownloadManagerMediator {
        public final WebDrivenSubscription m_subscription;

        public DownloadFileListener(IDownloadMediatorHelper helper, ILog logger, WebDrivenSubscription subscription) {
            super(helper, logger, null);
            m_subscription = subscription;
        }

        @Override
        public void enqueueDownloadRequest(Activity activity, String url, String userAgent, String contentDisposition) {
            if( m_contextProvider == null ) {
                return;
            }
            String downloadURL = getUrl();
            Uri url1 = Uri.parse(downloadURL);
            if( BaseLinkUtil.isBlobLink(url1.getScheme()) ) {
                WebView webView = m_contextProvider.webView();
                String mimeType = getMimeType();
                if( BaseUtils.isNotNull(downloadURL) && BaseUtils.isNotNull(mimeType) && webView != null) {
                    String fileName = composeFileName(downloadURL, getContentDisposition(), mimeType);
                    JSInjector.startBlobDownload(webView, downloadURL, fileName);
                } else {
                    logger().err(".DownloadFileListener.addDownloadRequest failed. downloadURL: "+ downloadURL +" mimeType: "+ mimeType +" webView: "+ webView);
                }
            } else {
                super.enqueueDownloadRequest(activity, url, userAgent, contentDisposition);
            }
        }

        @Override
        public BroadcastReceiver createBroadCastReceiver(long downloadId) {
            if( m_subscription != null ) {
                return m_subscription.createDownloadBroadcastReceiver(downloadId);
            }
            return super.createBroadCastReceiver(downloadId);
        }

        @Override
        public String loggerName() {
            return "DownloadFileListener";
        }

        @Override
        public String downloadStartedToastText() {
            return getHelper().emptyContentDetected()? null : super.downloadStartedToastText();
        }
    }

    @Override
    public Integer loadingErrorCode() {
        return m_loadingErrorCode;
    }

    public ILog logger() {
        return m_logger;
    }

    public String loggerName() {
        return "Gen2BaseWebAppProcessor";
    }

    /**
     * Delegates to the listener set in setupWebView, and only while a provider is attached.
     */
    public void restartDownload() {
        if( m_contextProvider != null ) {
            m_downloadListener.restartDownload();
        }
    }

    /**
     * Only the "ready" action is handled. An optional data.height is parsed: "120px" gives 120,
     * "40dp" gives convertDpToPx(40), and "90" gives 90; text that does not parse is logged and
     * leaves the height null. The UI update is posted to the UI thread. Input that is not JSON is
     * logged.
     */
    public final boolean handleSpecificWebappMessages(String rawMessage){
        try {
            JSONObject msg = new JSONObject(rawMessage);
            String action = msg.optString("action");
            if ( "ready".equals(action) ) {
                JSONObject data = msg.optJSONObject("data");
                Integer height = null;
                if( data != null ) {
                    String heightStr =  data.optString("height");
                    if( BaseUtils.isNotNull(heightStr) ) {
                        String strippedHeightStr = heightStr;
                        try {
                            if( heightStr.endsWith("px") ) {
                                strippedHeightStr = heightStr.substring(0, heightStr.length() - 2);
                            } else if(heightStr.endsWith("dp")) {
                                strippedHeightStr = heightStr.substring(0, heightStr.length() - 2);
                                int dp = Integer.parseInt(strippedHeightStr);
                                height = BaseUIUtil.convertDpToPx(dp);
                            }
                            // A null height here means the px case or a plain number, so the
                            // stripped text is parsed as pixels.
                            if( height == null)
                                height = Integer.parseInt(strippedHeightStr);
                        } catch (NumberFormatException e) {
                            logger().err(".handleSpecificWebappMessages can't parse string: '"+ strippedHeightStr +"' as integer");
                        }
                    }
                }
                Activity activity = m_contextProvider.activity();
                if( activity != null ){
                    Integer finalHeight = height;
                    activity.runOnUiThread( () -> {
                        updateUIonWebappReady(finalHeight);
                    });
                } else {
                    logger().err(".handleSpecificWebappMessages can't update UI. Activity is null");
                }
            }
        } catch(JSONException e) {
            logger().err(".handleSpecificWebappMessages can't parse string: '"+ rawMessage +"' to JSON object");
        }
        // Every path returns false, so sendJSON always forwards the message afterwards.
        return false;
    }
}
