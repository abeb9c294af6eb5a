package control;

import account.Account;
import account.AllocationDataHolder;

import chart.CapabilityRecords;

import contract.ConidEx;
import contract.ContractDetails;
import contract.IContractDetailsProcessor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.MarketRequest;

import utils.BaseWorker;
import utils.S;

/**
 * The app's side of the trading-server session: the records and their market-data requests, the
 * session state the login sets (logged in, features, accounts, user types, chart capabilities,
 * white label), and the outgoing messages. Messages go out through the sender the connection
 * installs; without one the app is not connected and requests fail or wait for the next session.
 */
public class Control {
    /** Message type of a contract-details request. */
    public static final String CONTRACT_DETAILS_TYPE = "CD";

    private static final Control s_instance = new Control();
    private static volatile boolean s_logAll;
    /** Set by the login; null until then, when the build flavour decides. */
    private static volatile Boolean s_whiteLabeled;
    private static volatile String s_whiteLabeledAppName;

    private final RecordManager m_recordManager = new RecordManager();
    private final RecordManager m_sortingSnapshotRecordManager = new RecordManager();
    private final TelemetryManager m_telemetryManager = new TelemetryManager();
    private final Map<String, IContractDetailsProcessor> m_contractDetailsRequests = new HashMap<>();

    private volatile Consumer<BaseMessage> m_sender;
    private volatile BaseWorker m_worker;
    private volatile boolean m_loggedIn;
    private volatile AllowedFeatures m_allowedFeatures = new AllowedFeatures(null);
    private volatile UserAccountTypes m_userAccountTypes = new UserAccountTypes(false, false, false);
    private volatile AllocationDataHolder m_allocationDataHolder = new AllocationDataHolder(Collections.<Account>emptyList());
    private volatile Account m_account;
    private volatile CapabilityRecords m_chartCapabilities;
    /** Server clock minus local clock in ms; Long.MAX_VALUE while unknown. */
    private volatile long m_serverTimeDiff = Long.MAX_VALUE;
    private volatile boolean m_completeApplicationDialogShown;
    private volatile boolean m_forceOptionExerciseZigzag;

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

    public void allowedFeatures(AllowedFeatures allowedFeatures) {
        m_allowedFeatures = allowedFeatures;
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
    }

    /** The selected account, or null before one is chosen. */
    public Account account() {
        return m_account;
    }

    public void account(Account account) {
        m_account = account;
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
}
