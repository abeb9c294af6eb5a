/*
 * Runs one order-entry ticket's data subscriptions. It requests order rules, waiting first for
 * decision makers or for the account allocations when those features are on. From the rules it
 * picks the order's account and builds the order data. It keeps market data either live or as a
 * snapshot that can be refreshed after a timeout, and it tracks position, market value and funds
 * for the chosen account. Results go back to the screen through the IOrderEditProvider, usually
 * moved onto the UI thread, while the BaseOrderSubscription carries hourglass and message states.
 * The m_account field keys both the position callback filter and the funds listener, so account
 * switches go through notifyAccountChanged, which moves both together.
 */
package cylerel.shared.activity.orders;

import account.Account;
import account.AccountAnnotateData;
import account.AllocationDataGlobalModelsProfileListener;
import account.AllocationDataHolder;
import account.AllocationMethods;

import android.app.Activity;
import android.widget.Toast;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.AllowedFeatures;
import control.Control;
import control.IRecordListener;
import control.MktDataAvailability;
import control.OrderEntryTelemetryManager;
import control.Record;

import cqe.CQEManager;
import cqe.CqeServiceResponse;

import cylerel.activity.base.IBaseFragment;
import cylerel.shared.R;
import cylerel.shared.activity.alerts.AlertsUtility;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.app.AWorker;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.app.DefaultTradeAccountManager;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.md.RecordListener;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.util.BaseUIUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import mktdata.FlagsHolder;

import orders.AbstractOrderData;
import orders.AccountRelatedData;
import orders.AccountRelatedDataListener;
import orders.AccountRelatedDataManager;
import orders.CancelOrderMessage;
import orders.CreateOrderRequest;
import orders.DecisionMakersDataManager;
import orders.IAccountRelatedDataProcessor;
import orders.ICancelOrderProcessor;
import orders.IPositionProcessor;
import orders.MuniCompliance;
import orders.OrderFailResponse;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.preview.IOrderPreviewDataProcessor;
import orders.preview.OrderPreviewCommand;
import orders.preview.OrderPreviewMessage;

import org.json.JSONException;
import org.json.JSONObject;

import utils.FeaturesHelper;
import utils.ICallback;
import utils.Optional;
import utils.S;

/**
 * Adds account selection, snapshot handling, price-cap presets and funds tracking to the
 * order-rules and status plumbing it reaches through unqualified calls such as record(), side(),
 * orderRules() and orderData().
 */
public class OrderSubscriptionLogic extends BaseOrderEditSubscriptionLogic {

    /**
     * Origins treated like closing a position in getOrderDefaultAccount. Such orders keep the
     * saved account when it is permitted, instead of taking the allowed-list default.
     */
    public static final List POSITION_CLOSE_LIKE_ORIGINS = Arrays.asList(
            "MobileOptionRoll"
    );


    /**
     * Read by the next unsubscribe to choose the record unsubscribe argument, then reset to false
     * there.
     */
    private boolean m_backNavigation;
    private boolean m_childNavigation;
    /**
     * Account that position callbacks and the funds listener are keyed on. performSubscribe sets
     * it from the provider and notifyAccountChanged replaces it; account() falls back to the
     * control's account while it is null.
     */
    private Account m_account;
    /**
     * Waits for all allocations before requesting rules when accounts are loaded on demand. It is
     * kept so a later performSubscribe or unsubscribe can detach it.
     */
    private AllocationDataGlobalModelsProfileListener m_allocListenerOrdSubscriber;
    /**
     * Filled by the first successful preset request that was not cancelled. Once set,
     * requestPriceCapPreset opens the dialog without asking again.
     */
    private PriceCapGetPresetResponse m_priceCapPreset;
    /**
     * Last disclaimer response received, stored on the UI thread and exposed through
     * hsbcOrderDisclaimer().
     */
    private CqeServiceResponse m_hsbcOrderDisclaimer;

    /**
     * Changed through transmitLock(boolean), which also refreshes the buttons so the screen
     * reflects the lock.
     */
    private final AtomicBoolean m_transmitLock = new AtomicBoolean(false);

    // orders subscription we do subscribe
    private final BaseOrderSubscription m_baseOrderSubscription;
    private IOrderEditProvider m_provider;

    /**
     * Screen-supplied listener for the snapshot record. The local snapshot listener forwards to
     * whatever is stored here at the time of each update.
     */
    private RecordListener m_snapshotRecordListener;
    /**
     * Screen-supplied live record listener. preBindInt and postUnbind use it without a null check,
     * so it has to be set through recordListener(...) before those run.
     */
    private RecordListener m_recordListener;
    /**
     * Ensures the muni compliance dialog is shown at most once for this ticket.
     */
    private boolean m_muniPromptShown;
    /**
     * Combined with m_backNavigation in unsubscribe: only back navigation to the same record
     * passes true for that reason.
     */
    private boolean m_sameRecord;
    /**
     * True only while resubscribe runs, so the snapshot is neither requested again nor
     * unsubscribed during the swap.
     */
    private boolean m_skipSnapshotResubscribe;
    /**
     * Close-activity hourglass started by setInCancelState.
     */
    private StatefullSubscription.HourglassState m_inCancelState;
    private AlertsUtility.UpdateMtaState m_updateMtaAlertState;
    private String m_orderOrigin;
    /**
     * Created only when the decision-maker feature is on; otherwise subscribe goes straight to
     * performSubscribe.
     */
    private StatefullSubscription.HourglassState m_decisionMakerState;
    /**
     * Tracks an in-flight preset request. If the state was cancelled, a late response is dropped
     * without caching or opening the dialog.
     */
    private StatefullSubscription.TrackedCancellableState m_midpricePresetHourglassState;

    /**
     * Combo identifier; when non-null, positions are requested for it instead of the record's
     * conidExch.
     */
    private final String m_comboConidex;
    /**
     * Package-visible; replaced by a new Timer each time startSnapshotTimer schedules, with the
     * old one cancelled first.
     */
    Timer m_snapshotTimer;
    /**
     * Guards a single pending snapshot timer. The timer task and postUnbind clear it.
     */
    private final AtomicBoolean m_snapshotTimerStarted = new AtomicBoolean(false);

