package control;

import account.Account;
import account.AllocationDataHolder;
import account.IAccountListener;

import chain.IPerformanceChartProcessor;
import chain.OptionChainDataRequest;
import chain.PerformanceChartPoint;

import chart.CapabilityRecords;

import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.AuthenticationMessage;
import com.connection.auth2.AuthenticationMessageReceiver;
import com.connection.auth2.AuthenticationMessageST;
import com.connection.auth2.AuthenticationMessageXYZ;
import com.connection.auth2.BaseAuthProcessor;
import com.connection.auth2.BaseAuthTokenSelectProcessor;
import com.connection.auth2.LoadedTokenData;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.XYZSessionToken;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.CommunicationFailure;
import com.connection.connect.ConnectionParams;
import com.connection.fix.FixUtils;
import com.connection.util.BaseError;
import com.connection.util.BaseLog;
import com.connection.util.BaseUtils;
import com.connection.util.BigInteger;
import com.connection.util.KsmaCrypt;

import command.ICommand;
import command.IContinuousCommand;

import connect.IServiceListener;

import contract.ConidEx;
import contract.ContractDetails;
import contract.IContractDetailsProcessor;

import history.TimeSeriesManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import login.ILoginContext;
import login.ILoginProcessor;
import login.LoginCommand;
import login.LoginMessage;
import login.UserCredentials;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTags;

import mktdata.FlagsHolder;
import mktdata.MarketRequest;
import mktdata.MktDataField;
import mktdata.UDataFlagMask;

import notify.ClientSettings;

import orders.CancelOrderCommand;
import orders.ICancelOrderProcessor;
import orders.IOrderStatusProcessor;
import orders.OrderStatusCommand;
import orders.OrderStatusMessage;
import orders.OrderStatusRecord;
import orders.OrdersStorage;

import uportfolio.UPortfolio;
import uportfolio.UPortfolioType;

import utils.BaseDeviceInfo;
import utils.BaseWorker;
import utils.CoreSettings;
import utils.S;

import ws.WebSocketConnection;
import ws.WebSocketTransport;

import cylerel.shared.interfaces.SharedFactory;
import trades.ITradesProcessor;
import trades.TradesCommand;

/**
 * The app's side of the trading-server session: the records and their market-data requests, the
 * session state the login sets (logged in, features, accounts, user types, chart capabilities,
 * white label), and the outgoing messages. Messages go out through the sender the connection
 * installs; without one the app is not connected and requests fail or wait for the next session.
 * A request goes out with the command that handles its replies, kept under the request id: the
 * connection hands each received message to onMessage, which passes it to the command with the
 * same request id. A continuous command stays until it is removed, any other is dropped after its
 * reply. Commands set without a request get the messages no request claims.
 * The connection is a plain socket: each message is its wire text followed by one more field
 * separator (an empty field ends the message). A reader thread splits what comes in into messages
 * and hands each to onMessage on the UI thread; a writer thread sends in order.
 */
public class Control {
    /** Message type of a contract-details request. */
    public static final String CONTRACT_DETAILS_TYPE = "CD";
    /** Message type of a portfolio-totals subscription, of its replies and of its unsubscribe. */
    public static final String PORTFOLIO_TOTALS_TYPE = "PT";
    /** Message type of a portfolio (positions) subscription, of its replies and of its unsubscribe. */
    public static final String PORTFOLIO_TYPE = "UP";
    /** Message type of a heartbeat; the server answers each with one carrying the same request id. */
    public static final String HEARTBEAT_TYPE = "H";
    /** The login leaves out the device fields (user name, version, device tag) when set. */
    public static final boolean COMPACT_LOGIN = false;
    /** Identifies this app instance to the server for the whole process. */
    private static final long s_clientId = new SecureRandom().nextInt(Integer.MAX_VALUE);

    private static final Control s_instance = new Control();
    private static volatile boolean s_logAll;
    /** Set by the login; null until then, when the build flavour decides. */
    private static volatile Boolean s_whiteLabeled;
    private static volatile String s_whiteLabeledAppName;

    private final RecordManager m_recordManager = new RecordManager();
    private final RecordManager m_sortingSnapshotRecordManager = new RecordManager();
    private final RecordManager m_snapshotRecordManager = new RecordManager();
    private final Map<String, IRecordCallback> m_snapshotCallbacks = new ConcurrentHashMap<>();
    private final TelemetryManager m_telemetryManager = new TelemetryManager();
    private final Map<String, IContractDetailsProcessor> m_contractDetailsRequests = new HashMap<>();
    private final Map<String, Registration> m_commands = new HashMap<>();
    /** Hears the replies of the login in progress, including those to its second factor. */
    private volatile ILoginProcessor m_loginProcessor;
    private final List<ICommand> m_setCommands = new CopyOnWriteArrayList<>();
    private final List<IServiceListener> m_serviceListeners = new CopyOnWriteArrayList<>();
    private final List<IAccountListener> m_accountListeners = new CopyOnWriteArrayList<>();
    private final TimeSeriesManager m_timeSeriesManager = new TimeSeriesManager();
    private final WebSocketConnection m_wsConnection = new WebSocketConnection();

    {
        // The STOMP services' socket: OkHttp, to the address of the setting cylerel.ws.url.
        m_wsConnection.transport(new WebSocketTransport());
    }

