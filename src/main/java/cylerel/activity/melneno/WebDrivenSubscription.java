package cylerel.activity.melneno;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.connection.util.BaseUtils;

import contract.ConidEx;

import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.IBaseFragment;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.app.TwsApp;
import cylerel.impact.app.web.IWebappToIserverBridge;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.app.BaseClient;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.ui.component.IPrivacyModeHolder;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.web.OpenDownloadedContentBcastReceiver;

import http.BaseHTTPRequestTask;
import http.HTTPRequester;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import messages.BaseMessage;

import utils.ICallback;

import melneno.WebAppType;
import melneno.WebDrivenCommand;
import melneno.WebDrivenDownloadPayload;
import melneno.WebDrivenHandshakePayload;
import melneno.WebDrivenUrlHolder;

/**
 * The data side of a web app screen. It gets the JSON the web app sends (through
 * Gen2BaseWebAppProcessor), handles the actions the app itself serves (user input mode, configure
 * menu, header title, quote details, order entry, settings, exit) and, for web apps that talk to
 * the trading server, passes the rest to the server as transparent messages ("T" type, "P"
 * payload) after a handshake; what the server sends back goes to the web app. It loads the web app
 * URL into the screen that hosts it (its context provider).
 */
public abstract class WebDrivenSubscription extends BaseSubscription implements RestWebAppUrlLogic.IRestWebappProvider {
    public static final String TYPE_HANDSHAKE = "HS";
    public static final String TYPE_USER_INPUT = "IN";
    public static final String TYPE_SIGN_OFF = "SO";

    private static final String SETTINGS_PREFS = "web_app_settings";
    private static final AtomicInteger s_instanceCounter = new AtomicInteger();

    public final AtomicBoolean m_handShakeAckReceived = new AtomicBoolean(false);
    public final AtomicBoolean m_handshakeSent = new AtomicBoolean(false);
    private final WebAppConfigureMenuModel m_configureMenuModel = new WebAppConfigureMenuModel(this);
    private final List<JSONObject> m_pendingMessages = new CopyOnWriteArrayList<>();
    private volatile IWebDrivenContextProvider m_contextProvider;
    private volatile String m_instanceId;
    private volatile String m_nativeHeaderTitle;
    private volatile String m_webAppVersion = "1";
    private volatile String m_conidEx;

    private final WebDrivenCommand.IWebDrivenProcessor m_processor = new WebDrivenCommand.IWebDrivenProcessor() {
        @Override
        public void onMessage(JSONObject message) {
            if (TYPE_HANDSHAKE.equals(message.optString("T"))) {
                onHandshakeAck();
            }
            String data = preProcessReceivedData(message);
            if (data != null) {
                sendToWebApp(data);
            }
        }

        @Override
        public void onFail(String reason) {
            errorHandle(0, reason);
        }
    };

    public WebDrivenSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    // ---- subscription life ----

    @Override
    public void onSubscribe() {
        m_handshakeSent.set(false);
        onSubscribeImpl();
    }

    /**
     * Loads the web app; called on every subscribe.
     */
    public abstract void onSubscribeImpl();

    @Override
    public void onUnsubscribe() {
        unregisterCommand();
        m_handshakeSent.set(false);
        m_handShakeAckReceived.set(false);
    }

    /**
     * Drops what was registered for the server while subscribed.
     */
    public void unregisterCommand() {
    }

    /**
     * Drops the market data records this web app screen subscribed to; with sendRequest the server
     * is told at once. The web apps here take their data through the transparent messages and
     * subscribe no records, so there is nothing to drop.
     */
    public void unSubscribeRecords(boolean sendRequest) {
    }

    /**
     * Subscribes or unsubscribes now, as asked.
     */
    public void setSubscribed(boolean subscribed) {
        if (subscribed) {
            subscribe();
        } else {
            unsubscribe();
        }
    }

    public void preBind(BaseActivity activity) {
        super.preBind(activity);
    }

    @Override
    public void preBind(IBaseFragment fragment) {
        super.preBind(fragment);
        if (fragment instanceof IWebDrivenContextProvider) {
            m_contextProvider = (IWebDrivenContextProvider) fragment;
            flushPendingMessages();
        }
    }