    /**
     * Allows at most one OCA validation preview request in flight; every completion path clears
     * it.
     */
    private final AtomicBoolean m_isOcaValidationPreviewRequestInProcess = new AtomicBoolean(false);

    /**
     * Only LIMIT, together with a non-null initial dominant price, makes the first rules request
     * use INITIAL_LIMIT.
     */
    private final OrderTypeToken m_initialOrderType;

    /**
     * Wires the ticket's hourglass and alert states onto the holder's subscription and registers
     * that subscription with the shared manager. performSubscribe registers it again on each
     * subscribe.
     */
    public OrderSubscriptionLogic(OrderSubscribeHolder orderSubscr, IOrderEditProvider provider) {
        super(orderSubscr);
        m_baseOrderSubscription = orderSubscr.orderEditSubscription();
        m_provider = provider;
        m_inCancelState = m_baseOrderSubscription.new CloseActivityHourglass();
        m_updateMtaAlertState = new AlertsUtility.UpdateMtaState(m_baseOrderSubscription);
        m_orderOrigin = orderSubscr.orderOrigin();
        if (Control.instance().allowedFeatures().allowMobileDecisionMaker()) {
            m_decisionMakerState = m_baseOrderSubscription.new CloseActivityHourglass() {
                @Override
                public void doAction() {
                    // The callback clears this hourglass before calling performSubscribe, so the
                    // waiting state ends before rules and data are requested.
                    DecisionMakersDataManager.INSTANCE.requestDecisionMakersIfNeeded(new Runnable() {
                        @Override
                        public void run() {
                            m_baseOrderSubscription.clearStateSync(m_decisionMakerState);
                            performSubscribe();
                        }
                    });
                }
            };
        }
        m_midpricePresetHourglassState = m_baseOrderSubscription.new TrackedCancellableState();
        m_comboConidex = orderSubscr.comboConidEx();
        m_initialOrderType = orderSubscr.initialOrderType();
        SharedFactory.getSubscriptionMgr().setSubscription(m_baseOrderSubscription);
    }

    public boolean transmitLock () {
        return m_transmitLock.get();
    }

    public String buyingPowerAvailableFunds() {
        return m_orderAccountData.buyingPowerAvailableFunds();
    }

    /**
     * Prefers the account chosen for this ticket; before performSubscribe runs, or if the provider
     * returned null, it uses the control's current account.
     */
    public Account account() {
        Account account = m_account;
        return (account == null) ? control().account() : account;
    }

    public boolean isOcaValidationPreviewRequestInProcess() {
        return m_isOcaValidationPreviewRequestInProcess.get();
    }

    public void transmitLock (boolean val) {
        m_transmitLock.set(val);
        checkButtons();
    }

    /**
     * Snapshot record the control keeps for the same conidExch, separate from the live record().
     */
    private Record getSnapshotRecord() {
        return control ().getSnapshotRecord (record().conidExch());
    }

    /**
     * Keeps the base class's provider and this class's copy pointing at the same object.
     */
    public void setProvider (IOrderEditProvider provider) {
        baseProvider(provider);
        m_provider = provider;
    }

    /**
     * Builds fresh order data from the current rules. It chooses the account, logs when the choice
     * differs from the control's account, shows the muni prompt if due, then installs
     * OrderRulesData with the predefined size, side, close flag, account and origin. For a
     * secondary OCA order whose predefined allocation id resolves to a real account, that account
     * wins outright, and its allocation method and percent are copied too.
     */
    private void processOrderRules() {
        Account savedAcc = control().account();

        OrderRulesResponse rules = orderRules();
        // select order default account for order
        Account defaultAccount = DefaultTradeAccountManager.instance().
                map(accountManager -> accountManager.getDefaultAccountData(Optional.ofNullable(rules))).
                map(DefaultTradeAccountManager.DefaultTradeAccountData::account).
                orElse(null);

        List possibleAccounts = createPossibleAccountsList(rules);

        // A null OCA flag counts as false, so predefined account data is ignored.
        boolean isOCASecondaryOrder = S.safeUnbox(m_orderSubscribeHolder.isOCASecondaryOrder(), false);
        OrderAccountData predefinedAccData = isOCASecondaryOrder ? m_orderSubscribeHolder.predefinedAccountData() : null;
        Account predefinedAcc = predefinedAccData != null
                ? AllocationDataHolder.findAccountByAllocId(predefinedAccData.getAccountAllocId())
                : null;

        // select order default account for order
        Account orderAcc = Account.isNullOrHint(predefinedAcc)
                ? getOrderDefaultAccount(possibleAccounts,
                savedAcc,
                defaultAccount,
                isClosePosition(),
                isCloseSide(),
                orderOrigin())
                : predefinedAcc;

        // Logs whenever the pick differs from the control's account, including when that account
        // is null.
        if (!BaseUtils.equals(savedAcc, orderAcc)) {
            S.log(String.format("OrderSubscriptionLogic.processOrderRules: ignoring default account %s since is of range %s, selecting %s", savedAcc, possibleAccounts, orderAcc), true);
        }

        showMuniStateDialogIfNeeded();

        AbstractOrderData.OrderRulesData data = new AbstractOrderData.OrderRulesData(rules, m_predefinedSize, side(), isClosePosition(),
                orderAcc, m_orderOrigin);
        if (predefinedAccData != null) {
            AllocationMethods allocMethod = null;
            String predefinedAccAllocationMethods = predefinedAccData.getAllocationMethods();

            if (BaseUtils.isNotNull(predefinedAccAllocationMethods)) {
                // Only the first character of the allocation-methods string is looked up. For
                // example, "AB" is looked up as 'A', and an unknown key leaves the method unset.
                allocMethod = AllocationMethods.findByKey(predefinedAccAllocationMethods.charAt(0));
            }

            if (allocMethod != null) {
                data.allocationMethod(allocMethod);
            }

            Double predefinedPct = predefinedAccData.getAllocPercent();

            // The percent is applied only when present; otherwise OrderRulesData keeps its own
            // value.
            if (!S.isNull(predefinedPct)) {
                data.allocationPctChange(predefinedPct);
            }
        }
        orderData(data);
    }

    /**
     * Overridable hook for the candidate account list; the default uses the full list from
     * generateAccountsList.
     */
    protected List createPossibleAccountsList(OrderRulesResponse rules) {
        return generateAccountsList(rules);
    }