    private final Map<UPortfolioType, UPortfolio> m_uPortfolios = new EnumMap<>(UPortfolioType.class);
    private final ScheduledExecutorService m_timeouts = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Control timeouts");
        thread.setDaemon(true);
        return thread;
    });

    private volatile Consumer<BaseMessage> m_sender;
    private volatile BaseWorker m_worker;
    private volatile boolean m_loggedIn;
    private ExecutorService m_writer;
    private volatile AllowedFeatures m_allowedFeatures = new AllowedFeatures(null);
    private volatile UserAccountTypes m_userAccountTypes = new UserAccountTypes(false, false, false);
    private volatile AllocationDataHolder m_allocationDataHolder = new AllocationDataHolder(Collections.<Account>emptyList());
    private volatile Account m_account;
    private volatile CapabilityRecords m_chartCapabilities;
    /** Server clock minus local clock in ms; Long.MAX_VALUE while unknown. */
    private volatile long m_serverTimeDiff = Long.MAX_VALUE;
    private volatile boolean m_completeApplicationDialogShown;
    private volatile boolean m_forceOptionExerciseZigzag;
    private volatile String m_ccpSessionId;
    private volatile String m_fyiIdToOpen;
    private volatile byte[] m_securitySeed;
    private volatile String m_lastSdsaChallenge;
    private volatile Socket m_socket;
    private volatile ConnectionParams m_connectionParams;
    private volatile ScheduledFuture<?> m_heartbeat;

    /** A command kept under a request id, and whether any reply reached it. */
    private static class Registration {
        final ICommand m_command;
        volatile boolean m_answered;

        Registration(ICommand command) {
            m_command = command;
        }
    }

    public static Control instance() {
        return s_instance;
    }

    /** Debug switch: log every step of record subscriptions and similar. */
    public static boolean logAll() {
        return s_logAll;
    }

    public static void logAll(boolean logAll) {
        s_logAll = logAll;
    }

    /** The app runs under a partner's brand: as the login set it, else in the HSBC build. */
    public static boolean whiteLabeled() {
        Boolean whiteLabeled = s_whiteLabeled;
        return whiteLabeled != null ? whiteLabeled : AllowedFeatures.useHsbcUi();
    }

    public static void whiteLabeled(boolean whiteLabeled) {
        s_whiteLabeled = whiteLabeled;
    }

    /** The partner's app name the login gives for a white-labelled session, or null. */
    public static String getWhitelabeledAppName() {
        return s_whiteLabeledAppName;
    }

    public static void whiteLabeledAppName(String appName) {
        s_whiteLabeledAppName = appName;
    }

    // ---- connection and session state ----

    /** Installed by the connection when it is up, and set back to null when it goes down. */
    public void sender(Consumer<BaseMessage> sender) {
        m_sender = sender;
        for (IServiceListener listener : m_serviceListeners) {
            listener.onServices();
        }
    }

    /** Told each time the connection comes up or goes down. */
    public void addServiceListener(IServiceListener listener) {
        if (!m_serviceListeners.contains(listener)) {
            m_serviceListeners.add(listener);
        }
    }

    public void removeServiceListener(IServiceListener listener) {
        m_serviceListeners.remove(listener);
    }

    public boolean isConnected() {
        return m_sender != null;
    }

    /** Sends the message when connected; returns false when there is no connection. */
    public boolean sendMessage(BaseMessage msg) {
        Consumer<BaseMessage> sender = m_sender;
        if (sender == null) {
            return false;
        }
        if (s_logAll) {
            S.log("Control.sendMessage " + msg);
        }
        sender.accept(msg);
        return true;
    }

    /**
     * Sends the request and keeps the command for its replies under the request id, which is
     * added when the message has none. Returns the request id, or null when there is no
     * connection; the command is then told so through fail. A message with a timeout fails its
     * command on timeout when no reply came in time.
     */
    public String sendMessage(BaseMessage msg, ICommand command) {
        String requestId = msg.requestId();
        if (requestId == null) {
            requestId = msg.addRequestId();
        }
        final Registration registration = new Registration(command);
        synchronized (m_commands) {
            m_commands.put(requestId, registration);
        }
        if (!sendMessage(msg)) {
            synchronized (m_commands) {
                m_commands.remove(requestId);
            }
            command.fail("not connected");
            return null;
        }
        Long timeout = msg.timeout();
        if (timeout != null && timeout > 0) {
            final String id = requestId;
            m_timeouts.schedule(() -> {
                boolean timedOut;
                synchronized (m_commands) {
                    timedOut = m_commands.get(id) == registration && !registration.m_answered;
                    if (timedOut) {
                        m_commands.remove(id);
                    }
                }
                if (timedOut) {
                    registration.m_command.failOnTimeout();
                }
            }, timeout, TimeUnit.MILLISECONDS);
        }
        return requestId;
    }

    /** Drops the command of the request; its later replies are ignored. Null is ignored. */
    public void removeCommand(String requestId) {
        if (requestId == null) {
            return;
        }
        synchronized (m_commands) {
            m_commands.remove(requestId);
        }
    }

    /** Keeps a command for the messages that no request claims. */
    public void setCommand(ICommand command) {
        if (!m_setCommands.contains(command)) {
            m_setCommands.add(command);
        }
    }

    /** Drops every command equal to this one, whether set or kept under a request id. */
    public void unsetCommand(ICommand command) {
        m_setCommands.remove(command);
        synchronized (m_commands) {
            for (Iterator<Registration> it = m_commands.values().iterator(); it.hasNext(); ) {
                if (it.next().m_command.equals(command)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * A message from the server: market data goes to the record of its server id, a contract
     * details reply to its request, a ping's reply to the ping subscription; any other message goes to the command of its request id, or,
     * when no request claims it, to every set command.
     */
    public void onMessage(MessageProxy message) {
        if (MarketRequest.TYPE.equals(message.type())) {
            onMarketDataMessage(message);
            return;
        }
        if (CONTRACT_DETAILS_TYPE.equals(message.type())) {
            onContractDetailsReply(toBaseMessage(message));
            return;
        }
        if (cylerel.activity.main.ServerPingSubscription.TYPE.equals(message.type())) {
            cylerel.activity.main.ServerPingSubscription.onPingReply(toBaseMessage(message));
            return;
        }
        String requestId = message.requestId();
        Registration registration = null;
        if (requestId != null) {
            synchronized (m_commands) {
                registration = m_commands.get(requestId);
                if (registration != null) {
                    registration.m_answered = true;
                    if (!(registration.m_command instanceof IContinuousCommand)) {
                        m_commands.remove(requestId);
                    }
                }
            }
        }
        if (registration != null) {
            registration.m_command.process(message);
            return;
        }
        if (m_setCommands.isEmpty()) {
            S.warning("Control: message without a command: " + message);
        }
        for (ICommand command : m_setCommands) {
            command.process(message);
        }
    }

    // ---- the socket connection and the login ----

    /**
     * Opens the socket (TLS when the params ask for SSL) to the server (blocking; call it off the
     * UI thread), drops any previous
     * one, starts the reader and installs the sender.
     */
    public void connect(ConnectionParams params) throws IOException {
        disconnect("new connection", false);
        final Socket socket = params.useSsl()
                ? sslSocket(params)
                : new Socket(params.host(), params.port());
        m_socket = socket;
        m_connectionParams = params;
        final OutputStream out = socket.getOutputStream();
        final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "Control writer");
            thread.setDaemon(true);
            return thread;
        });
        m_writer = writer;
        Thread reader = new Thread(() -> readMessages(socket), "Control reader");
        reader.setDaemon(true);
        reader.start();
        S.log("Control: connected to " + params, true);
        sender(msg -> writer.execute(() -> {
            try {
                out.write((msg.toStream() + FixParsingHelper.FIELD_SEP).getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                S.warning("Control: send failed: " + e);
                CoreSettings.invokeInUiThread(() -> onConnectionLost(socket, e));
            }
        }));
    }

    /** A TLS socket to the server whose certificate must be issued for the server's host name. */
    private static Socket sslSocket(ConnectionParams params) throws IOException {
        javax.net.ssl.SSLSocket socket = (javax.net.ssl.SSLSocket) javax.net.ssl.SSLSocketFactory.getDefault()
                .createSocket(params.host(), params.port());
        javax.net.ssl.SSLParameters sslParams = socket.getSSLParameters();
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(sslParams);
        return socket;
    }

    /** Reads messages until the socket closes; each one goes to onMessage on the UI thread. */
    private void readMessages(final Socket socket) {
        try {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder message = new StringBuilder();
            int prev = -1;
            int c;
            while ((c = in.read()) != -1) {
                if (c == FixParsingHelper.FIELD_SEP && prev == FixParsingHelper.FIELD_SEP) {
                    final MessageProxy proxy = new MessageProxy(message.toString());
                    message.setLength(0);
                    prev = -1;
                    CoreSettings.invokeInUiThread(() -> onMessage(proxy));
                    continue;
                }
                message.append((char) c);
                prev = c;
            }
            CoreSettings.invokeInUiThread(() -> onConnectionLost(socket, null));
        } catch (IOException e) {
            CoreSettings.invokeInUiThread(() -> onConnectionLost(socket, e));
        }
    }

    /** The socket closed or failed while it was still the current one: the client is told. */
    private void onConnectionLost(Socket socket, IOException e) {
        if (socket != m_socket) {
            return;
        }
        disconnect(e != null ? e.toString() : "closed by the server", true);
    }

    /** Whether the current connection asked for SSL. */
    public boolean useSsl() {
        ConnectionParams params = m_connectionParams;
        return params != null && params.useSsl();
    }

    /**
     * Closes the connection and ends the session; when notifyClient is set, the client is told it
     * was disconnected. Without a connection nothing happens.
     */
    public void disconnect(String reason, boolean notifyClient) {
        Socket socket = m_socket;
        if (socket == null) {
            return;
        }
        m_socket = null;
        m_connectionParams = null;
        ScheduledFuture<?> heartbeat = m_heartbeat;
        if (heartbeat != null) {
            heartbeat.cancel(false);
            m_heartbeat = null;
        }
        m_loggedIn = false;
        // no session now: screens that need one see that
        m_ccpSessionId = null;
        // The links too: the next session asks its server for them.
        LinksCache.instance().cache().clear();
        // and the recurring investments of the session's user
        cylerel.shared.recurringinvestment.RecurringInvestmentManager.instance().clear();
        // The services' WebSocket belongs to the session: the next session opens its own.
        m_wsConnection.dropConnection();
        // Closed by the writer once the messages queued before are sent.
        final ExecutorService writer = m_writer;
        m_writer = null;
        final Runnable close = () -> {
            try {
                socket.close();
            } catch (IOException e) {
                S.warning("Control: close failed: " + e);
            }
        };
        if (writer != null) {
            writer.execute(close);
            writer.shutdown();
        } else {
            close.run();
        }
        sender(null);
        S.log("Control: disconnected: " + reason, true);
        if (notifyClient) {
            SharedFactory.getClient().onDisconnected(new CommunicationFailure(reason));
        }
    }

    /**
     * Sends the login of the credentials on the current connection, with the XYZ client proof of
     * the password in AUTH_MESSAGE. On success the session state
     * (features, accounts, heartbeat) is set before the processor hears of it. Returns the request
     * id, or null when not connected.
     */
    public String login(UserCredentials cred, final ILoginProcessor processor) {
        ClientSettings settings = new ClientSettings()
                .set("lang", Locale.getDefault().getLanguage())
                .set("tz", TimeZone.getDefault().getID());
        LoginMessage msg = LoginMessage.createLoginMessage(cred, s_clientId, false, BaseDeviceInfo.instance().getDeviceName(),
                false, null, new MobileAuthParams(), false, null, false, null, settings, false);
        LoadedTokenData st = cred.tokenData().st();
        msg.add(FixTags.AUTH_MESSAGE.mkTag(KsmaCrypt.bytesToHex(st != null && st.byteData().encryption() == TokenByteData.ENCRYPTION.PC_READY
                ? AuthenticationMessageST.clientResponse(st.byteData().bytes())
                : AuthenticationMessageXYZ.clientProof(msg.m_user, loginSecret(cred)))));
        ILoginProcessor loginProcessor = new ILoginProcessor() {
            @Override
            public void onAuthMessage() {
                processor.onAuthMessage();
            }

            @Override
            public void onLogin(ILoginContext loginContext) {
                allowedFeatures(new AllowedFeatures(loginContext.allowedFeatures()));
                allocatDataHolder(loginContext.allocationHolder());
                // The session starts on its first account.
                List<Account> accounts = loginContext.allocationHolder().accounts();
                account(accounts.isEmpty() ? null : accounts.get(0));
                ccpSessionId(loginContext.ccpSessionId());
                chartCapabilities(CapabilityRecords.fromLogin(loginContext.availableChartPeriods()));
                loggedIn(true);
                startHeartbeat(loginContext.heartbeatInterval(), loginContext.heartbeatTimeout());
                // The web apps the server offers are known before the first screen opens.
                requestWebApps(() -> processor.onLogin(loginContext));
            }

            @Override
            public void onCompetition(String message) {
                processor.onCompetition(message);
            }

            @Override
            public void redirect(String redirectPeer) {
                processor.redirect(redirectPeer);
            }

            @Override
            public void fail(BaseError error) {
                processor.fail(error);
            }

            @Override
            public void onSecondFactor(BaseAuthProcessor authProcessor) {
                processor.onSecondFactor(authProcessor);
            }
        };
        m_loginProcessor = loginProcessor;
        return sendMessage(msg, loginReplyCommand(loginProcessor));
    }

    /**
     * Sends the code the user typed for the second factor of the login in progress. The reply is
     * handled as the login's (logged in, or the server's error). Returns the request id, or null
     * when not connected or no login is in progress.
     */
    public String sendAuthCode(BaseAuthProcessor authProcessor, String code) {
        ILoginProcessor loginProcessor = m_loginProcessor;
        if (loginProcessor == null) {
            return null;
        }
        MobileAuthParams params = new MobileAuthParams();
        params.authMessage(authProcessor.response(code));
        return sendMessage(LoginMessage.createClientAuthMessage(s_clientId, params), loginReplyCommand(loginProcessor));
    }

    /**
     * The user asks to use another second-factor device: the login starts again, so the server
     * asks for the second factor anew.
     */
    public void changeDevice() {
        SharedFactory.getClient().doLogin();
    }

    /**
     * A login reply that carries the server's second-factor request goes to the processor's
     * onSecondFactor; any other reply to LoginCommand.
     */
    private static ICommand loginReplyCommand(final ILoginProcessor processor) {
        final LoginCommand loginCommand = new LoginCommand(processor);
        return message -> {
            // A login reply gives the session 'K' and pc, from which the session token is made.
            String[] kPc = BaseUtils.notNull(FixTags.SESSION_TOKEN.get(message.idMap())).split(":");
            if (kPc.length == 2) {
                AuthenticationHandler.k(new XYZSessionToken(XYZSessionTokenType.SOFT_TOKEN, new BigInteger(kPc[0], 16), 0L));
                AuthenticationHandler.pc(new BigInteger(kPc[1], 16));
            }
            String hex = FixTags.AUTH_MESSAGE.get(message.idMap());
            if (hex != null && !FixTags.IS_OK.isTrue(message.idMap())) {
                AuthenticationMessage authMessage = new AuthenticationMessageReceiver(BaseLog.instance()).fromByteArray(hexToBytes(hex));
                if (authMessage instanceof AuthenticationMessageXYZ && ((AuthenticationMessageXYZ) authMessage).isSecondFactorRequest()) {
                    processor.onAuthMessage();
                    processor.onSecondFactor(BaseAuthProcessor.fromRequest((AuthenticationMessageXYZ) authMessage));
                    return;
                }
                if (authMessage instanceof AuthenticationMessageXYZ && ((AuthenticationMessageXYZ) authMessage).isTokenSelectRequest()) {
                    processor.onAuthMessage();
                    processor.onSecondFactor(BaseAuthTokenSelectProcessor.fromRequest((AuthenticationMessageXYZ) authMessage));
                    return;
                }
            }
            loginCommand.process(message);
        };
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Sends a heartbeat every intervalSec seconds; none when the login gave no interval. When the
     * login gave a timeout, a heartbeat without a reply in that time drops the connection.
     */
    private void startHeartbeat(int intervalSec, int timeoutSec) {
        if (intervalSec <= 0 || intervalSec == Integer.MAX_VALUE) {
            return;
        }
        m_heartbeat = m_timeouts.scheduleAtFixedRate(() -> {
            BaseMessage heartbeat = new BaseMessage(HEARTBEAT_TYPE);
            if (timeoutSec > 0 && timeoutSec != Integer.MAX_VALUE) {
                heartbeat.timeout(timeoutSec * 1000L);
            }
            final Socket socket = m_socket;
            sendMessage(heartbeat, new ICommand() {
                @Override
                public void process(MessageProxy message) {
                    updateServerTimeDiff(FixTags.SERVER_TIME.fromStream(message.idMap()));
                }

                @Override
                public void failOnTimeout() {
                    CoreSettings.invokeInUiThread(() -> {
                        if (socket == m_socket) {
                            disconnect("no heartbeat reply", true);
                        }
                    });
                }
            });
        }, intervalSec, intervalSec, TimeUnit.SECONDS);
    }

    public boolean isLoggedIn() {
        return m_loggedIn;
    }

    public void loggedIn(boolean loggedIn) {
        m_loggedIn = loggedIn;
    }

    /** Worker that applies market data off the connection thread; null while there is none. */
    public BaseWorker workerInstance() {
        return m_worker;
    }

    public void workerInstance(BaseWorker worker) {
        m_worker = worker;
    }

    public AllowedFeatures allowedFeatures() {
        return m_allowedFeatures;
    }

    /** Replaces the session's features and tells the feature listeners. */
    public void allowedFeatures(AllowedFeatures allowedFeatures) {
        m_allowedFeatures = allowedFeatures;
        AllowedFeatures.notifyListeners(allowedFeatures, true);
    }

    public UserAccountTypes userAccountTypes() {
        return m_userAccountTypes;
    }

    public void userAccountTypes(UserAccountTypes userAccountTypes) {
        m_userAccountTypes = userAccountTypes;
    }

    /** The accounts of the session (misspelt name kept as the callers use it). */
    public AllocationDataHolder allocatDataHolder() {
        return m_allocationDataHolder;
    }

    public void allocatDataHolder(AllocationDataHolder holder) {
        m_allocationDataHolder = holder;
        for (account.AccountsListListener listener : m_accountsListListeners) {
            listener.onAccountListChanged();
        }
    }

    /** The selected account, or null before one is chosen. */
    public Account account() {
        return m_account;
    }

    /** Selects the account; the account listeners are told when it is another one. */
    public void account(Account account) {
        Account old = m_account;
        m_account = account;
        if (old != account) {
            for (IAccountListener listener : m_accountListeners) {
                listener.accountSelected(account);
            }
        }
    }

    /** True when an account is selected and it is not one still being opened. */
    public boolean notPendingAccount() {
        Account account = m_account;
        return account != null && !account.isPending();
    }

    public void addAccountListener(IAccountListener listener) {
        if (!m_accountListeners.contains(listener)) {
            m_accountListeners.add(listener);
        }
    }

    public void removeAccountListener(IAccountListener listener) {
        m_accountListeners.remove(listener);
    }

    public CapabilityRecords chartCapabilities() {
        return m_chartCapabilities;
    }

    public void chartCapabilities(CapabilityRecords chartCapabilities) {
        m_chartCapabilities = chartCapabilities;
    }

    public TelemetryManager getTelemetryManager() {
        return m_telemetryManager;
    }

    public boolean isCompleteApplicationDialogShown() {
        return m_completeApplicationDialogShown;
    }

    public void isCompleteApplicationDialogShown(boolean shown) {
        m_completeApplicationDialogShown = shown;
    }

    /** Test switch: show a long fixed text as the option exercise tooltip. */
    public boolean forceOptionExerciseZigzag() {
        return m_forceOptionExerciseZigzag;
    }

    public void forceOptionExerciseZigzag(boolean force) {
        m_forceOptionExerciseZigzag = force;
    }

    /** Takes a server time (ms) and keeps the difference to the local clock. */
    public void updateServerTimeDiff(Long serverTime) {
        if (serverTime != null) {
            m_serverTimeDiff = serverTime - System.currentTimeMillis();
        }
    }

    public long serverTimeDiff() {
        return m_serverTimeDiff;
    }

    /** The session id of the notifications (FYI) service, as the login gave it; null before. */
    public String ccpSessionId() {
        return m_ccpSessionId;
    }

    public void ccpSessionId(String ccpSessionId) {
        m_ccpSessionId = ccpSessionId;
    }

    /** The FYI the notifications screen opens when it shows, or null. */
    public String fyiIdToOpen() {
        return m_fyiIdToOpen;
    }

    public void fyiIdToOpen(String fyiIdToOpen) {
        m_fyiIdToOpen = fyiIdToOpen;
    }

    /** The seed of the session for IB Key's secure random data, as the login gave it; null before. */
    public byte[] securitySeed() {
        return m_securitySeed;
    }

    public void securitySeed(byte[] securitySeed) {
        m_securitySeed = securitySeed;
    }

    /** The last second-factor (SDSA) challenge the server sent, or null. */
    public String lastSdsaChallenge() {
        return m_lastSdsaChallenge;
    }

    public void lastSdsaChallenge(String challenge) {
        m_lastSdsaChallenge = challenge;
    }

    /** The WebSocket that carries the STOMP services. */
    public WebSocketConnection getWsConnection() {
        return m_wsConnection;
    }

    public TimeSeriesManager timeSeriesManager() {
        return m_timeSeriesManager;
    }

    /** The portfolio of the type, made on first use. */
    public UPortfolio uPortfolio(UPortfolioType type) {
        synchronized (m_uPortfolios) {
            return m_uPortfolios.computeIfAbsent(type, UPortfolio::new);
        }
    }

    /** A store of live orders whose requests carry the server id (null for none). */
    public OrdersStorage createOrdersStorage(String serverId) {
        return new OrdersStorage(serverId);
    }

    // ---- records and market data ----

    public RecordManager recordManager() {
        return m_recordManager;
    }

    /** Records of the sorting snapshots, kept apart from the live records. */
    public RecordManager getSortingSnapshotRecordManager() {
        return m_sortingSnapshotRecordManager;
    }

    public Record getRecord(String conidEx) {
        return m_recordManager.getRecord(new ConidEx(conidEx), null, null);
    }

    public Record getRecord(ConidEx conidEx, String positionContext) {
        return m_recordManager.getRecord(conidEx, null, positionContext);
    }

    /** The record of a combo leg, kept apart from the leg contract's own record. */
    public Record getLegRecord(ConidEx leg, ConidEx parent, String positionContext) {
        return m_recordManager.getRecord(leg, parent, positionContext);
    }

    /**
     * Sends the market-data request of every record that has listeners. Without a connection
     * nothing is sent; the requests go out when a session starts.
     */
    public void requestMktData() {
        if (!isConnected()) {
            return;
        }
        requestMktData(m_recordManager.records());
        requestMktData(m_sortingSnapshotRecordManager.records());
    }

    private void requestMktData(List<Record> records) {
        for (Record record : records) {
            MarketRequest request = record.createMktDataRequest();
            if (request != null) {
                sendMessage(request);
            }
        }
    }

    /** Sends the market-data request of the record now, leaving the other records as they are. */
    public void requestAdditiveMktData(Record record) {
        requestAdditiveMktData(Collections.singletonList(record));
    }

    /** Sends the market-data requests of the records; without a connection nothing is sent. */
    public void requestAdditiveMktData(List<Record> records) {
        if (isConnected()) {
            requestMktData(records);
        }
    }

    /**
     * An order list found the contract halted. Its records ask for market data again, so that
     * they show the halted state the server sends with it.
     */
    public void onContractHalted(int conid, String symbol) {
        S.log("Control: contract halted: " + symbol + " (" + conid + ")");
        List<Record> halted = new ArrayList<>();
        for (Record record : m_recordManager.records()) {
            ConidEx conidEx = record.conidExchObj();
            if (conidEx != null && conidEx.conid() == conid) {
                halted.add(record);
            }
        }
        requestAdditiveMktData(halted);
    }

    /**
     * Run on each record subscribe. The market-data availability prompt reacts to the availability
     * the server sends with the market data, so there is nothing to do before that arrives.
     */
    public void marketDataAvailabilityListener() {
    }

    // ---- contract details ----

    /** Asks the server for the contract's details; fails at once when not connected. */
    public void requestContractDetails(String conidEx, IContractDetailsProcessor processor, String tradingClass) {
        BaseMessage msg = new BaseMessage(CONTRACT_DETAILS_TYPE);
        String requestId = msg.addRequestId();
        msg.add(FixTags.CONIDEX.mkTag(conidEx));
        if (tradingClass != null) {
            msg.add(FixTags.TRADING_CLASS.mkTag(tradingClass));
        }
        synchronized (m_contractDetailsRequests) {
            m_contractDetailsRequests.put(requestId, processor);
        }
        if (!sendMessage(msg)) {
            synchronized (m_contractDetailsRequests) {
                m_contractDetailsRequests.remove(requestId);
            }
            processor.fail("not connected");
        }
    }

    /**
     * Hands a contract-details reply to the request with the same request id. A reply with a TEXT
     * tag and no symbol is a failure, the text being the reason.
     */
    public void onContractDetailsReply(BaseMessage reply) {
        IContractDetailsProcessor processor;
        synchronized (m_contractDetailsRequests) {
            processor = m_contractDetailsRequests.remove(reply.requestId());
        }
        if (processor == null) {
            S.warning("Control: contract details reply without a request: " + reply);
            return;
        }
        if (FixTags.SYMBOL.get(reply) == null && FixTags.TEXT.get(reply) != null) {
            processor.fail(FixTags.TEXT.get(reply));
        } else {
            processor.onTypeMenu(ContractDetails.fromMessage(reply));
        }
    }

    // ---- portfolio totals ----

    /**
     * Subscribes to the portfolio totals of the account (net liquidation, buying power, cash,
     * daily P&L, funds on hold and their annotations). flags names the totals wanted
     * (PartitionAllocationFlagsHolder.getEncodedFlags()). Each reply, the first and each update,
     * goes to the command. Returns the request id, or null when not connected.
     */
    public String requestPortfolioTotals(String account, String flags, IContinuousCommand command) {
        BaseMessage msg = new BaseMessage(PORTFOLIO_TOTALS_TYPE);
        msg.add(FixTags.ACCOUNT.mkTag(account));
        msg.add(FixTags.PARTITION_FLAGS.mkTag(flags));
        return sendMessage(msg, command);
    }

    /**
     * Stops the portfolio-totals subscription of the request id: the server is told with the same
     * request id, and the subscription's command gives way to one that takes the server's
     * acknowledgement. Null is ignored.
     */
    public void cancelPortfolioTotals(String requestId) {
        if (requestId == null) {
            return;
        }
        BaseMessage msg = new BaseMessage(PORTFOLIO_TOTALS_TYPE);
        msg.add(FixTags.REQUEST_ID.mkTag(requestId));
        msg.add(FixTags.UNSUBSCRIBE.mkTag(true));
        sendMessage(msg, message -> { });
    }

    // ---- orders, charts ----

    /**
     * Subscribes to the status of the order; a null order id stops the status updates. Returns
     * the request id, or null when there is no connection.
     * @param timeout how long to wait for the first reply in ms; 0 or less for no limit
     */
    public String requestOrderStatus(Long orderId, boolean showWarnings, long timeout, IOrderStatusProcessor processor) {
        return sendMessage(OrderStatusMessage.createRequest(orderId, timeout), new OrderStatusCommand(processor, showWarnings));
    }

    /** A status record of the order; it asks the server for the status when it is subscribed. */
    public OrderStatusRecord createOrderStatusRecord(Long orderId) {
        return new OrderStatusRecord(orderId);
    }

    /**
     * Asks for a performance chart. The reply's points go to the processor in price order; a reply
     * with only a text, or no connection, fails it.
     */
    public void requestPerformanceChart(OptionChainDataRequest request, final IPerformanceChartProcessor processor) {
        sendMessage(request.createMessage(), new ICommand() {
            @Override
            public void process(MessageProxy reply) {
                String data = FixTags.PERFORMANCE_CHART_DATA.fromStream(reply.idMap());
                String text = FixTags.TEXT.fromStream(reply.idMap());
                if (data == null && text != null) {
                    processor.fail(text);
                    return;
                }
                processor.onPerformanceChart(parsePerformanceChart(data),
                        FixTags.PERFORMANCE_CHART_LABEL.fromStream(reply.idMap()));
            }

            @Override
            public void fail(String reason) {
                processor.fail(reason);
            }

            @Override
            public void failOnTimeout() {
                processor.fail("timeout");
            }
        });
    }

    private static List<PerformanceChartPoint> parsePerformanceChart(String data) {
        List<PerformanceChartPoint> points = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return points;
        }
        for (String point : data.split(Pattern.quote(FixUtils.GRP_SEP))) {
            String[] fields = point.split(Pattern.quote(FixUtils.FLD_SEP));
            try {
                points.add(new PerformanceChartPoint(Double.parseDouble(fields[0]), Double.parseDouble(fields[1])));
            } catch (RuntimeException e) {
                S.warning("Control: performance chart point skipped: " + point);
            }
        }
        return points;
    }

    /**
     * Sends the order cancel request; the processor gets the server's reply.
     */
    public void requestCancelOrder(BaseMessage request, ICancelOrderProcessor processor) {
        sendMessage(request, new CancelOrderCommand(processor));
    }

    /**
     * Asks for the trades of the account (or allocation) with the fields in the mask, for the
     * days (TradesFilter), narrowed to a symbol, contract (conid@exchange) or order when given
     * (orderId Long.MAX_VALUE: any order); the UNSUBSCRIBE mask ends the subscription. The
     * processor gets the first reply with all trades and later ones with new trades. Returns the
     * request id.
     */
    public String requestTrades(String account, UDataFlagMask flags, int tradesDayFlags, String symbol, String conIdEx,
                                long orderId, ITradesProcessor processor) {
        BaseMessage request = new BaseMessage("TR");
        request.add(FixTags.ACCOUNT.mkTag(account));
        if (UDataFlagMask.sendable(flags)) {
            request.add(FixTags.DATA_FLAGS_EXTENDED.mkTag(UDataFlagMask.toBase64Stream(flags)));
        }
        request.add(FixTags.TRADES_DAY_FLAGS.mkTag(tradesDayFlags));
        request.add(FixTags.SYMBOL.mkTag(symbol));
        request.add(FixTags.CONIDEX.mkTag(conIdEx));
        if (orderId != Long.MAX_VALUE) {
            request.add(FixTags.ORDER_ID.mkTag(orderId));
        }
        return sendMessage(request, new TradesCommand(processor));
    }

    /** The record of the selected contract. */
    public Record getRecord(contract.ContractInfo contractInfo) {
        return getRecord(contractInfo.conidEx(), null);
    }

    /**
     * Asks for one trade by its execution id and time ("TD"), with the fields in flags; the
     * processor gets the trade (null when the server has none) or the failure.
     */
    public String requestTrade(String execId, String tradeTime, FlagsHolder flags, trades.ITradeDetailsProcessor processor) {
        BaseMessage request = new BaseMessage("TD");
        request.add(FixTags.EXECUTION_ID.mkTag(execId));
        request.add(FixTags.TRADE_TIME.mkTag(tradeTime));
        request.add(FixTags.MKT_DATA_FLAGS.mkTag(UDataFlagMask.createFromBits(flags).encode()));
        return sendMessage(request, new command.BaseOkFailCommand() {
            @Override
            public void ok(MessageProxy message) {
                java.util.List<trades.Trade> trades = new trades.TradesReplyMessage(message, true).trades();
                processor.onTradeDetails(trades.isEmpty() ? null : trades.get(0));
            }

            @Override
            public void fail(String text) {
                processor.fail(text);
            }
        });
    }

    // ---- market data and contract details from the server ----

    /**
     * Market data the server sends for a record, keyed by the record's server id: the record takes
     * the values and tells its listeners. Data for a record that is gone is dropped.
     */
    private void onMarketDataMessage(MessageProxy message) {
        String serverId = FixTags.SERVER_ID.fromStream(message.idMap());
        Record record = serverId == null ? null : m_recordManager.getRecordByServerId(serverId);
        if (record == null && serverId != null) {
            record = m_sortingSnapshotRecordManager.getRecordByServerId(serverId);
        }
        if (record == null && serverId != null) {
            record = m_snapshotRecordManager.getRecordByServerId(serverId);
            if (record != null) {
                record.onMarketDataImpl(toBaseMessage(message), new MktDataChangesSet());
                IRecordCallback callback = m_snapshotCallbacks.get(record.conidExch());
                if (callback != null) {
                    callback.onRecordChanged(record);
                }
                return;
            }
        }
        if (record == null) {
            S.warning("Control: market data without a record: " + message);
            return;
        }
        record.onMarketData(toBaseMessage(message), new MktDataChangesSet());
    }

    /** The received message with each tag typed as FixTags declares it. */
    private static BaseMessage toBaseMessage(MessageProxy message) {
        BaseMessage msg = new BaseMessage(message.type());
        for (FixToken token : FixParsingHelper.tokenize(message.message())) {
            if (token.tag() != FixTags.MSG_TYPE.fixId()) {
                msg.add(FixTags.description(token.tag()).fromString(token.getString()));
            }
        }
        return msg;
    }

    // ---- snapshots ----

    /** The fields a snapshot request asks for. */
    private static final List<Integer> SNAPSHOT_FIELDS = Arrays.asList(MktDataField.SYMBOL, MktDataField.SEC_TYPE,
            MktDataField.CONTRACT_DESCRIPTION_1, MktDataField.LAST_PRICE, MktDataField.LAST_SIZE,
            MktDataField.CHANGE_PRICE, MktDataField.CHANGE_PERCENT, MktDataField.BID_PRICE, MktDataField.BID_SIZE,
            MktDataField.ASK_PRICE, MktDataField.ASK_SIZE, MktDataField.VOLUME, MktDataField.AVG_DAILY_VOLUME,
            MktDataField.HIGH, MktDataField.LOW, MktDataField.HIGH_52_WEEK, MktDataField.LOW_52_WEEK);

    /** The snapshot record of the contract, created on first use. */
    public Record getSnapshotRecord(String conidEx) {
        return m_snapshotRecordManager.getRecord(new ConidEx(conidEx), null, null);
    }

    /**
     * Asks the server once for the contract's market data as a snapshot of the kind; the callback
     * hears of the snapshot record when the answer arrives. Without a connection nothing is asked.
     */
    public void subscribeForSnapshotMktData(String conidEx, IRecordCallback callback, MktDataAvailability flag) {
        Record record = getSnapshotRecord(conidEx);
        m_snapshotCallbacks.put(conidEx, callback);
        MarketRequest request = new MarketRequest(record.serverId(), conidEx, UDataFlagMask.createFromBits(SNAPSHOT_FIELDS),
                null, null, null);
        request.add(FixTags.SNAPSHOT_MKT_DATA.mkTag(String.valueOf(flag.code())));
        record.snapshotRequestSent().set(true);
        record.m_lastSnapshotRequestTime = System.currentTimeMillis();
        if (!sendMessage(request)) {
            record.snapshotRequestSent().set(false);
        }
    }

    /** The callback hears of the contract's snapshots from now on. */
    public void updateSnapshotCallback(String conidEx, IRecordCallback callback) {
        m_snapshotCallbacks.put(conidEx, callback);
    }

    /** Nobody hears of the contract's snapshots any more. */
    public void unsubscribeFromSnapshotMktData(String conidEx) {
        m_snapshotCallbacks.remove(conidEx);
    }

    /**
     * Subscribes to the positions of the account: each reply (the first and each update) lists
     * every position, each starting with its CONIDEX and carrying the fields of flags.
     * capabilities names the rows the client can show (UPortfolioBaseLogic). Returns the request
     * id, or null when not connected.
     */
    public String requestPortfolio(String account, FlagsHolder flags, String capabilities, IContinuousCommand command) {
        BaseMessage msg = new BaseMessage(PORTFOLIO_TYPE);
        msg.add(FixTags.ACCOUNT.mkTag(account));
        msg.add(FixTags.MKT_DATA_FLAGS.mkTag(UDataFlagMask.createFromBits(flags).encode()));
        msg.add(FixTags.CLIENT_CAPABILITIES_EXTENDED.mkTag(capabilities));
        return sendMessage(msg, command);
    }

    /** Stops the portfolio subscription of the request id; null is ignored. */
    public void cancelPortfolio(String requestId) {
        if (requestId == null) {
            return;
        }
        BaseMessage msg = new BaseMessage(PORTFOLIO_TYPE);
        msg.add(FixTags.REQUEST_ID.mkTag(requestId));
        msg.add(FixTags.UNSUBSCRIBE.mkTag(true));
        sendMessage(msg, message -> { });
    }

    /**
     * Asks the server for the web apps it offers: a WD message of link type "webapps", whose reply
     * has {"webapps":[{type,url,sso}]} in TEXT. They become the RestWebAppDescriptors; then the
     * task runs, also when the request failed.
     */
    public void requestWebApps(Runnable then) {
        BaseMessage msg = new BaseMessage(melneno.WebDrivenCommand.MESSAGE_TYPE);
        msg.add(FixTags.LINK_TYPE.mkTag("webapps"));
        sendMessage(msg, new ICommand() {
            @Override
            public void process(MessageProxy reply) {
                try {
                    melneno.RestWebAppDescriptor.createDescriptors(FixTags.TEXT.get(reply.idMap()));
                } catch (Exception e) {
                    S.err("Control.requestWebApps: no web apps: " + e);
                }
                then.run();
            }

            @Override
            public void fail(String reason) {
                then.run();
            }
        });
    }

    /**
     * The secret the login proves: the password, or for a login with a session token and no
     * password (the DH key of an OAuth login) the token in hex.
     */
    private static String loginSecret(UserCredentials cred) {
        final String password = BaseUtils.notNull(cred.password());
        final com.connection.auth2.LoadedTokenDataList tokens = cred.tokenData();
        if (password.isEmpty() && tokens != null && !tokens.isEmpty() && tokens.get(0).m_byteData.bytes().length > 0) {
            return new java.math.BigInteger(tokens.get(0).m_byteData.bytes()).toString(16);
        }
        return password;
    }

    /** A store of the alerts of an account. */
    public alerts.AlertsStorage createAlertsStorage() {
        return new alerts.AlertsStorage();
    }

    /**
     * Sends the order ("d"); the processor takes the server's answers (order questions, warnings,
     * the order's id). Returns the request id, or null when not connected.
     */
    public String submitOrder(orders.CreateOrderRequest request, orders.IOrderSubmitResponseProcessor processor) {
        return sendMessage(orders.OrderSubmitMessage.createRequest(request), new orders.OrderSubmitCommand(processor));
    }

    /**
     * Sends the user's answer to an order question under the submit's request id; the same
     * processor takes what follows. Returns the request id, or null when not connected.
     */
    public String submitOrderQuestionConfirm(orders.ConfirmOrderRequest request, orders.IOrderSubmitResponseProcessor processor) {
        return sendMessage(orders.OrderSubmitMessage.createQuestionResponse(request), new orders.OrderSubmitCommand(processor));
    }

    /**
     * Asks for the order rules of a contract and side ("or"), with the order's fields when the
     * rules are for an order being changed; the processor takes the answer. Returns the request
     * id, or null when not connected.
     */
    public String requestRules(String conidEx, char side, org.json.JSONObject orderFields, orders.IOrderRulesProcessor processor) {
        final messages.BaseMessage request = orders.OrderRulesMessage.createRequest(conidEx, side);
        if (orderFields != null) {
            request.add(messages.tags.FixTags.ORDER_JSON_PAYLOAD.mkTag(orderFields.toString()));
        }
        return sendMessage(request, new orders.OrderRulesCommand(processor));
    }

    private final List<account.AccountsListListener> m_accountsListListeners = new CopyOnWriteArrayList<>();
    private String m_positionRequestId;

    /** The listener hears when the session's list of accounts changes. */
    public void addAccountListener(account.AccountsListListener listener) {
        if (!m_accountsListListeners.contains(listener)) {
            m_accountsListListeners.add(listener);
        }
    }

    public void removeAccountListener(account.AccountsListListener listener) {
        m_accountsListListeners.remove(listener);
    }

    /** A snapshot of a contract's market data may be asked for again after this long (ms). */
    public long snapshotRefreshTimeout() {
        return 30_000L;
    }

    /** Tells the server that the order ticket opened on the contract. */
    public void sendOrderScreenEntryInfo(String conidEx) {
        getTelemetryManager().sendEvent("OrderScreenEntry", "conidEx", conidEx);
    }

    /** Tells the server that the order ticket on the contract closed. */
    public void sendOrderScreenExitInfo(String conidEx) {
        getTelemetryManager().sendEvent("OrderScreenExit", "conidEx", conidEx);
    }

    /**
     * Asks for the position and market value of the contract in the account ("PA": CONIDEX,
     * ACCOUNT; the answer's POSITION, MARKET_VALUE and ACCOUNT); a new request drops the last
     * one's answer, and a request without a contract or processor only drops it.
     */
    public void requestPositionForAccount(String conidEx, Account account, orders.IPositionProcessor processor) {
        removeCommand(m_positionRequestId);
        m_positionRequestId = null;
        if (conidEx == null || processor == null) {
            return;
        }
        final BaseMessage request = new BaseMessage("PA");
        request.add(FixTags.CONIDEX.mkTag(conidEx));
        request.add(FixTags.ACCOUNT.mkTag(account != null ? account.accountOrAllocId() : null));
        m_positionRequestId = sendMessage(request, new command.BaseOkFailCommand() {
            @Override
            public void ok(messages.MessageProxy message) {
                processor.onAccountPosition(FixTags.POSITION.get(message.idMap()), FixTags.MARKET_VALUE.get(message.idMap()),
                        FixTags.ACCOUNT.get(message.idMap()));
            }

            @Override
            public void fail(String text) {
                processor.fail(text);
            }
        });
    }

    /** The record of the selected contract. */
    public Record getRecord(cylerel.shared.activity.selectcontract.ContractSelectedParcelable contract) {
        return getRecord(contract.conidExch());
    }
}