    /**
     * The fragment stops being the web app's host while it is not bound (paused); messages meant
     * for the web app meanwhile wait or are dropped.
     */
    @Override
    public void postUnbind(IBaseFragment fragment) {
        if (m_contextProvider == fragment) {
            m_contextProvider = null;
        }
    }

    public IWebDrivenContextProvider contextProvider() {
        return m_contextProvider;
    }

    /**
     * Sets the host of the web app when it is not a bound fragment (e.g. a section of a screen).
     */
    public void contextProvider(IWebDrivenContextProvider provider) {
        m_contextProvider = provider;
        flushPendingMessages();
    }

    public WebAppType webappType() {
        IWebDrivenContextProvider provider = m_contextProvider;
        return provider != null ? provider.webappType() : null;
    }

    /**
     * Names this subscription's stored data (the web app's local settings).
     */
    public String storageKey() {
        return loggerName();
    }

    // ---- loading ----

    @Override
    public boolean loadWebApp(WebDrivenUrlHolder url) {
        IWebDrivenContextProvider provider = m_contextProvider;
        if (provider == null || provider.webAppProcessor() == null) {
            logger().log(".loadWebApp: no web view to load into");
            return false;
        }
        provider.webAppProcessor().loadWebViewData(url);
        return true;
    }

    /**
     * Called when a page finished loading without error.
     */
    public void onPageFinished(String url) {
        logger().log(".onPageFinished", false);
    }

    // ---- from the web app ----

    /**
     * JSON the web app sent through $app.sendJSON.
     */
    public void send(String rawData) {
        try {
            JSONObject json = new JSONObject(rawData);
            String action = json.optString("action", null);
            String toServer = preProcessCustomSentData(json, action);
            if (toServer != null) {
                sendToIServer(toServer);
            }
        } catch (JSONException e) {
            logger().err(".send: can't process web app message: " + e.getMessage());
        }
    }