    /**
     * Same call as generateAccountsOnlyList but with a different first argument. The rules'
     * allowed allocation ids narrow the result; null rules pass null.
     */
    public static List generateAccountsList(OrderRulesResponse rules) {
        long possibleAccounts = 209L;
        return AllocationDataHolder.generateAccountList(possibleAccounts, rules != null ? rules.allowedAllocationIds() : null);
    }

    public static List generateAccountsOnlyList(OrderRulesResponse rules) {
        long possibleAccounts = 2L;
        return AllocationDataHolder.generateAccountList(possibleAccounts, rules != null ? rules.allowedAllocationIds() : null);
    }

    /**
     * Picks the order's account in two stages. A null saved account is first replaced by the last
     * used allocation if it is permitted, or else by Account.SELECT. Close-like orders then ignore
     * the allowed-list default and keep the saved account only if it is in possibleAccounts. Other
     * orders take the allowed-list default when non-null and otherwise follow the same rule. For
     * example, for an opening order with saved account A, list [B, C], no default and last used C,
     * the result is C; had last used been D, the result would be SELECT.
     */
    public static Account getOrderDefaultAccount(List possibleAccounts,
                                                 Account savedAcc,
                                                 Account defaultAccountFromAllowedList,
                                                 boolean isClosePosition,
                                                 boolean isCloseSide,
                                                 String orderOrigin) {
        if (savedAcc == null) {
            savedAcc = lastSavedAccountOrSelect(possibleAccounts);
        }
        // && binds tighter than ||, so the origin only matters when both close flags are false; a
        // null origin never matches.
        boolean isCloseOptionRollOrder = isClosePosition || isCloseSide || BaseUtils.isNotNull(orderOrigin) && POSITION_CLOSE_LIKE_ORIGINS.contains(orderOrigin);
        if (isCloseOptionRollOrder) {
            Account orderAcc;
            if (possibleAccounts.contains(savedAcc)) {
                orderAcc = savedAcc;
            } else {
                orderAcc = lastSavedAccountOrSelect(possibleAccounts);
            }
            return orderAcc;
        } else {
            if (defaultAccountFromAllowedList != null) {
                return defaultAccountFromAllowedList;
            } else {
                // select order default account for order
                Account orderAcc;
                if (possibleAccounts.contains(savedAcc)) {
                    orderAcc = savedAcc;
                } else {
                    orderAcc = lastSavedAccountOrSelect(possibleAccounts);
                }
                return orderAcc;
            }
        }
    }

    /**
     * Never returns null. It returns the last used allocation only when storage exists, the id
     * resolves to an account and the list contains it; every other case gives Account.SELECT.
     */
    public static Account lastSavedAccountOrSelect(List possibleAccounts) {
        final IUserPersistentStorage pers = UserPersistentStorage.instance();

        Account acc = null;
        if (pers != null) {
            acc = AllocationDataHolder.findAccountByAllocId(pers.orderLastUsedAllocation());
            if (acc != null && possibleAccounts.contains(acc)) {
                return acc;
            }

        }

        return Account.SELECT;
    }

    @Override
    public void initSubmitStatusSubscription(Long orderId, Long parentOrderId, boolean initByTicker) {
        // Follows the parent order when this ticket has no order id yet and the ids differ. For
        // example, with orderId() null, orderId 12 and parent 10, the subscription starts on 10.
        // Once orderId() is set, the given id is used unchanged.
        if (orderId() == null && parentOrderId != null && !BaseUtils.equals(parentOrderId, orderId)) {
            S.log("Status Subscription is starting with Parent ID=" + parentOrderId + " instead of Order ID=" + orderId, true);
            orderId = parentOrderId;
        }

        initStatusSubscription(orderId, initByTicker);
    }

    @Override
    public void preBind(IBaseFragment fragment) {
        // The base preBind runs in the middle of preBindInt: after listeners and funds reach the
        // screen, before cached position and market value are pushed.
        preBindInt(() -> {
            OrderSubscriptionLogic.super.preBind(fragment);
        });
        // Checked again here because rules may have arrived before the screen bound, when no
        // activity could show the dialog.
        showMuniStateDialogIfNeeded();
    }

    private void preBindInt(Runnable eventLogic) {
        // The chosen listener is attached to the provider's listenable and fed the current record
        // at once, so the screen shows data without waiting for the next update.
        if (isSnapshotRecordEligible()) {
            m_snapshotRecordListener.listenable(m_provider.getSnapshotListenable());
            m_snapshotRecordListener.onRecordChanged(getSnapshotRecord());
        } else {
            m_recordListener.listenable(m_provider.getRecordLisenable ());
            m_recordListener.onRecordChanged(record());
        }
        m_provider.setBuyingPowerAvailableFunds(m_orderAccountData);
        m_provider.setFundsOnHold(m_fundsOnHold, m_accountAnnotateData);
        eventLogic.run ();
        // Position and market value received while unbound are only cached by the position
        // callback, so they are replayed after binding.
        if (m_positionForAccount != null) {
            m_provider.updatePositionForAccount(m_positionForAccount);
        }
        if (m_marketValueForAccount != null) {
            m_provider.updateMarketValueForAccount(m_marketValueForAccount);
        }
    }

    @Override
    public void postUnbind(final Activity a) {
        // Detaching the listenables stops updates reaching a screen that is going away.
        m_recordListener.listenable(null);
        if (m_snapshotRecordListener != null) {
            m_snapshotRecordListener.listenable(null);
        }
        if (m_snapshotTimer != null) {
            m_snapshotTimer.cancel();
        }
        // Cleared even if no timer ran, so startSnapshotTimer can schedule again after the next
        // bind.
        m_snapshotTimerStarted.set(false);
        super.postUnbind(a);
    }

    public void subscribe () {
        // Entry info is sent before the decision-maker wait, so it goes out even if that wait
        // defers performSubscribe.
        Control.instance().sendOrderScreenEntryInfo (record().conidExch());
        if (Control.instance().allowedFeatures().allowMobileDecisionMaker() && m_decisionMakerState != null) {
            m_decisionMakerState.startAction();
        } else {
            performSubscribe();
        }
    }