    /**
     * Handles the actions the app serves and returns null for them; for a web app that talks to
     * the server, any other message is returned as the user-input message to send there.
     */
    public String preProcessCustomSentData(JSONObject json, String action) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        if (action != null) {
            switch (action) {
                case "ready":
                    if (data != null && BaseUtils.isNotNull(data.optString("version"))) {
                        m_webAppVersion = data.optString("version");
                    }
                    return null;
                case "user_input_on":
                case "user_input_off":
                    handleUserInputEvents(action, data);
                    return null;
                case "configure_menu":
                    m_configureMenuModel.onWebAppState(WebappConfigureMenuState.byCode(data != null ? data.optString("menu") : null));
                    return null;
                case "header_title":
                    m_nativeHeaderTitle = data != null ? data.optString("title", null) : null;
                    onConfigureMenuChanged(m_configureMenuModel);
                    return null;
                case "open_url":
                    openUrl(data != null ? data.optString("url", null) : null);
                    return null;
                case "quote_details":
                    if (data != null) {
                        showQuoteDetails(data.optString("conidex"), data.optString("sectype", null));
                    }
                    return null;
                case "order":
                    if (data != null) {
                        openOrderEntry(data.optString("conidex"), data.optString("sectype", null));
                    }
                    return null;
                case "save_settings":
                    saveLocalSettings(data != null ? data.toString() : null);
                    return null;
                case "exit":
                    exitFromWebApp(data != null ? data.optString("event", null) : null);
                    return null;
                default:
                    break;
            }
        }
        WebAppType type = webappType();
        if (type != null && type.iServerInteraction()) {
            JSONObject message = new JSONObject();
            processUserInputMessage(message, json);
            return message.toString();
        }
        logger().log(".preProcessCustomSentData: unhandled action " + action);
        return null;
    }

    /**
     * Fills the message that carries web app input to the server.
     */
    public void processUserInputMessage(JSONObject message, JSONObject userInput) throws JSONException {
        message.put("T", TYPE_USER_INPUT);
        message.put("P", userInput);
    }

    /**
     * The web app turned its custom input on ("user_input_on") or off.
     */
    public void handleUserInputEvents(String action, JSONObject data) {
    }

    /**
     * A request the web app wants made by the app: {"id", "url", "method", "headers", "body"}.
     * The answer goes back through nativeHttpResponse with the same id and either "data" (the body)
     * or "error".
     */
    public void httpRequest(String rawData) {
        final JSONObject request;
        try {
            request = new JSONObject(rawData);
        } catch (JSONException e) {
            logger().err(".httpRequest: unreadable request: " + e.getMessage());
            return;
        }
        final String id = request.optString("id");
        final String url = request.optString("url");
        Map<String, String> headers = new HashMap<>();
        JSONObject jsonHeaders = request.optJSONObject("headers");
        if (jsonHeaders != null) {
            for (Iterator<String> it = jsonHeaders.keys(); it.hasNext(); ) {
                String name = it.next();
                headers.put(name, jsonHeaders.optString(name));
            }
        }
        String body = request.has("body") ? request.optString("body") : null;
        // the method the web app names, else POST with a body and GET without
        final String method = request.optString("method");
        HTTPRequester requester = HTTPRequester.getInstance();
        requester.sendRequest(new BaseHTTPRequestTask(requester, url, body, headers, null) {
            @Override
            public String method() {
                return method.isEmpty() ? super.method() : method.toUpperCase(Locale.US);
            }
        }, new ICallback<byte[]>() {
            @Override
            public void done(byte[] result) {
                sendHttpResponse(id, "data", new String(result, StandardCharsets.UTF_8));
            }

            @Override
            public void fail(String reason) {
                sendHttpResponse(id, "error", reason);
            }
        });
    }

    private void sendHttpResponse(String id, String key, String value) {
        IWebDrivenContextProvider provider = m_contextProvider;
        if (provider == null || provider.webAppProcessor() == null) {
            return;
        }
        try {
            provider.webAppProcessor().sendHttpResponseToWebApp(new JSONObject().put("id", id).put(key, value).toString());
        } catch (JSONException e) {
            logger().err(".httpRequest: " + e.getMessage());
        }
    }

    // ---- to the web app ----

    public void sendToWebApp(String data) {
        IWebDrivenContextProvider provider = m_contextProvider;
        if (provider != null) {
            provider.sendToWebApp(data);
        }
    }

    public void sendSimpleActionToWebapp(String action) {
        try {
            sendSimpleMessageToWebApp(new JSONObject().put("action", action));
        } catch (JSONException e) {
            logger().err(".sendSimpleActionToWebapp: " + e.getMessage());
        }
    }

    /**
     * Sends the message now, or as soon as a screen hosts the web app.
     */
    public void sendSimpleMessageToWebApp(JSONObject message) {
        IWebDrivenContextProvider provider = m_contextProvider;
        if (provider != null) {
            consumeSimpleMessage(message, provider);
        } else {
            m_pendingMessages.add(message);
        }
    }

    public void consumeSimpleMessage(JSONObject message, IWebDrivenContextProvider provider) {
        provider.sendToWebApp(message.toString());
    }

    private void flushPendingMessages() {
        IWebDrivenContextProvider provider = m_contextProvider;
        if (provider == null) {
            return;
        }
        for (JSONObject message : m_pendingMessages) {
            m_pendingMessages.remove(message);
            consumeSimpleMessage(message, provider);
        }
    }

    /**
     * Whether the screen shows values that privacy mode hides.
     */
    public boolean privacyModeSupport() {
        IWebDrivenContextProvider provider = m_contextProvider;
        return provider instanceof WebDrivenFragment && ((WebDrivenFragment<?>) provider).privacyModeSupport();
    }

    public boolean allowToSendPrivacyModeMessage() {
        return true;
    }

    /**
     * Tells the web app whether privacy mode is on.
     */
    public void sendPrivacyModeMessage() {
        Activity activity = activity();
        if (privacyModeSupport() && allowToSendPrivacyModeMessage() && activity instanceof IPrivacyModeHolder) {
            try {
                sendToWebApp(new JSONObject().put("action", "privacy_mode")
                        .put("data", new JSONObject().put("enabled", ((IPrivacyModeHolder) activity).privacyMode())).toString());
            } catch (JSONException e) {
                logger().err(".sendPrivacyModeMessage: " + e.getMessage());
            }
        }
    }

    // ---- configure menu and title ----

    public WebAppConfigureMenuModel configureMenuModel() {
        return m_configureMenuModel;
    }

    /**
     * The title the web app asked the native header to show, or null.
     */
    public String nativeHeaderTitle() {
        return m_nativeHeaderTitle;
    }

    /**
     * Tells the hosting fragment, on the UI thread, that the configure menu or title changed.
     */
    public void onConfigureMenuChanged(WebAppConfigureMenuModel model) {
        runOnUIThread(() -> {
            IWebDrivenContextProvider provider = m_contextProvider;
            if (provider instanceof WebDrivenFragment) {
                ((WebDrivenFragment<?>) provider).onConfigureMenu(model);
            }
        });
    }

    // ---- settings ----

    /**
     * The settings the web app saved, kept across runs under storageKey(); null when none.
     */
    public String localSettings() {
        return settingsPrefs().getString(storageKey(), null);
    }

    public void saveLocalSettings(String settings) {
        settingsPrefs().edit().putString(storageKey(), settings).apply();
    }

    private static SharedPreferences settingsPrefs() {
        return TwsApp.instance().getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
    }

    // ---- contracts ----

    public String conidEx() {
        return m_conidEx;
    }

    public void conidEx(String conidEx) {
        m_conidEx = conidEx;
    }

    public ContractSelectedParcelable createContractParcelable(String conIdWithExchange, String secType) {
        QuotePersistentItem item = new QuotePersistentItem(new ConidEx(conIdWithExchange));
        item.secType(secType);
        return new ContractSelectedParcelable(item);
    }

    public QuotePersistentItem createQuotePersistentItemForWatchlistAddition(String conIdWithExchange) {
        return new QuotePersistentItem(new ConidEx(conIdWithExchange));
    }

    /**
     * Opens contract details of the contract.
     */
    public void showQuoteDetails(String conIdWithExchange, String secType) {
        runOnUIThread(() -> {
            Activity activity = activity();
            if (activity == null || BaseUtils.isNull(conIdWithExchange)) {
                logger().err(".showQuoteDetails: no activity or contract");
                return;
            }
            Intent intent = new Intent(activity, SharedFactory.getClassProvider().getContractDetailsActivity());
            intent.putExtra("cylerel.contractdetails.data", createContractParcelable(conIdWithExchange, secType));
            activity.startActivity(intent);
        });
    }

    /**
     * Opens order entry for the contract; when closeOnOrderSubmit() the screen closes once the
     * order is submitted.
     */
    public void openOrderEntry(String conIdWithExchange, String secType) {
        runOnUIThread(() -> {
            Activity activity = activity();
            if (activity == null || BaseUtils.isNull(conIdWithExchange)) {
                logger().err(".openOrderEntry: no activity or contract");
                return;
            }
            Intent intent = new Intent(activity, SharedFactory.getClassProvider().getOrderEditActivity());
            intent.putExtra("cylerel.contractdetails.data", createContractParcelable(conIdWithExchange, secType));
            if (closeOnOrderSubmit()) {
                activity.startActivityForResult(intent, ActivityRequestCodes.OPEN_ORDER_ENTRY_CLOSE_ORIGINAL_ON_ORDER_SUBMIT);
            } else {
                activity.startActivity(intent);
            }
        });
    }

    public boolean closeOnOrderSubmit() {
        return false;
    }

    // ---- URLs and exit ----

    /**
     * How links the web app asks to open are opened.
     */
    public OpenUrlState createOpenUrlState() {
        return new OpenUrlState();
    }

    private void openUrl(String url) {
        if (BaseUtils.isNotNull(url)) {
            runOnUIThread(() -> createOpenUrlState().open(url));
        }
    }

    /**
     * The web app asks to be closed.
     */
    public void exitFromWebApp(String exitEvent) {
        runOnUIThread(() -> {
            Activity activity = activity();
            if (activity instanceof BaseActivity) {
                onFinishWebApp((BaseActivity) activity);
            }
        });
    }

    public void onFinishWebApp(BaseActivity activity) {
        activity.finish();
    }

    // ---- trading server ----

    /**
     * The screen type sent with the server messages; null for web apps that do not talk to it.
     */
    public WebDrivenCommand.Type screenType() {
        return null;
    }

    public void initInstanceId() {
        m_instanceId = loggerName() + "-" + s_instanceCounter.incrementAndGet();
    }

    public String instanceId() {
        return m_instanceId;
    }

    /**
     * Receives what the server sends to this instance; given to the WebDrivenCommand.
     */
    public WebDrivenCommand.IWebDrivenProcessor processor() {
        return m_processor;
    }

    public String webAppVersion() {
        return m_webAppVersion;
    }

    public boolean handShakeAckReceived() {
        return m_handShakeAckReceived.get();
    }

    public boolean isHandshakeSent() {
        return m_handshakeSent.get();
    }

    /**
     * Starts the exchange with the server once the page is there.
     */
    public void doHandshake() {
        iServerHandshakeImpl();
    }

    public WebDrivenHandshakePayload handshakePayload() {
        return null;
    }

    public void iServerHandshakeImpl() {
        try {
            JSONObject message = new JSONObject().put("T", TYPE_HANDSHAKE);
            WebDrivenHandshakePayload payload = handshakePayload();
            if (payload != null) {
                message.put("P", payload.createPayload());
            }
            m_handshakeSent.set(true);
            sendToIServer(message.toString());
        } catch (JSONException e) {
            logger().err(".iServerHandshakeImpl: " + e.getMessage());
        }
    }

    private void onHandshakeAck() {
        m_handShakeAckReceived.set(true);
        WebDrivenDownloadPayload payload = initialDownloadPayload();
        if (payload != null) {
            try {
                sendToWebApp(new JSONObject().put("action", "download")
                        .put("data", new JSONObject().put("name", payload.name()).put("data", payload.data())).toString());
            } catch (JSONException e) {
                logger().err(".onHandshakeAck: " + e.getMessage());
            }
        }
    }

    /**
     * Data the web app gets right after the handshake; null for none.
     */
    public WebDrivenDownloadPayload initialDownloadPayload() {
        return null;
    }

    /**
     * Tells the server this instance is gone.
     */
    public void signOff() {
        try {
            sendToIServer(new JSONObject().put("T", TYPE_SIGN_OFF).toString());
        } catch (JSONException e) {
            logger().err(".signOff: " + e.getMessage());
        }
    }

    /**
     * Sends a transparent JSON message of this instance to the server; its replies go to the
     * processor. With an IWebappToIserverBridge the request id is registered, so the request can
     * be dropped on unsubscribe.
     */
    public void sendToIServer(String json) {
        WebDrivenCommand.Type type = screenType();
        String typeCode = type != null ? type.type() : null;
        BaseMessage msg = WebDrivenCommand.createMessage(instanceId(), typeCode, json);
        String requestId = Control.instance().sendMessage(msg, new WebDrivenCommand(processor(), instanceId(), typeCode));
        if (requestId != null && this instanceof IWebappToIserverBridge) {
            ((IWebappToIserverBridge) this).registerRequestIdAsSent(requestId);
        }
    }

    /**
     * What of a server message goes to the web app; by default the message as it came, except the
     * handshake reply.
     */
    public String preProcessReceivedData(JSONObject message) {
        return processTransparentMessageFromIserver(message);
    }

    public String processTransparentMessageFromIserver(JSONObject message) {
        return TYPE_HANDSHAKE.equals(message.optString("T")) ? null : message.toString();
    }

    /**
     * Shows an error in place of the web app; returns whether it was handled.
     */
    @Override
    public boolean errorHandle(int reqId, String errorMessage) {
        IWebDrivenContextProvider provider = m_contextProvider;
        if (provider == null) {
            logger().err(".errorHandle: " + errorMessage);
            return false;
        }
        IWebDrivenContextProvider.processError(reqId, errorMessage, provider);
        return true;
    }

    // ---- files ----

    /**
     * Name of the local file of the web app; null when it is loaded from a URL.
     */
    public String fileName() {
        return null;
    }

    public BroadcastReceiver createDownloadBroadcastReceiver(long downloadId) {
        return new OpenDownloadedContentBcastReceiver(downloadId, null, logger());
    }

    public static void showOrHideWebView(boolean show, IWebDrivenContextProvider provider) {
        if (provider != null) {
            BaseUIUtil.invokeInUiThreadIfNeeded(() -> BaseUIUtil.visibleOrGone(provider.webView(), show));
        }
    }

    /**
     * Opens a link the web app asked to open, the way the app opens links.
     */
    public static class OpenUrlState {
        public void open(String url) {
            BaseClient.instance().openUrl(url, false);
        }
    }

    /**
     * Opens links in the browser, e.g. news articles of other sites.
     */
    public static class ExternalNewsOpenState extends OpenUrlState {
        @Override
        public void open(String url) {
            BaseClient.instance().openUrl(url, true);
        }
    }
}