    private void performSubscribe() {
        // Rules are requested only while none are held, so repeated subscribes do not ask again
        // once rules exist.
        if (orderRules() == null) {
            if (!control().allowedFeatures().allowAccountOnDemand()) {
                subscribeOrderRules(record(), side(), getInitialRequestType());
            } else {
                // Any earlier allocation listener is dropped before a new one is made, so only one
                // can fire the request.
                unsubscribeAllocListener();
                m_allocListenerOrdSubscriber = new AllocationDataGlobalModelsProfileListener("OrderSubscriptionLogic-OrdRules") {
                    private final AtomicBoolean m_subscribed = new AtomicBoolean();

                    @Override
                    public void notifyAllAllocationsReceived() {
                        // getAndSet limits each listener to one rules request even if allocations
                        // are reported more than once.
                        if (!m_subscribed.getAndSet(true)) {
                            subscribeOrderRules(record(), side(), getInitialRequestType());
                        }
                    }
                };
                m_allocListenerOrdSubscriber.subscribe();
            }
        }

        reSubscribeMarketData();

        // do not subscribe status when order data is available and the order is done
        if (statusSubscription () != null &&
                (!orderData().dataAvailable() ||
                        !OrderStatus.orderDone(orderData().getOrderStatus()))) {
            statusSubscription().subscribe(false);
        }

        // subscribe position for the selected account
        m_account = m_provider.selectedAccount();
        requestPositionAndMarketValueForAccount(m_account);

        subscribeAccountRelatedData();

        FeaturesHelper.instance().requestFeaturesIfNeeded(new FeaturesHelper.IFeatureCallback() {
            @Override
            public void onReceiveData() {
                m_provider.updateFractionsAd();
            }
        });

        requestHSBCOrderDisclaimerTextIfNeeded();
        SharedFactory.getSubscriptionMgr().setSubscription(m_baseOrderSubscription);
        S.log("OrderSubscription  subscribed", true);
    }

    public void reSubscribeMarketData() {
        // The live subscription is always dropped first. This keeps switching between live and
        // snapshot mode from leaving both active.
        unsubscribeRecord();
        if (isSnapshotRecordEligible()) {
            // During resubscribe the existing snapshot is kept; otherwise requestSnapshotMktData
            // may still refuse if the refresh timeout has not passed.
            if (!m_skipSnapshotResubscribe) {
                requestSnapshotMktData();
            }
        } else {
            subscribeToRecord();
        }
    }

    public void subscribeToRecord () {
        Record r = record();
        // Additive market data is requested only when Record.subscribe returns true;
        // unsubscribeRecord follows the same rule.
        if (r != null) { if (r.subscribe(m_recordListener, true)) {
            Control.instance().requestAdditiveMktData(r);
        } }
    }

    public void unsubscribeRecord () {
        Record r = record();
        if (r != null) { if (r.unsubscribe(m_recordListener, true)) {
            Control.instance().requestAdditiveMktData(r);
        } }
    }

    /**
     * Snapshot mode is used only when the record's market data availability is incomplete with
     * VDR.
     */
    public boolean isSnapshotRecordEligible() {
        return isIncompleteWithVdr();
    }

    boolean isIncompleteWithVdr() {
        return MktDataAvailability.isIncompleteWithVdr(record().mktDataAvailability());
    }

    /**
     * Forces snapshot mode regardless of eligibility; a refusal from requestSnapshotMktData is
     * ignored here.
     */
    public void setSnapshotMode() {
        unsubscribeRecord();
        requestSnapshotMktData ();
    }

    public static boolean canRequestSnapshot(Record snapshotRecord) {
        // Allowed only once the time since the last snapshot strictly exceeds the control's
        // refresh timeout.
        return snapshotRecord.getPassedFromSnapshot() > control().snapshotRefreshTimeout();
    }

    /** Request orders market data snapshot instead of market data
     * @return false if a snapshot cannot be requested yet
     */
    public boolean requestSnapshotMktData () {
        String acctSnTkConId = record ().conidExch();
        if (!canRequestSnapshot(getSnapshotRecord())) {
            return false;
        }
        // Marked before sending, so the first snapshot update after the request refreshes the
        // snapshot button once.
        m_localSnapshotRecordListener.setWaitingForSnapshot();
        Control.instance().subscribeForSnapshotMktData (
                acctSnTkConId, m_localSnapshotRecordListener, MktDataAvailability.SNAPSHOT);
        // The provider is also refreshed right away, so the button reflects the pending request.
        notifyProvider();
        return true;
    }

    private void notifyProvider() {
        if (m_provider != null) {
            // Moves the update onto the UI thread, since this is also called from the snapshot
            // Timer's thread.
            BaseUIUtil.invokeInUiThreadIfNeeded(() -> m_provider.updateSnapshotButton());
        }
    }

    private OrderRulesType getInitialRequestType() {
        // For example, a LIMIT initial type with a dominant price gives INITIAL_LIMIT; a missing
        // price or any other type gives INITIAL.
        return !S.isNull(initialDominantPrice()) && OrderTypeToken.LIMIT.equals(m_initialOrderType) ? OrderRulesType.INITIAL_LIMIT : OrderRulesType.INITIAL;
    }

    public void showBuyingPower() {
        m_provider.setBuyingPowerAvailableFunds(m_orderAccountData);
    }

    public void showFundsOnHold() {
        m_provider.setFundsOnHold(m_fundsOnHold, m_accountAnnotateData);
    }

    public void subscribeAccountRelatedData() {
        Account selectedAccount = m_account;
        // Does nothing while already subscribed or when no real account is selected.
        if (m_isAccountRelatedDataSubscribed || Account.isNullOrHint(selectedAccount)) {
            return;
        }

        // Without a trading currency no listener is added, but the flag is still set. When a
        // currency later arrives, onProcessOrderRulesResponse unsubscribes and subscribes again,
        // and that pass adds the listener.
        if (m_lastSavedCurrencyCode != null) {
            subscribeAccountRelatedDataInt();
        }
        m_isAccountRelatedDataSubscribed = true;
    }

    private void subscribeAccountRelatedDataInt() {
        AccountRelatedDataManager.INSTANCE.addListener(m_account != null ? m_account.accountOrAllocId() : null, m_lastSavedCurrencyCode, m_accountRelatedDataListener);
    }

    public void unsubscribeAccountRelatedData() {
        if (m_isAccountRelatedDataSubscribed) {
            // Removal is keyed by the current m_account. For that reason notifyAccountChanged and
            // the rules handlers unsubscribe before m_account changes.
            AccountRelatedDataManager.INSTANCE.removeListener(m_account != null ? m_account.accountOrAllocId() : null, m_accountRelatedDataListener);
            m_isAccountRelatedDataSubscribed = false;
        }
    }

    private void requestPositionAndMarketValueForAccount(Account account) {
        Control.instance().requestPositionForAccount (m_comboConidex != null ? m_comboConidex : record ().conidExch(), account, new IPositionProcessor() {
            @Override
            public void onAccountPosition(String position, String marketValue, String allocationId) {
                String currAlloc = m_account != null ? m_account.allocationId() : null;
                // Drops answers for another allocation, since the account may have changed after
                // the request. For example, if m_account is now alloc B, an answer for A is
                // ignored; an answer with a null allocation id is accepted.
                if (allocationId == null || BaseUtils.equals(currAlloc, allocationId)) {
                    // Empty values leave the display and cache as they were.
                    if (BaseUtils.isNotNull(position)) {
                        m_provider.updatePositionForAccount(position);
                        m_positionForAccount = position;
                    }
                    if (BaseUtils.isNotNull(marketValue)) {
                        m_provider.updateMarketValueForAccount(marketValue);
                        m_marketValueForAccount = marketValue;
                    }
                }
            }

            @Override
            public void fail(String reason) {
                // On failure the display and the cached values are cleared, so preBindInt does not
                // replay stale numbers.
                m_provider.updatePositionForAccount (null);
                m_provider.updateMarketValueForAccount (null);
                m_positionForAccount = null;
                m_marketValueForAccount = null;
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void unsubscribe () {
        // The whole teardown runs on the UI thread, so it may run after this method returns when
        // called from another thread.
        BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
            m_provider.collapseOrderPreview();
            record().unsubscribe(m_recordListener,
                    (m_backNavigation && m_sameRecord) || m_childNavigation, true);

            unsubscribeAccountRelatedData();

            // Navigation flags are one-shot; the next unsubscribe defaults to false unless they
            // are set again.
            m_backNavigation = false;
            m_childNavigation = false;

            if (statusSubscription() != null) {
                statusSubscription().unsubscribe();
            }
            unsubscribeAllocListener();

            // Mirrors reSubscribeMarketData: the snapshot is left subscribed while resubscribe
            // swaps subscriptions.
            if (isSnapshotRecordEligible() && ! m_skipSnapshotResubscribe) {
                Control.instance().unsubscribeFromSnapshotMktData(record().conidExch());
            }

            Control.instance().
                    requestPositionForAccount(null, m_provider.selectedAccount(), null);
            Control.instance().sendOrderScreenExitInfo (record().conidExch());
            S.log ("OrderSubscription  unsubscribed", true);
        });
    }

    private void unsubscribeAllocListener() {
        if(m_allocListenerOrdSubscriber != null) {
            m_allocListenerOrdSubscriber.unSubscribe();
            m_allocListenerOrdSubscriber = null;
        }
    }

    public void resubscribe() {
        // The flag spans both calls, so neither the snapshot unsubscribe nor the new snapshot
        // request happens.
        m_skipSnapshotResubscribe = true;
        unsubscribe();
        subscribe();
        m_skipSnapshotResubscribe = false;
    }

    @Override
    public void onProcessOrderRulesResponse(OrderRulesResponse result) {
        AbstractOrderData od = orderData();
        // Status-backed order data only takes the new rules. Any other order data is rebuilt by
        // processOrderRules, which also reselects the account.
        if (od instanceof AbstractOrderData.StatusRecordOrderData) {
            ((AbstractOrderData.StatusRecordOrderData)od).rules(result);
        } else {
            processOrderRules();
        }
        String currencyCode = result.tradingCurrency();
        // Restarts the funds listener only when a non-empty currency differs from the saved one.
        // For example, saved null and "USD" means save and restart; "USD" again means nothing; an
        // empty currency means nothing.
        if (BaseUtils.isNotNull(currencyCode) && (BaseUtils.isNull(m_lastSavedCurrencyCode) || !BaseUtils.equals(m_lastSavedCurrencyCode, currencyCode))) {
            m_lastSavedCurrencyCode = currencyCode;
            unsubscribeAccountRelatedData();
            subscribeAccountRelatedData();
        }
    }

    @Override
    public void onProcessOrderRulesFail() {
        // Buttons are refreshed only while an activity is attached.
        m_baseOrderSubscription.tryToRunInUI(new Runnable() {
            @Override
            public void run() {
                if (m_baseOrderSubscription.activity() != null) {
                    m_provider.checkButtons();
                }
            }
        });

        // Clearing the currency makes the next successful rules response resubscribe funds under
        // its currency.
        m_lastSavedCurrencyCode = null;
        unsubscribeAccountRelatedData();
    }

    @Override
    public void onInitStatusSubscription() {
        // Status order data is built against whatever rules are held now, which may be null.
        AbstractOrderData orderData = statusSubscription().getOrderData(orderRules());
        orderData(orderData);
    }


    public void setInCancelState() {
        m_inCancelState.startAction();
    }

    /**Setup trade alert.
     */
    public void setupMtaTradeAlert() {
        m_updateMtaAlertState.startAction();
    }

    public void resetSliders() {
        m_provider.resetSliders();
    }

    public void clearFailedOrderState() {
        m_provider.clearFailedOrderState();
    }

    public void notifyAccountChanged(Account account) {
        // Blank strings clear position and market value on screen until the new request answers.
        m_provider.updatePositionForAccount("");
        m_provider.updateMarketValueForAccount("");
        requestPositionAndMarketValueForAccount(account);

        // When account data is shown and the account really changed, the old funds are blanked and
        // pushed before the listener moves to the new account.
        if (Config.INSTANCE.orderEditShowAccountData() && !BaseUtils.equals(account, m_account)) {
            unsubscribeAccountRelatedData();

            m_orderAccountData.setBuyingPower("");
            m_orderAccountData.setAvailableFunds("");
            m_orderAccountData.setCashAcct(false);
            m_orderAccountData.setAvailableCashEstimated(null);
            m_orderAccountData.setAvailableCashBalance(null);
            m_provider.setBuyingPowerAvailableFunds(m_orderAccountData);
            m_provider.setFundsOnHold(m_fundsOnHold, m_accountAnnotateData);

            m_account = account;
            subscribeAccountRelatedData();
        } else if (!BaseUtils.equals(account, m_account)) {
            // The funds listener, keyed by m_account, moves to the new account all the same.
            unsubscribeAccountRelatedData();
            m_account = account;
            subscribeAccountRelatedData();
        }
    }

    public void resubscribePositionAndMarketValueData() {
        requestPositionAndMarketValueForAccount(m_provider.selectedAccount());
    }

    public void requestPriceCapPreset() {
        // A cached preset skips the request. Otherwise the hourglass runs until done or fail, and
        // the response is stored and shown from a worker task.
        if (m_priceCapPreset != null) {
            m_provider.showMidPriceHelpDialog();
        } else {

            try {
                m_midpricePresetHourglassState.startAction();
                PriceCapGetPresetRequest req = new PriceCapGetPresetRequest(record().conidExchObj().conid(), side());
                Control.instance().sendMessage(req, new PriceCapGetPresetCommand(new ICallback<PriceCapGetPresetResponse>() {

                    @Override
                    public void done(final PriceCapGetPresetResponse result) {
                        if (!m_midpricePresetHourglassState.cancelled()) {
                            // The hourglass is cleared before the worker task is queued, so the
                            // waiting state ends before the dialog opens.
                            m_baseOrderSubscription.clearStateSync(m_midpricePresetHourglassState);
                            AWorker.instance().addTask(new Runnable() {
                                @Override
                                public void run() {
                                    m_priceCapPreset = result;
                                    m_provider.showMidPriceHelpDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public void fail(String reason) {
                        m_baseOrderSubscription.clearStateSync(m_midpricePresetHourglassState);
                    }
                }));
            } catch (JSONException e) {
                // Building the request can throw JSONException; the user only sees a generic error
                // toast and no request is sent.
                S.err("Error creating PriceCapGetPresetRequest: " + e.getMessage(), e);
                Toast.makeText(SharedFactory.getTwsApp().instance(),
                        R.string.UNKNOWN_ERROR, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void savePriceCapPreset(PriceCapData priceCapData) {
        try {
            PriceCapSavePresetRequest req = new PriceCapSavePresetRequest(priceCapData, record().conidExchObj().conid(), side());
            // Fire-and-forget: the command's result is not read here, and m_priceCapPreset stays
            // unchanged.
            Control.instance().sendMessage(req, new PriceCapSavePresetCommand());
        } catch (JSONException e) {
            S.err("Error creating PriceCapSavePresetRequest: " + e.getMessage(), e);
            Toast.makeText(SharedFactory.getTwsApp().instance(),
                    R.string.UNKNOWN_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    public void obtainOrderRulesWithPriceCap(PriceCapData priceCapData, boolean isAutoClose) {
        try {
            JSONObject flds = new JSONObject();
            JSONObject priceCap = PriceCapSavePresetRequest.priceCapValuesObj(priceCapData);
            // Price-cap values go under "FLDS" in the extra fields of a new rules request;
            // isAutoClose selects the change-and-save rules type.
            flds.put("FLDS", priceCap);
            subscribeOrderRules(record(), side(), (isAutoClose ? OrderRulesType.PRICE_CAP_CHANGE_AND_SAVE : OrderRulesType.PRICE_CAP_CHANGE), flds, null);
        } catch (JSONException e) {
            S.err("Error creating PriceCapSavePresetRequest: " + e.getMessage(), e);
            Toast.makeText(SharedFactory.getTwsApp().instance(),
                    R.string.UNKNOWN_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    public void onAccountsListChanged() {
        m_provider.onAccountsListChanged();
    }

    public void checkButtons() {
        // Moves the refresh onto the UI thread because callers such as transmitLock may run
        // elsewhere.
        BaseUIUtil.invokeInUiThreadIfNeeded(() -> m_provider.checkButtons());
    }

    public void initTelemetryDataHolder(SecType secType, boolean isSimpleOrderType, boolean isSimpleTTlOptions){
        // The telemetry holder takes this ticket's current side along with the given flags.
        OrderEntryTelemetryManager.INSTANCE.initOrderEntryHolder(secType, isSimpleOrderType, isSimpleTTlOptions, side());
    }

    public void onLimitChanged(OrderEntryTelemetryManager.TouchedBy touchedBy) {
        OrderEntryTelemetryManager.INSTANCE.onOrderAction(OrderEntryTelemetryManager.InputId.Limit, touchedBy);
    }

    public void onSizeChanged(OrderEntryTelemetryManager.TouchedBy touchedBy) {
        OrderEntryTelemetryManager.INSTANCE.onOrderAction(OrderEntryTelemetryManager.InputId.Size, touchedBy);
    }

    public void setMode(boolean isSimple) {
        OrderEntryTelemetryManager.INSTANCE.setSimpleMode(isSimple);
    }

    /**
     * Schedules a one-shot task that refreshes the snapshot button once a new snapshot may be
     * requested, with a 2000 ms margin. For example, with the snapshot taken at T, no request
     * sent, a timeout of 10000 and now T+4000, the delay is 6000 + 2000 = 8000 ms. With no
     * snapshot time, or a request already sent, the delay is the full timeout plus 2000.
     */
    public void startSnapshotTimer() {
        if (m_snapshotTimerStarted.get()) {
            return;
        }
        Record r = getSnapshotRecord();
        String snapshotTimeStr = r.snapshotTime();
        long timeoutMsec = 0;
        if (snapshotTimeStr != null && !r.snapshotRequestSent().get()) {
            long snapshotTime = 0;
            try {
                snapshotTime = Long.parseLong(snapshotTimeStr);
            } catch (NumberFormatException e) {
                // An unparsable time leaves snapshotTime at 0. The computed delay is then far
                // below zero, so no timer is scheduled.
                S.err("Cannot parse snapshot time: " + snapshotTimeStr);
            }
            timeoutMsec = snapshotTime + Control.instance().snapshotRefreshTimeout() - System.currentTimeMillis();
        } else {
            timeoutMsec += Control.instance().snapshotRefreshTimeout();
        }
        timeoutMsec += 2000;
        // compareAndSet lets only one concurrent caller schedule. A delay that is not positive
        // schedules nothing and leaves the flag clear.
        if (timeoutMsec > 0 && m_snapshotTimerStarted.compareAndSet(false, true)) {
            if (m_snapshotTimer != null) {
                m_snapshotTimer.cancel();
            }
            m_snapshotTimer = new Timer();
            m_snapshotTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The flag is cleared before notifying, so the next snapshot update can start
                    // a new timer.
                    m_snapshotTimerStarted.set(false);
                    notifyProvider();
                }
            }, timeoutMsec);
        }
    }

    public void requestHSBCOrderDisclaimerTextIfNeeded() {
        // Requested only with the feature on and an attached activity. Failure is only logged,
        // leaving any earlier response in place.
        if (AllowedFeatures.useHsbcUi()) {
            final Activity activity = m_provider.getActivity();
            if (activity != null) {
                CQEManager.getInstance().requestService(activity, "hsbc_disclaimer", null, null, null,
                        new ICallback<CqeServiceResponse>() {
                            @Override
                            public void done(final CqeServiceResponse result) {
                                BaseTwsPlatform.invokeInUIThread(() -> {
                                    if (S.extLogEnabled()) {
                                        S.log("Received HSBC Disclaimer: " + result.text());
                                    }
                                    m_hsbcOrderDisclaimer = result;
                                    m_provider.showHSBCOrderDisclaimer(result);
                                });
                            }

                            @Override
                            public void fail(String reason) {
                                S.err("HSBC Order Disclaimer request fail: " + reason);
                            }
                        });
            }
        }
    }

    /**
     * Allows one validation preview at a time; a call made while one is pending returns without
     * sending. Every outcome (data, failure, timeout or a send that returns nothing) ends in
     * processOCAValidationPreviewResponse, which releases the flag and hands the data, or null, to
     * the provider.
     */
    public void requestOrderPreviewForOCAValidation(CreateOrderRequest request) {
        OrderPreviewMessage message = new OrderPreviewMessage();
        request.toMessage(message);
        if (!m_isOcaValidationPreviewRequestInProcess.compareAndSet(false, true)) return;
        if (BaseUtils.isNull(Control.instance().sendMessage(message, new OrderPreviewCommand(
                new IOrderPreviewDataProcessor() {
                    @Override
                    public void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse data) {
                        final List<String> errors = data.errors();
                        // Errors are shown as a CQE message state, and the data is still
                        // forwarded.
                        if (!errors.isEmpty()) {
                            m_baseOrderSubscription.setCqeMessageState(errors, data.cqeResponse());
                        }

                        if (Control.logAll()) {
                            S.log("requestOrderPreviewForOCAValidation data:" + data, true);
                        }
                        processOCAValidationPreviewResponse(data);
                    }

                    @Override
                    public void fail(String reason, OrderFailResponse data) {
                        m_baseOrderSubscription.setCqeMessageState(reason, data);
                        S.err(String.format("requestOrderPreviewForOCAValidation failed due '%s'", reason));
                        processOCAValidationPreviewResponse(null);
                    }

                    @Override
                    public void failOnTimeout(String reason) {
                        // A timeout is handled exactly like a failure with no response data.
                        fail(reason, null);
                    }
                }
        )))) {
            // When sending fails, the base provider first gets an empty preview response before
            // the validation result is cleared.
            baseProvider().onOrderPreviewData(new OrderPreviewMessage.OrderPreviewMessageResponse());
            S.log("requestOrderPreviewForOCAValidation failed to send, probably not connected yet.", true);
            processOCAValidationPreviewResponse(null);
        }
    }

    private void processOCAValidationPreviewResponse(OrderPreviewMessage.OrderPreviewMessageResponse data) {
        m_isOcaValidationPreviewRequestInProcess.set(false);
        m_provider.onOCAValidationPreviewResult(data);
    }

    /**
     * Handed out through orderCancelProcessor(). Non-empty reply text is shown as a message state;
     * otherwise the state is cleared, and a failure reason is shown as a message.
     */
    private final ICancelOrderProcessor m_orderCancelProcessor = new ICancelOrderProcessor() {
        @Override
        public void onOrderCancelled(final CancelOrderMessage data) {
            String succMsg = data.text();
            String s = "requestCancelOrder OK: " + succMsg + ", failureList=" + data.failureList();
            if (S.debugEnabled()) {
                S.debug(s);
            }
            if (BaseUtils.isNotNull(succMsg)) {
                m_baseOrderSubscription.setMessageState(succMsg);
            } else {
                m_baseOrderSubscription.clearStateSync(null);
            }
        }

        @Override
        public void fail(String reason) {
            S.err("Order cancel failed: " + reason);
            m_baseOrderSubscription.setMessageState(reason);
        }
    };

    /**
     * Sits between the control's snapshot subscription and the screen's snapshot listener, which
     * can be replaced or null at any time.
     */
    private class LocalSnapshotRecordListener implements IRecordListener {
        private boolean m_waitingForSnapshot;

        @Override
        public FlagsHolder flags() {
            // Without a screen listener it reports empty flags.
            return (m_snapshotRecordListener == null) ? FlagsHolder.EMPTY_HOLDER : m_snapshotRecordListener.flags();
        }

        @Override
        public void onRecordChanged(Record r) {
            // Each update that carries a snapshot time tries to start the timer;
            // startSnapshotTimer ignores calls while one is pending.
            if (BaseUtils.isNotNull(r.snapshotTime())) {
                startSnapshotTimer();
            }
            // Only the first update after a request refreshes the button.
            if (m_waitingForSnapshot) {
                m_waitingForSnapshot = false;
                notifyProvider();
            }
            if (m_snapshotRecordListener != null) {
                m_snapshotRecordListener.onRecordChanged(r);
            }
        }

        public void setWaitingForSnapshot() {
            m_waitingForSnapshot = true;
        }
    }

    /**
     * Instance fields declared here are still initialized in textual order before the constructor
     * body runs, so m_fundsProcessor exists before m_accountRelatedDataListener is built from it.
     */
    private final LocalSnapshotRecordListener m_localSnapshotRecordListener = new LocalSnapshotRecordListener();
    /**
     * Cached by the position callback and replayed by preBindInt; cleared on failure.
     */
    private String m_positionForAccount = null;
    private String m_marketValueForAccount = null;
    /**
     * Trading currency from the latest rules; the funds listener is only added while it is
     * non-null.
     */
    private String m_lastSavedCurrencyCode = null;
    private boolean m_isAccountRelatedDataSubscribed = false;

    /**
     * Accepts funds for the current account's allocation, or for none in particular. Only
     * non-empty fields overwrite, so a partial update keeps older values; both displays are then
     * refreshed.
     */
    private final IAccountRelatedDataProcessor m_fundsProcessor = new IAccountRelatedDataProcessor() {


        @Override
        public void onAccountRelatedData(AccountRelatedData data) {
            // For example, data for alloc B while m_account is alloc A is ignored; data with a
            // null requested account is applied.
            if (data.getRequestedAccount() == null ||
                    (m_account != null && BaseUtils.equals(m_account.allocationId(), data.getRequestedAccount()))) {
                String buyingPower = null;
                String availableFunds = null;
                String fundsOnHold = null;

                Map<String, String> fundsMap = data.getAccountRelatedDataMap();
                if (fundsMap != null) {
                    buyingPower = fundsMap.get("BuyingPower");
                    availableFunds = fundsMap.get("AvailableFunds");
                    fundsOnHold = fundsMap.get("DepositOnCreditHold");
                }

                Boolean cashAcct = data.isCashAccount();
                if (cashAcct != null) {
                    m_orderAccountData.setCashAcct(cashAcct);
                }

                if (BaseUtils.isNotNull(buyingPower)) {
                    m_orderAccountData.setBuyingPower(buyingPower);
                }
                if (BaseUtils.isNotNull(availableFunds)) {
                    m_orderAccountData.setAvailableFunds(availableFunds);
                }

                AccountAnnotateData annotateData = data.getAnnotateData();
                if (annotateData != null) {
                    m_accountAnnotateData = annotateData;
                }

                if (BaseUtils.isNotNull(fundsOnHold)) {
                    m_fundsOnHold = fundsOnHold;
                }

                String availableCashBalance = data.getAvailableCashBalance();
                if (BaseUtils.isNotNull(availableCashBalance)) {
                    m_orderAccountData.setAvailableCashBalance(availableCashBalance);
                }

                Boolean availableCashBalanceEstimated = data.isAvailableCashEstimated();
                if (availableCashBalanceEstimated != null) {
                    m_orderAccountData.setAvailableCashEstimated(availableCashBalanceEstimated);
                }

                m_provider.setFundsOnHold(m_fundsOnHold, m_accountAnnotateData);
                m_provider.setBuyingPowerAvailableFunds(m_orderAccountData);
            }
        }

        // On failure every funds field, the on-hold amount and the annotation are blanked, and
        // both displays are refreshed.
        @Override
        public void fail(String failInfo) {
            // clear data
            m_orderAccountData.setBuyingPower("");
            m_orderAccountData.setAvailableFunds("");
            m_orderAccountData.setCashAcct(false);
            m_orderAccountData.setAvailableCashEstimated(null);
            m_orderAccountData.setAvailableCashBalance(null);
            m_fundsOnHold = "";
            m_accountAnnotateData = null;
            m_provider.setBuyingPowerAvailableFunds(m_orderAccountData);
            m_provider.setFundsOnHold(m_fundsOnHold, m_accountAnnotateData);
        }
    };

    /**
     * Asks only for the three fund keys that m_fundsProcessor reads from the map.
     */
    private final AccountRelatedDataListener m_accountRelatedDataListener = new AccountRelatedDataListener(
            //we are subscribing for funds only
            new HashSet<>(Arrays.asList(
                    "BuyingPower",
                    "AvailableFunds",
                    "DepositOnCreditHold"
            )),
            m_fundsProcessor);

    /**
     * Mutated in place by the funds processor and account changes, and shared through
     * orderAccountRelatedData() and the provider.
     */
    private final OrderAccountRelatedData m_orderAccountData = new OrderAccountRelatedData(false);
    private String m_fundsOnHold = "";
    private AccountAnnotateData m_accountAnnotateData = null;

    /**
     * Consumed and reset by the next unsubscribe.
     */
    public void backNavigation(boolean v) {
        m_backNavigation = v;
    }

    public void childNavigation(boolean v) {
        m_childNavigation = v;
    }

    public CqeServiceResponse hsbcOrderDisclaimer() {
        return m_hsbcOrderDisclaimer;
    }

    public OrderAccountRelatedData orderAccountRelatedData() {
        return m_orderAccountData;
    }

    public ICancelOrderProcessor orderCancelProcessor() {
        return m_orderCancelProcessor;
    }

    public PriceCapGetPresetResponse priceCapPreset() {
        return m_priceCapPreset;
    }

    public  RecordListener recordListener () {
        return m_recordListener;
    }

    /**
     * Has to be set before preBind, subscribe or postUnbind use it.
     */
    public void recordListener (RecordListener rl) {
        m_recordListener = rl;
    }

    public void sameRecord(boolean v) {
        m_sameRecord = v;
    }

    public  RecordListener snapshotRecordListener() {
        return m_snapshotRecordListener;
    }

    /**
     * May be swapped while a snapshot subscription is live; the local listener picks up the new
     * value on the next update.
     */
    public void snapshotRecordListener(RecordListener v) {
        m_snapshotRecordListener = v;
    }

    /**
     * Rules that carry a compliance prompt (a municipal bond of another state than the account's)
     * show it, the ticket's dialog 138, once: when the rules arrive, or when the ticket's screen
     * binds after them.
     */
    private void showMuniStateDialogIfNeeded() {
        final MuniCompliance muniCompliance = orderRules() != null ? orderRules().muniCompliance() : null;
        if (muniCompliance != null && BaseUtils.isNotNull(muniCompliance.promptMsg())) {
            m_baseOrderSubscription.tryToRunInUI(() -> {
                final Activity activity = m_baseOrderSubscription.activity();
                // The flag is checked and set inside the UI task, so two queued tasks still show
                // the dialog only once.
                if (activity != null && !m_muniPromptShown) {
                    m_muniPromptShown = true;
                    activity.showDialog(138);
                }
            });
        }
    }
}
