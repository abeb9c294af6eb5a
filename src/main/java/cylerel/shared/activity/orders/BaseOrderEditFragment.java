/*
 * Abstract base for an order entry and edit screen. It reads the launch arguments into contract,
 * side, order id, OCA group and account fields, restores saved order data and per-field dirty
 * flags across recreation, and keeps a data holder of order parameters in step with the
 * subscription's order rules, order data and market-data record. onCreateGuarded builds
 * m_intentData, m_record and m_restartIntent. The other lifecycle callbacks read those fields,
 * then apply rules and saved or default data, and post a main-order refresh to the UI thread. The
 * class also builds start and restart intents, runs the exit, cancel and transmit confirmation
 * dialogs, and switches between a regular and an overnight contract by restarting the activity. It
 * downloads the EU cost report PDF and, when that download fails, fetches an error explanation
 * from the same URL.
 */
package cylerel.shared.activity.orders;

import account.Account;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;
import com.ib.utils.IbCommonUtils;

import contract.ConidEx;
import contract.SecType;

import control.AllowedFeatures;
import control.Control;
import control.MktDataAvailability;
import control.Record;

import cylerel.activity.base.ISharedBaseActivity;
import cylerel.activity.contractdetails.TradingPermissionsTradingUtils;
import cylerel.activity.orders.oca.OneCancelsAnotherDataManager;
import cylerel.shared.R;
import cylerel.shared.activity.orders.oe2.ImpactOrderCancelDialog;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.db.recentvisited.RecentVisitedHelper;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.md.IRecordListenable;
import cylerel.shared.md.RecordListener;
import cylerel.shared.msg.Suppressible;
import cylerel.shared.msg.SuppressibleDialog;
import cylerel.shared.msg.SuppressibleDialogEx;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.persistent.Config;
import cylerel.shared.recurringinvestment.RecurringInvestmentManager;
import cylerel.shared.ui.AlertDialogFragment;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.IDestroyable;
import cylerel.shared.util.PermissionsManager;
import cylerel.shared.util.QueryContractStarter;
import cylerel.shared.web.DownloadManagerMediator;
import cylerel.shared.web.OpenDownloadedContentBcastReceiver;

import http.BaseHTTPRequestTask;
import http.HTTPRequester;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import orders.AbstractOrderData;
import orders.AttachOrderDisplayStatus;
import orders.ICancelOrderProcessor;
import orders.OrderDataRecord;
import orders.OrderPresets;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.preview.OrderPreviewCostsFlagsHolder;

import org.json.JSONObject;

import utils.BaseDeviceInfo;
import utils.ICallback;
import utils.NamedLogger;
import utils.S;
import utils.Timer;

/**
 * T is the subscription that supplies order data, order rules, dialogs, record listeners and the
 * transmit lock. H holds the editable order parameters. The fragment receives market-data updates
 * as an IRecordListenable and serves as the data provider that CancelOrderLogic is built with in
 * cancelOrder.
 */
public abstract class BaseOrderEditFragment<T extends BaseOrderEditSubscription, H extends BaseOrderEntryDataHolder> extends ContractOrdersFragment<T> implements IRecordListenable, CancelOrderLogic.ICancelOrderDataProvider {

    public static final String YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES = "YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES";
    public static final String MANUAL_CANCEL_TIME_TAG = "manualCancelTimeTag";
    public static final String MANUAL_CANCEL_ALL_TIME_TAG = "manualCancelAllTimeTag";

    public static final String OCA_ORDERS_CHANGE_ACCOUNT_DISCARD_ORDER = "OCA_ORDERS_CHANGE_ACCOUNT_DISCARD_ORDER";
    public static final String PENDING_OCA_ORDER_LIST_FRAGMENT_TAG = "PENDING_OCA_ORDER_LIST_FRAGMENT_TAG";

    /**
     * Argument key that m_mainOrderUpdater sets to false once the loaded order reports itself as
     * active.
     */
    protected static final String FORCE_SUBMIT_MODE = "force_submit_mode";

    /**
     * Contains order entry data state
     */
    protected H m_dataHolder;
    /**
     * Built in a field initializer, so the abstract getNameForLog() runs while the superclass part
     * is being constructed, before subclass fields are initialized. Implementations must not rely
     * on subclass instance state.
     */
    protected final NamedLogger m_logger = new NamedLogger(getNameForLog());

    /**
     * These tags identify dialog fragments in the activity's FragmentManager. The show methods use
     * them to avoid stacking a second copy, and onViewCreatedGuarded uses them to re-attach the
     * listener after recreation.
     */
    private static final String ORDER_CONDITIONS_REMOVE_DIALOG_TAG = "ORDER_CONDITIONS_REMOVE_DIALOG_TAG";
    private static final String OCA_REMOVE_DIALOG_TAG = "OCA_REMOVE_DIALOG_TAG";
    private static final String ACCOUNT_NOT_SELECTED_DIALOG_TAG = "ACCOUNT_NOT_SELECTED_DIALOG_TAG";

    /**
     * Market-data fields requested for the contract record. createFlagHolders wraps this set in a
     * new FlagsHolder for each listener, so listeners do not share one holder object.
     */
    protected final static FlagsHolder FLAGS = new FlagsHolder(
            MktDataField.MARKET_DATA_AVAILABILITY,
            MktDataField.LAST_PRICE,
            MktDataField.CHANGE_PRICE,
            MktDataField.CHANGE_PERCENT,
            MktDataField.BID_SIZE,
            MktDataField.BID_PRICE,
            MktDataField.ASK_SIZE,
            MktDataField.ASK_PRICE,
            MktDataField.WIDE_PRICE_ATTRIBUTES,
            MktDataField.HIGH,
            MktDataField.LOW,
            MktDataField.CONTRACT_DESCRIPTION_1,
            MktDataField.CONTRACT_DESCRIPTION_2,
            MktDataField.CONTRACT_DESCRIPTION_4,
            MktDataField.OI_ORDER_SUBTYPE,
            MktDataField.LAST_SIZE,
            MktDataField.MID_PRICE,
            MktDataField.BOND_FIXED_DATA,
            MktDataField.SEC_TYPE,
            MktDataField.SYMBOL,
            MktDataField.LISTING_EXCHANGE,
            MktDataField.IS_ZERO_COMMISSION_SECURITY,
            MktDataField.CAN_BE_TRADED,
            MktDataField.COMBO_CAPABILITIES,
            MktDataField.TRADING_INELIGIBILITY_REASONS,
            MktDataField.EXTERNAL_POSITION_HOLDER,
            MktDataField.CONTRACT_CLARIFICATION_TYPE,
            MktDataField.AVAILABLE_CHART_PERIODS,
            MktDataField.CURRENCY,
            MktDataField.DIRECTED_EXCHANGE,
            MktDataField.US_OVERNIGHT_TRADING,
            MktDataField.IS_EVENT_TRADING,
            MktDataField.ALLOW_RECURRING_INV,
            MktDataField.RESTRICT_CHART,
            MktDataField.UNDERLYING_CONID,
            MktDataField.ULTIMATE_UNDERLYING_CONID
    );
    /**
     * Saved-state key for m_addedToRecentItems, so updateRecentlyVisited inserts the contract into
     * the recent list only once, even across recreation.
     */
    private static final String SAVED_STATE_ADDED_TO_RECENT = "SAVED_STATE_ADDED_TO_RECENT";
    /**
     * @return true in edit mode, false otherwise
     */
    public boolean isEditMode() {
        // Both null and zero (as judged by S.isZero) mean a new order. For example, an order id of
        // 0 from a missing extra gives false, and an id of 57 gives true.
        return orderId() != null && !S.isZero(orderId());
    }

    /**
     * @return true if the Order Edit window was opened for introduced nested OCA order
     */
    public boolean isInOcaSecondaryOrderEditMode() {
        // Arguments can be missing on a fragment created without setArguments, in which case the
        // screen is treated as not being in OCA secondary edit mode.
        Bundle b = getArguments();
        if (b == null) return false;
        return b.getBoolean("cylerel.activity.intent.is_in_oca_secondary_order_edit_mode",
            false);
    }

    public boolean isOrderEditModeWithRecord() {
        T subscription = getSubscription();

        // Without a subscription there is no order data to edit against, so the answer is false
        // even in edit mode.
        if (subscription == null) {
            return false;
        }

        AbstractOrderData orderData = subscription.orderData();
        // All three must hold: order data exists, its data has arrived (dataAvailable), and a
        // non-zero order id is set.
        return orderData != null && orderData.dataAvailable() && isEditMode();
    }

    public boolean showRecurringInvestmentAds(Record record) {
        // When this AllowedFeatures flag is on, the ad is never shown and the persisted config
        // value is left untouched.
        if (AllowedFeatures.useHsbcUi()) {
            return false;
        }

        boolean rawShowRecurringInvestmentAds = Config.INSTANCE.showRecurringInvestmentOrderAds();
        
        // Once the user has any recurring investment, the persisted ad flag is switched off for
        // good, so later calls go straight to the false branch without asking the manager again.
        if (rawShowRecurringInvestmentAds
                && RecurringInvestmentManager.instance().recurringInvestmentCount() > 0) {
            Config.INSTANCE.showRecurringInvestmentOrderAds(false);
            return false;
        }

        // m_dataHolder is checked because this can run before setAndInitDataHolder. The ad also
        // waits until the manager is no longer updating, so eligibility is not judged on partial
        // data.
        return rawShowRecurringInvestmentAds
                && record.allowRecurringInvestments()
                && m_dataHolder != null
                && RecurringInvestmentManager.instance().isAccountEligibleForRecurringInvestments(m_dataHolder.account())
                && !RecurringInvestmentManager.instance().isUpdating();
    }

    /**
     * @return {@code true} if the current order is a non-primary OCA order
     */
    public boolean isOCASecondaryOrder() {
        // A non-empty OCA group id marks a secondary OCA order. The child order id then separates
        // the two cases: for example, group "G1" with no child id is a new secondary order, and
        // group "G1" with child id "C2" is an edit of an existing one.
        return !BaseUtils.isNull(m_ocaGroupId);
    }

    /**
     * @return {@code true} if the current order is a newly created OCA order
     */
    public boolean isNewOCASecondaryOrder() {
        return isOCASecondaryOrder() && BaseUtils.isNull(m_ocaGroupChildOrderId);
    }

    public boolean isOCASecondaryOrderEdit() {
        return isOCASecondaryOrder() && !BaseUtils.isNull(m_ocaGroupChildOrderId);
    }

    /**
     * @return the order entry data state
     */
    public OrderDataParcelable getOrderData(OrderDataParcelable.ParcelableContext parcelableContext) {
        // Delegates to the data holder. The parcelable context tells the holder what purpose the
        // snapshot serves, such as SAVE_STATE in onBaseSaveInstanceGuarded.
        return dataHolder().getParcelable(parcelableContext);
    }

    /**
     * Initializes the order edit state during {@link BaseOrderEditFragment#onCreateGuarded(Bundle)}
     * @param b the saved state bundle from {@link BaseOrderEditFragment#onCreateGuarded(Bundle)}
     */
    public abstract void initOrderEditState(Bundle b);

    /**
     * Survives recreation through SAVED_STATE_ADDED_TO_RECENT and is restored in
     * onBaseCreateViewGuarded.
     */
    private boolean m_addedToRecentItems = false;

    @Override
    public void onCreateGuarded(Bundle b) {
        // Saved state is handed to the subclass before anything is read from the arguments. A
        // fresh start (b == null) skips this, and orderEditState() then reflects only what the
        // subclass sets up itself.
        if (b != null) {
            initOrderEditState(b);
        }
        // The arguments are copied into a fresh Intent so that the Intent extra getters, with
        // their defaults, can read them. onBaseCreateViewGuarded reads the same m_intentData.
        m_intentData = new Intent();
        m_intentData.putExtras(getArguments());
        m_contract = ContractSelectedParcelable.getFromIntent(m_intentData);
        // Defaults to 'B' when the launcher passed no side. setAndInitDataHolder may still replace
        // it with a side stored in the order edit state.
        m_side = m_intentData.getCharExtra("cylerel.act.contractdetails.orderSide", 'B');
        m_record = findRecord(m_contract);
        m_comboConidex = m_intentData.getStringExtra("cylerel.activity.order.open.combo.conid");
        // A missing price yields Double.MAX_VALUE. Only a price that S.isNull does not treat as
        // null preselects LIMIT as the initial order type; otherwise the type stays
        // OrderTypeToken.NULL.
        m_initialDominantPrice = m_intentData.getDoubleExtra("cylerel.act.order.initial_dominant_price", Double.MAX_VALUE);
        m_initialOrderType = !S.isNull(m_initialDominantPrice) ?  OrderTypeToken.LIMIT : OrderTypeToken.NULL;

        String mktDataAvailability = m_intentData.getStringExtra("cylerel.form.quotes.mktDataAvailability");

        // A market-data availability passed by the launcher overwrites the value on the shared
        // record, so this screen sees the same availability as the screen that opened it.
        if (BaseUtils.isNotNull(mktDataAvailability)) {
            m_record.mktDataAvailability(mktDataAvailability);
        }

        // Built once here. m_mainOrderUpdater later adds the order id, and switchOvernightTrading
        // rewrites its contract extras before a restart.
        m_restartIntent = createIntentForRestart();
    }

    public Record findRecord(ContractSelectedParcelable contract) {
        // Looks the record up in the Control singleton by contract. Subclasses may override this
        // to supply a different record.
        return Control.instance().getRecord(contract);
    }

    public void cancelOrder() {
        // This fragment is passed as the cancel data provider, which answers through
        // cancelIsAllowed, cancelStarted and cancelOrderProcessor below. Nothing happens until a
        // data holder exists, because the holder supplies the account.
        final CancelOrderLogic cancelOrderLogic = new CancelOrderLogic(this);
        final H dataHolder = dataHolder();
        if (dataHolder != null) {
            cancelOrderLogic.startToCancel(dataHolder.account());
        }
    }

    /**
     * Builds an intent that reopens the same activity class with the fragment's current arguments.
     * It is stored as m_restartIntent and used by restartActivityWithRestartIntent.
     */
    public Intent createIntentForRestart() {
        Intent intent = new Intent(getContext(), getActivity().getClass());
        // A copy of the arguments, so reading them here cannot change the fragment's own bundle.
        final Bundle args = new Bundle(getArguments());
        // A new activity counter is taken for each restart intent, so the relaunched activity does
        // not reuse the current one's counter.
        intent.putExtra("cylerel.intent.counter", ISharedBaseActivity.getNextActivityCounter());
        intent.putExtra("cylerel.contractdetails.data", (ContractSelectedParcelable) args.getParcelable("cylerel.contractdetails.data"));
        intent.putExtra("cylerel.contractdetails.data.previous", (ContractSelectedParcelable) args.getParcelable("cylerel.contractdetails.data.previous"));
        intent.putExtra("cylerel.act.contractdetails.orderSize", args.getDouble("cylerel.act.contractdetails.orderSize"));
        intent.putExtra("cylerel.act.contractdetails.orderSide", args.getChar("cylerel.act.contractdetails.orderSide"));
        intent.putExtra("cylerel.act.contractdetails.orderClose", args.getBoolean("cylerel.act.contractdetails.orderClose"));
        // Always marked as the same record, while switchOvernightTrading sets this to false
        // because the contract changes.
        intent.putExtra("cylerel.activity.orders.sameRecord", true);
        intent.putExtra("cylerel.form.quotes.mktDataAvailability", args.getString("cylerel.form.quotes.mktDataAvailability"));
        intent.putExtra("cylerel.act.contractdetails.orderOrigin", args.getString("cylerel.act.contractdetails.orderOrigin"));
        // A missing order id is stored as 0, which isEditMode treats as a new order.
        intent.putExtra("cylerel.act.order.orderId", args.getLong("cylerel.act.order.orderId", 0));
        intent.putExtra("cylerel.act.order.oca_group_id", args.getString("cylerel.act.order.oca_group_id"));
        intent.putExtra("cylerel.act.order.oca_child_order_id", args.getString("cylerel.act.order.oca_child_order_id"));
        intent.putExtra("cylerel.act.order.account.data", args.getSerializable("cylerel.act.order.account.data"));
        String comboConidEx = args.getString("cylerel.activity.order.open.combo.conid");
        // The combo conid and partition id are copied only when present, so the restarted screen
        // sees the same absent-or-present state as now.
        if (BaseUtils.isNotNull(comboConidEx)) {
            intent.putExtra("cylerel.activity.order.open.combo.conid", comboConidEx);
        }
        String partitionId = args.getString("cylerel.pportfolio.partition.id");
        if (BaseUtils.isNotNull(partitionId)) {
            intent.putExtra("cylerel.pportfolio.partition.id", partitionId);
        }
        return intent;
    }

    public <E extends BaseOrderEditState> E restoreOrderEditState(Bundle b) {
        // When the key is missing, the error is logged and null is returned through the unchecked
        // cast, so callers must handle a null state. The cast to E is not checked here and fails
        // only where the caller uses the result as the wrong subtype.
        BaseOrderEditState state = b.getParcelable("cylerel.act.order.edit_state");
        if (state == null) {
            S.err(getClass().getSimpleName() +
                    ".onCreateGuarded cylerel.act.order.edit_state was not found in bundle");
        }
        return (E) state;
    }

    /**
     * @return order's state data
     */
    public abstract BaseOrderEditState orderEditState();

    /**
     * Reads the remaining launch values from m_intentData, giving each a default when the intent
     * is absent: zero size, no close, null origin, order id 0 and no OCA ids.
     */
    public void onBaseCreateViewGuarded(View v, Bundle b) {
        m_contractDetails = m_contract != null ? m_contract.quoteItem() : null;
        // The absolute value is taken, so a size passed as -100 becomes 100. The direction comes
        // only from m_side.
        m_predefinedSize = Math.abs(m_intentData != null ? m_intentData.getDoubleExtra("cylerel.act.contractdetails.orderSize", 0) : 0);
        m_closePosition =  m_intentData != null && m_intentData.getBooleanExtra("cylerel.act.contractdetails.orderClose", false);
        m_closeSide =  m_intentData != null && m_intentData.getBooleanExtra("cylerel.act.contractdetails.orderCloseSide", false);
        m_origin = m_intentData != null ? m_intentData.getStringExtra("cylerel.act.contractdetails.orderOrigin") : null;
        m_orderId = m_intentData != null ? m_intentData.getLongExtra("cylerel.act.order.orderId", 0) : 0;
        m_partitionId = m_intentData != null ? m_intentData.getStringExtra("cylerel.pportfolio.partition.id") : null;
        m_ocaGroupId = m_intentData != null ? m_intentData.getStringExtra("cylerel.act.order.oca_group_id") : null;
        m_ocaGroupChildOrderId = m_intentData != null ? m_intentData.getStringExtra("cylerel.act.order.oca_child_order_id") : null;
        // The account extra is read only when the key exists; otherwise the predefined account
        // stays null.
        m_predefinedAccountData =
                m_intentData != null && m_intentData.hasExtra("cylerel.act.order.account.data")
                        ? (OrderAccountData) m_intentData.getSerializableExtra("cylerel.act.order.account.data")
                        : null;

        // The saved-state values win over the launch extras. The saved order id is used only when
        // the extras carried 0.
        if (b != null) {
            m_localOrderId = b.getString("cylerel.act.order.localOrderId");
            m_orderData = b.getParcelable("cylerel.act.order.orderData");
            if (m_orderId == 0) {
                m_orderId = b.getLong("cylerel.act.order.orderId");
            }
            // Restoring this flag keeps updateRecentlyVisited from adding the contract a second
            // time after rotation.
            m_addedToRecentItems = b.getBoolean(SAVED_STATE_ADDED_TO_RECENT, false);
        }

        // For an edit of an existing OCA child, the child's order data is copied from
        // OneCancelsAnotherDataManager so that the edit screen works on its own instance.
        if (isOCASecondaryOrderEdit()) {
            m_ocaSavedOrderData = OrderDataParcelable.getOrderDataCopy(OneCancelsAnotherDataManager.instance().getOrderById(m_ocaGroupChildOrderId).orderData());

            if (m_orderData != null) {
                // Attached orders from the saved state replace those in the copy only when their
                // display status can be restored and carries a status. Otherwise the OCA manager's
                // version is kept.
                AttachOrderDisplayStatus profitTaker = AttachOrderDisplayStatus.restoreStatus(m_orderData.getProfitTaker());
                if (profitTaker != null && profitTaker.status() != null) {
                    m_ocaSavedOrderData.profitTaker(m_orderData.getProfitTaker());
                }

                AttachOrderDisplayStatus stopLoss = AttachOrderDisplayStatus.restoreStatus(m_orderData.getStopLoss());
                if (stopLoss != null && stopLoss.status() != null) {
                    m_ocaSavedOrderData.stopLoss(m_orderData.getStopLoss());
                }
            }
        }

        // Assigned once per screen unless restored. An OCA child reuses its child order id. Any
        // other order gets the milliseconds since boot as text, for example "8123456", which
        // clearFailedOrderState regenerates after a failed submit.
        if (m_localOrderId == null) {
            m_localOrderId = isOCASecondaryOrderEdit() ? m_ocaGroupChildOrderId : Long.toString(SystemClock.elapsedRealtime());
        }
        // May be null when the layout has no placeholder view; setupToIncreaseOeHeight checks for
        // this before using it.
        m_placeHolder = v.findViewById(R.id.placeholder);
    }

    @Override
    public void onResumeGuarded() {
        final T subscription = getSubscription();
        OrderRulesResponse orderRules = subscription != null ? subscription.orderRules() : null;

        // Rules are applied to the holder at most once, guarded by isUpdatedFromRules, using the
        // current side.
        if (orderRules != null && !m_dataHolder.isUpdatedFromRules()) {
            m_dataHolder.updateFromOrderRules(orderRules, m_side);
        }

        Bundle args = getArguments();
        // This falls back to order data that onBaseSaveInstanceGuarded also wrote into the
        // arguments, for a fragment instance reused without a saved-state bundle.
        if (m_orderData == null && args != null) {
            m_orderData = args.getParcelable("cylerel.act.order.orderData");
        }

        if (subscription != null) {
            final Runnable onExitOkAction = subscription.onExitOkAction();

            // Actions are compared through NamedAction.equals, that is by name. A stored "exit" or
            // "full_search" action, possibly created by another fragment instance, is replaced by
            // this instance's own object, so running it acts on this fragment and its activity.
            if (BaseUtils.equals(onExitOkAction, m_exit)) {
                subscription.onExitOkAction(m_exit);
            } else if (BaseUtils.equals(onExitOkAction, m_fullSearch)) {
                subscription.onExitOkAction(m_fullSearch);
            }
            // Keeps the exit dialog's default action equal to whatever the subscription now holds.
            updateExitDialogAction(subscription.onExitOkAction());
        }

        RecurringInvestmentManager.instance().updateRecurringInvestmentsDataIfNeeded(requireContext());
    }

    @Override
    public void onPostResumeGuarded() {
        super.onPostResumeGuarded();

        H dataHolder = dataHolder();

        if (dataHolder == null) {
            return;
        }

        T subscription = getSubscription();
        OrderRulesResponse orderRules = subscription != null ? subscription.orderRules() : null;

        // User-change marks are cleared before saved or default data is applied, so that applying
        // data does not count as a user edit. restoreOrderDataDirtyFlagsIfNeeded then re-marks the
        // fields the user had really changed.
        dataHolder.resetChangedByUser();

        if (m_orderData != null) {
            /**
             * This covers the case when we have saved state of Order Edit data,
             * in order NOT to update order state from selected (original) order
             */
            updateFromSavedState(m_orderData);
            // Cleared after one use, so a later resume reloads from the subscription instead of
            // reapplying stale saved values.
            m_orderData = null; // it should be used once only
        } else if (orderId() == null && orderRules != null && !subscription.updatedFromOrderRules()) { // OrderRules request was issued but processed after creation time
            /**
             * This covers the case when we opening the new order edit
             */
            updateFromDefaultData();
        }

        // The order of these steps matters. Dirty flags are restored after the data, so they are
        // not reset by it. The main order refresh is then posted to the UI thread, and the buttons
        // are re-evaluated last.
        restoreOrderDataDirtyFlagsIfNeeded();
        updateMainOrderFromOrderData();
        checkButtons();
    }

    public void updateFromSavedState(OrderDataParcelable orderData) {
        m_dataHolder.updateFromAbstractData(orderData);
    }

    public void restoreOrderDataDirtyFlagsIfNeeded() {
        // Nothing is done when the subclass has no edit state, or when no flags were saved.
        BaseOrderEditState fragmentData = orderEditState();

        if (fragmentData == null) {
            return;
        }

        boolean[] dirtyFlags = fragmentData.orderDataFlags();
        H dataHolder = dataHolder();
        if (dirtyFlags != null && dataHolder != null) {
            // Flags are matched to holder items by index, so the holder must list its items in the
            // same order and count as when saveOrderDataDirtyFlags ran. A saved flag is ORed in,
            // so an item already marked changed stays changed.
            for (int i = 0; i < dataHolder.size(); ++i) {
                AOrderParamItem item = (AOrderParamItem) dataHolder.get(i);
                item.changedByUser(item.changedByUser() || dirtyFlags[i]);
                item.invalidate();
            }
            // The flags are cleared so they are applied only once per save.
            fragmentData.orderDataFlags(null);
        }
    }

    public void saveOrderDataDirtyFlags() {
        BaseOrderEditState fragmentData = orderEditState();
        if (fragmentData == null) {
            return;
        }

        H dataHolder = dataHolder();
        // One flag per holder item, in holder order. The index order is the contract that
        // restoreOrderDataDirtyFlagsIfNeeded relies on.
        boolean[] dirtyFlags = new boolean[dataHolder.size()];
        for (int i = 0; i < dirtyFlags.length; ++i) {
            AOrderParamItem item = (AOrderParamItem) dataHolder.get(i);
            dirtyFlags[i] = item.changedByUser();
        }
        fragmentData.orderDataFlags(dirtyFlags);
    }


    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // Id 20 matches case 20 in onCreateDialog, which returns this instance. The Yes button
        // reads the subscription's exit action at click time, so a later updateExitDialogAction
        // call changes what it runs.
        m_exitDialog = new SuppressibleDialog(getActivity(), 20) {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                setMessage(R.string.ARE_YOU_SURE_YOU_WANT_TO_LEAVE);
                setNegativeButton(L.getString(R.string.NO), null);
                setPositiveButton(L.getString(R.string.YES), () -> {
                    T subscription = getSubscription();

                    Runnable result = subscription != null ? subscription.onExitOkAction() : null;
                    if (result != null) {
                        result.run();
                    }
                });
                super.onCreate(savedInstanceState);
            }

        };

        m_tradingIneligibilityReasonsContainer = view.findViewById(R.id.trading_ineligibility_reasons_container);
        m_tradingIneligibilityReasonsTextView = view.findViewById(R.id.trading_ineligibility_reasons);

        // A dialog fragment recreated by the FragmentManager is found by its tag and given this
        // instance's listener, so its buttons act on the current data holder.
        Fragment removeOrderConditionsAlertDialog = activity().getSupportFragmentManager()
                .findFragmentByTag(ORDER_CONDITIONS_REMOVE_DIALOG_TAG);

        if (removeOrderConditionsAlertDialog != null) {
            ((AlertDialogFragment) removeOrderConditionsAlertDialog).setOnAlertDialogFragmentListener(m_alertDialogListener);
        }

        Fragment removeOcaAlertDialog = activity().getSupportFragmentManager()
                .findFragmentByTag(OCA_REMOVE_DIALOG_TAG);

        if (removeOcaAlertDialog != null) {
            ((AlertDialogFragment) removeOcaAlertDialog).setOnAlertDialogFragmentListener(m_alertDialogListener);
        }
    }

    /**
     * A null action falls back to m_exit. The action is stored both in the subscription and as the
     * exit dialog's default.
     */
    public void updateExitDialogAction(Runnable action) {
        if (action == null) {
            action = m_exit;
        }

        T subscription = getSubscription();
        if (subscription != null) {
            subscription.onExitOkAction(action);
        }
        m_exitDialog.setDefaultAction(action);
    }

    public void updateFromRecordImpl(Record record) {
        // Ineligibility reasons are shown only for contracts with trading permission that report
        // reasons. In every other case the container is hidden.
        if (TradingPermissionsTradingUtils.hasTradingPermission(record)) {
            String[] tradingIneligibilityReasons = record.tradingIneligibilityReasons();

            if (tradingIneligibilityReasons != null) {
                m_tradingIneligibilityReasonsContainer.setVisibility(View.VISIBLE);
                m_tradingIneligibilityReasonsTextView.setText(TradingPermissionsTradingUtils.formatTradingIneligibilityReasons(tradingIneligibilityReasons));
            } else {
                m_tradingIneligibilityReasonsContainer.setVisibility(View.GONE);
            }
        } else {
            m_tradingIneligibilityReasonsContainer.setVisibility(View.GONE);
        }

        // When the contract lacks a symbol but the record has an underlying, the contract is
        // rebuilt from the record.
        if ((m_contract == null
                || BaseUtils.isNull(m_contract.contractInfo().symbol())
                || BaseUtils.isNull(m_contract.contractInfo().symbol()))
                && BaseUtils.isNotNull(record.underlying())
        ) {
            // Java evaluates format arguments left to right, so the old contract is formatted
            // first. The assignment inside the second argument then replaces m_contract as a side
            // effect of building the log message.
            m_logger.warning(String.format(
                    "Replaced contract data '%s' by '%s'", m_contract, m_contract = ContractSelectedParcelable.createFromRecord(record)));
        }
    }

    /**
     * The subscription is marked as navigating back. Confirmation is asked only when the user
     * changed something; otherwise the action runs at once.
     */
    public void navigateAway(Runnable action) {
        T subscription = getSubscription();
        subscription.backNavigation(true);
        H dataHolder = dataHolder();
        if (dataHolder != null && dataHolder.isChangedByUser()) {
            updateExitDialogAction(action);
            m_exitDialog.showDialog();
        } else {
            action.run();
        }
    }
    public void navigateAway() {
        navigateAway(m_exit);
    }

    public void onBaseSaveInstanceGuarded(Bundle outputState) {
        // Saving the local id keeps the same value after recreation, so onBaseCreateViewGuarded
        // does not generate a new one.
        outputState.putString("cylerel.act.order.localOrderId", m_localOrderId);
        outputState.putBoolean(SAVED_STATE_ADDED_TO_RECENT, m_addedToRecentItems);

        OrderDataParcelable orderData = getOrderData(OrderDataParcelable.ParcelableContext.SAVE_STATE);

        // The same snapshot is also written into the arguments, which onResumeGuarded falls back
        // to when the fragment is reused without a saved bundle.
        if (orderData != null) {
            outputState.putParcelable("cylerel.act.order.orderData", orderData);
            // update arguments in case if it is re-used
            Bundle bundle = getArguments();
            if (bundle != null) {
                bundle.putParcelable("cylerel.act.order.orderData", orderData);
            }
        }

        // The order id can be null after clearFailedOrderState or for a new order, and is then not
        // saved.
        if (m_orderId != null) {
            outputState.putLong("cylerel.act.order.orderId", m_orderId);
        }
    }

    public void updateRecentlyVisited(Record record) {
        // Inserts the record at most once per screen, including across recreation, through the
        // saved flag.
        if (!m_addedToRecentItems) {
            RecentVisitedHelper.insertOrUpdateRecentRecordIfAllowed(getActivity(), record.conidExchObj(), SecType.get(record.secType()));
            m_addedToRecentItems = true;
        }
    }

    public void setAndInitDataHolder(H dataHolder) {
        // The holder starts hidden; m_mainOrderUpdater makes it visible once order data is
        // available.
        m_dataHolder = dataHolder;
        m_dataHolder.setVisible(false);
        // An id of zero is normalized to null and new-order mode is set up. Any other id calls
        // initWithOrderEditMode.
        if (orderId() != null && S.isZero(orderId())) {
            orderId(null);
            initWithNewOrderMode();
        } else {
            initWithOrderEditMode();
        }
        // A side stored in the edit state ('\0' means none) overrides the launch side, so a side
        // chosen before recreation is kept.
        char side = orderEditState().side();
        if (side != '\0') {
            m_side = side;
        }
        m_logger.log(" (for " + m_contract.contractInfo().toString() + "). Side: " + m_side, true);
        // Only buy 'B' or sell 'S' is forwarded to the holder; any other character leaves the
        // holder's side as it is.
        if (m_side == 'B' || m_side == 'S') {
            initWithOrderSide(m_side);
        }

        // Adding dialog listener if needed
        if (m_dataHolder != null) {
            m_dataHolder.setupFragmentDialogListenerIfNeeded(this);
        }
    }

    /**
     * Sets the height of the placeholder added at the bottom
     * in order to make view occupy all screen
     */
    public void setupToIncreaseOeHeight(final View parent, final View bottomPnl) {
        // The listener runs on every global layout pass. The height is the parent's height minus
        // the bottom panel's top, plus extra padding: for example, with the parent spanning 0 to
        // 1800, the panel top at 1500 and padding 0, the placeholder gets 300.
        if (m_placeHolder != null) {
            parent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                int height = parent.getBottom()
                    - parent.getTop()
                    - bottomPnl.getTop()
                    + bottomPanelExtraPadding();
                // Layout is requested only when the height changes, because each request triggers
                // another global layout pass and an unconditional request would keep re-running
                // this listener.
                if (m_placeHolder.getLayoutParams().height != height) {
                    m_placeHolder.getLayoutParams().height = height;
                    m_placeHolder.requestLayout();
                }
            });
        }
    }

    /**
     * Hook for subclasses to add space under the bottom panel; the base adds none.
     */
    public int bottomPanelExtraPadding() {
        return 0;
    }

    public void initWithOrderSide(char side) {
        m_dataHolder.side(side);
    }

    public void initWithNewOrderMode() {
        checkButtons();
    }

    public void initWithOrderEditMode() {
        m_dataHolder.setOrderEditMode();
    }

    /**
     * No-op hook called after data changes; subclasses update their buttons here.
     */
    public void checkButtons() {
    }

    public void openRecurringInvestments() {
        Account account = dataHolder().account();
        if (account != null) {
            final FragmentActivity activity = getActivity();
            // The ad flag is turned off as soon as the user opens recurring investments, whether
            // or not the activity is still there to launch the flow.
            Config.INSTANCE.showRecurringInvestmentOrderAds(false);
            if (activity != null) {
                RecurringInvestmentManager.createRecurringInvestmentSso(
                        activity,
                        record().conidExchObj().conid(),
                        account.accountOrAccountCode()
                );
            } else {
                logger().err("createOrModifyRecurringInvestment. Can't open SSO action. Activity is null");
            }
        }
    }

    public void updateMainOrderFromOrderData() {
        // Holder and view updates must run on the UI thread, so callers on other threads post
        // through here.
        runOnUiThread(m_mainOrderUpdater);
    }

    public QuotePersistentItem contractDetails(){
        return m_contractDetails;
    }

    public void updateFromDefaultData() {
        updateFromDefaultData(null);
    }

    public void updateFromDefaultData(OrderRulesType orderRulesType) {
        // The true flag and optional rules type are passed on to the holder. A presets error from
        // the rules is shown afterwards.
        m_dataHolder.updateFromAbstractData(getSubscription().orderData(), true, orderRulesType);
        showPresetsErrorMessageIfNeeded();
    }

    private final Runnable m_mainOrderUpdater = new Runnable() {
        @Override
        public void run() {
            // Skipped when the activity is gone or dying, because the holder's views may no longer
            // be usable.
            if (getActivityIfSafe() == null) {
                S.err("OrderEditFragment.onOrderSubmitted ignored: activity is missing or dead");
                return;
            }

            T subscription = getSubscription();
            AbstractOrderData orderData = subscription != null ? subscription.orderData() : null;

            // Only order data backed by a status record is applied, and only once its data has
            // arrived.
            if (!(orderData instanceof AbstractOrderData.StatusRecordOrderData) || !orderData.dataAvailable()) {
                return;
            }

            Bundle args = requireArguments();
            // The order id is written to the arguments and to the restart intent, so a recreated
            // or restarted screen opens the same order in edit mode instead of as a new order.
            args.putLong("cylerel.act.order.orderId", subscription.orderId());

            if (orderData.isActive()) {
                args.putBoolean(FORCE_SUBMIT_MODE, false);
            }

            m_restartIntent.putExtra("cylerel.act.order.orderId", subscription.orderId());
            // The OCA data manager is cleared once a main order has been loaded from status data.
            OneCancelsAnotherDataManager.instance().clear();
            m_dataHolder.updateMainFromAbstractData(orderData);

            checkOrderIsDone();
            // The order type filter is applied only to non-algo orders; an algo strategy keeps the
            // current filter.
            if (BaseUtils.isNull(orderData.algoStrategy())) {
                m_dataHolder.setOrderTypeFilterIfNeeded(orderData.getOrderType(), true);
            }
            checkButtons();
            m_dataHolder.checkLabels();
            // The holder becomes visible only after data, labels and buttons are all up to date,
            // which avoids showing half-filled fields.
            m_dataHolder.setVisible(true);
            m_dataHolder.checkVisibility();
        }
    };

    public void checkOrderIsDone() {
        T subscription = getSubscription();
        AbstractOrderData orderData = subscription != null ? subscription.orderData() : null;
        if (subscription == null) {
            return;
        }

        // The status is cast to String and passed to checkOrderIsDone(String) below.
        checkOrderIsDone((String) orderData.getOrderStatus());
    }

    public boolean isBag() {
        Record record = record();

        if (record == null) {
            return false;
        }

        String secType = record.secType();

        // Without a security type on the record, the combo flag of its conid decides. Otherwise
        // the type must equal the BAG key.
        return BaseUtils.isNull(secType) ? record.conidExchObj().isCombo() : SecType.BAG.key().equals(secType);
    }

    public abstract void onOrderDone(String value);

    public void checkOrderIsDone(String orderStatus) {
        // A finished order locks the holder and notifies the subclass.
        if (OrderStatus.orderDone(orderStatus)) {
            m_dataHolder.setOrderDone();
            onOrderDone(orderStatus);
        }
        // A cancelled order closes the screen automatically after a delay of 2000 passed to
        // Timer.runLater, with the exit run on the UI thread. This does not happen when the
        // AllowedFeatures UI flag checked here is on.
        if (OrderStatus.CANCELLED.getId().equals(orderStatus) && !AllowedFeatures.useHsbcUi()) {
            Timer.runLater("SelfDestructor", 2000, () ->
                    runOnUiThread(m_exit)
            );
        }
    }

    public static Intent getStartIntent(Context context, OrderDataRecord orderDataRecord, Boolean sameRecord, Double dominantPrice) {
        // The record's key is cast to Long and used as the order id, so the resulting intent opens
        // edit mode, with no order origin.
        Intent intent = getStartIntent(context, sameRecord, dominantPrice, getContractData(orderDataRecord), orderDataRecord.side(), (Long) orderDataRecord.key(), null, orderDataRecord.mktDataAvailability());
        return intent;
    }

    private static ContractSelectedParcelable getContractData(OrderDataRecord orderDataRecord) {
        // The symbol fills both the underlying and the symbol fields. The four descriptions,
        // company name, security type and listing exchange are copied from the order record.
        return new ContractSelectedParcelable(new QuotePersistentItem.Builder(new ConidEx(orderDataRecord.conidExch()))
                .underlying(orderDataRecord.symbol())
                .companyName(orderDataRecord.companyName())
                .secType(orderDataRecord.secType())
                .symbol(orderDataRecord.symbol())
                .description(
                        orderDataRecord.contractDescription1(),
                        orderDataRecord.contractDescription2(),
                        orderDataRecord.contractDescription3(),
                        orderDataRecord.contractDescription4()
                )
                .listingExch(orderDataRecord.listingExchange())
                .build());
    }

    public static Intent getStartIntent(Context context, Boolean sameRecord, Double dominantPrice, ContractSelectedParcelable data,
                                        Character side, Long orderId, String orderOrigin, String mktDataAvailability) {
        Intent intent = new Intent(context, SharedFactory.getClassProvider().getOrderEditActivity());
        intent.putExtra("cylerel.contractdetails.data", data);
        intent.putExtra("cylerel.act.contractdetails.orderSide", side);
        // With an order id, the price goes under "dominant_price"; without one, it goes under
        // "initial_dominant_price", which onCreateGuarded reads to preselect a LIMIT order.
        if (orderId != null) {
            intent.putExtra("cylerel.act.order.orderId", orderId);
            if (dominantPrice != null) {
                intent.putExtra("cylerel.act.order.dominant_price", dominantPrice);
            }
        } else {
            if (dominantPrice != null) {
                intent.putExtra("cylerel.act.order.initial_dominant_price", dominantPrice);
            }
        }
        // Only the presence of sameRecord matters: any non-null argument stores true.
        if (sameRecord != null) {
            intent.putExtra("cylerel.activity.orders.sameRecord", true);
        }
        if (BaseUtils.isNotNull(orderOrigin)) {
            intent.putExtra("cylerel.act.contractdetails.orderOrigin", orderOrigin);
        }
        if (BaseUtils.isNotNull(mktDataAvailability)) {
            intent.putExtra("cylerel.form.quotes.mktDataAvailability", mktDataAvailability);
        }
        return intent;
    }

    public Record record() {
        return m_record;
    }

    public H dataHolder() {
        return m_dataHolder;
    }

    @Override
    public Long orderId() { return m_orderId; }
    public void orderId(Long orderId) { m_orderId = orderId; }
    public char side() { return m_side; }
    public String localOrderId() { return m_localOrderId; }
    public String partitionId() { return m_partitionId; }
    public OrderAccountData predefinedAccountData() { return m_predefinedAccountData; }
    public String orderOrigin() { return m_origin; }
    public abstract void processOrderRules(OrderRulesResponse rulesResponse, char side);
    public abstract void resetSliders();

    public Record getRecordOrSnapshot() {
        // A snapshot record is used while live data is incomplete with VDR, as decided by
        // isSnapshotRecordEligible.
        return isSnapshotRecordEligible() ? getSnapshotRecord() : m_record;
    }

    public Record getSnapshotRecord() {
        return Control.instance().getSnapshotRecord(m_record.conidExch());
    }

    protected Boolean m_closePosition;
    protected Boolean m_closeSide;
    /**
     * These unbox Booleans set in onBaseCreateViewGuarded, so they may be called only after that
     * method has run.
     */
    public boolean isClosePosition(){
        return m_closePosition;
    }
    public boolean isCloseSide(){
        return m_closeSide;
    }
    public boolean isOvernight(){
        // True when the contract details carry an overnight conid.
        return m_contractDetails != null && m_contractDetails.conidEx().isOvernight();
    }
    public boolean allowOvernightTradingSwitch() {
        final QuotePersistentItem details = contractDetails();
        final Bundle data = getArguments();
        // The switch is offered only for new orders with known details and arguments. An overnight
        // contract qualifies only when a previous contract exists to switch back to.
        return !isEditMode()
                && details != null
                && data != null
                && (!details.conidExchObj().isOvernight() || data.getParcelable("cylerel.contractdetails.data.previous") != null);
    }
    protected double m_predefinedSize;
    protected ContractSelectedParcelable m_contract;
    private QuotePersistentItem m_contractDetails;
    protected Intent m_intentData;
    protected Record m_record;
    protected String m_comboConidex;
    protected Double m_initialDominantPrice;
    protected OrderTypeToken m_initialOrderType;
    private Long m_orderId;
    protected String m_origin;
    protected String m_ocaGroupId;
    protected String m_ocaGroupChildOrderId;
    protected OrderDataParcelable m_ocaSavedOrderData;
    protected String m_partitionId;
    protected OrderDataParcelable m_orderData;
    protected char m_side;
    protected String m_localOrderId;
    private Intent m_restartIntent;
    private OrderAccountData m_predefinedAccountData;
    protected View m_placeHolder;
    private SuppressibleDialog m_exitDialog;

    private TextView m_tradingIneligibilityReasonsTextView;
    private View m_tradingIneligibilityReasonsContainer;

    @Override
    public abstract FragmentActivity activity();

    /**
     * Runnable with a name. Two actions are equal when their names match, which lets
     * onResumeGuarded recognize a stored exit or search action regardless of which instance
     * created it.
     */
    public abstract static class NamedAction implements Runnable {
        public final String m_name;

        public NamedAction(String name) {
            m_name = name;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof NamedAction)) return false;
            NamedAction other = (NamedAction)obj;
            return BaseUtils.equals(other.m_name, m_name);
        }

        @Override
        public String toString() {
            return m_name;
        }
    }
    public class FullSearch extends NamedAction {
        public FullSearch() {
            super("full_search");
        }

        public String m_textToSearch;
        @Override
        public void run() {
            // The search opens with the current side, or with buy when the side is neither 'B' nor
            // 'S'. It starts only while the activity is usable.
            char side = (m_side == 'B' || m_side == 'S') ? m_side : 'B';
            final FragmentActivity activity = getActivityIfSafe();
            if (activity != null) {
                final Intent activityIntent = QueryContractStarter.searchIntentForOrderCreation(activity, side, m_textToSearch, true);
                startActivity(activityIntent);
            }
        }

        public void textToSearch(String str) {
            m_textToSearch = str;
        }
    }
    protected final FullSearch m_fullSearch = new FullSearch();

    @Override
    public abstract void updateContactOrders();

    @Override
    public DialogInterface.OnDismissListener dialogDismissListener () {
        return m_dialogDismissListener;
    }

    /**
     * Finishes the activity only if it is not already finishing. RESULT_OK is reported only when
     * the holder says the order was transmitted.
     */
    private final Runnable m_exit = new NamedAction("exit") {
        @Override
        public void run () {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                H dataHolder = dataHolder();
                if (dataHolder != null && dataHolder.isTransmitted()) {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }
        }
    };

    /**
     * Attached to every prepared dialog in onPrepareDialog. Closing any of them releases the
     * subscription's transmit lock.
     */
    private final DialogInterface.OnDismissListener m_dialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss (DialogInterface dialogInterface) {
            T subscription = getSubscription();
            subscription.transmitLock(false);
        }
    };

    /**
     * These Runnables are wired into the confirmation dialogs: OK cancels or transmits the order,
     * and the transmit dialog's cancel button releases the lock.
     */
    private final Runnable ORDER_CANCELER = () -> cancelOrder();
    private final Runnable ORDER_TRANSMITER = () -> transmitOrder();

    public abstract void transmitOrder();

    private final Runnable TRANSMIT_UNLOCKER = () -> {
        T subscription = getSubscription();
        subscription.transmitLock(false);
    };

    /**
     * Reports the outcome of viewing the cost report to the subscription's stats holder, when
     * there is one.
     */
    private final ICallback m_downloadCallBack = new ICallback() {
        @Override
        public void done(Object data) {
            // The untyped callback is forwarded to the String overload, whose argument is ignored.
            done((String) data);
        }

        @Override
        public void fail(String error) {
            T subscription = getSubscription();
            OrderPreviewCostsFlagsHolder holder = subscription != null ? subscription.costsReportStatsHolder() : null;
            if (holder != null) {
                holder.onViewFailed();
            }
        }

        public void done(String ignore) {
            T subscription = getSubscription();
            OrderPreviewCostsFlagsHolder holder = subscription != null ? subscription.costsReportStatsHolder() : null;
            if (holder != null) {
                holder.onView();
            }
        }
    };

    protected final EUCostsDownloadManagerMediator m_downloadManagerMediator;

    /** What downloads the order's EU cost report. */
    public EUCostsDownloadManagerMediator downloadMediator() {
        return m_downloadManagerMediator;
    }

    {
        // Runs in an instance initializer, before any constructor body. The helper looks up the
        // fragment's activity at call time instead of capturing it now, and it never reports empty
        // content.
        m_downloadManagerMediator = new EUCostsDownloadManagerMediator(new DownloadManagerMediator.IDownloadMediatorHelper() {
            @Override
            public Activity getActivity() {
                return BaseOrderEditFragment.this.getActivity();
            }

            @Override
            public boolean emptyContentDetected() {
                return false;
            }

            @Override
            public void onEmptyContent() {

            }
        }, new NamedLogger("BaseOrderEditFragment.DownloadManagerMediator"), m_downloadCallBack);
    }

    public EUCostsDownloadManagerMediator downloadManagerMediator() {
        return m_downloadManagerMediator;
    }

    /**
     * Download mediator for the EU cost report. It remembers the requested report text for error
     * logs and installs a receiver that fetches a server explanation when the download fails.
     */
    public class EUCostsDownloadManagerMediator extends DownloadManagerMediator {
        public String m_costReportForLogging;

        public EUCostsDownloadManagerMediator(IDownloadMediatorHelper helper, ILog logger, ICallback viewDocumentCallback) {
            super(helper, logger, viewDocumentCallback);
        }

        public void startDownload(String link, String costReport) {
            // The report text is kept only so that failure messages can include it.
            m_costReportForLogging = costReport;
            // Starts the download with the PDF MIME type, no extra headers or file name, and 0 as
            // the last argument.
            onDownloadStart(link, null, null, "application/pdf", 0);
        }

        @Override
        public BroadcastReceiver createBroadCastReceiver(long downloadId) {
            // Each download gets this receiver with the fragment's callback and logger, so the
            // view and fail outcomes reach the stats holder.
            return new ExtraActionsOnFailContentBcastReceiver(downloadId, BaseOrderEditFragment.this.m_downloadCallBack, BaseOrderEditFragment.this.logger());
        }

        public final String formatRequestedCostReport() {
            // Falls back to "ABSENT" so the log always shows whether a report was requested.
            return BaseUtils.isNotNull(m_costReportForLogging) ? m_costReportForLogging : "ABSENT";
        }

        @Override
        public String loggerName() {
            return "DownloadFileListener";
        }

        public class ExtraActionsOnFailContentBcastReceiver extends OpenDownloadedContentBcastReceiver {

            public ExtraActionsOnFailContentBcastReceiver(long downloadId, ICallback viewDocumentCallback, ILog log) {
                super(downloadId, viewDocumentCallback, log);
            }

            @Override
            public void onFail(final Context context, final String mainErrorToDisplay, final String originalMessage) {
                // With the mediator's URL known, the same URL is requested again with JSON
                // headers, and the response body, decoded as UTF-8, becomes the error explanation
                // passed to the base handling.
                final String url = EUCostsDownloadManagerMediator.this.getUrl();
                if (BaseUtils.isNotNull(url)) {
                    final HTTPRequester httpRequester = HTTPRequester.getInstance();
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-Agent", "Mozilla/5.0");
                    httpRequester.sendRequest(new BaseHTTPRequestTask(HTTPRequester.getInstance(), url, null,
                            headers, null), new ICallback() {
                        public void done(byte[] bytes) {
                            String errorExplanationFromServer = new String(bytes, StandardCharsets.UTF_8);
                            ExtraActionsOnFailContentBcastReceiver.super.onFail(context, mainErrorToDisplay, errorExplanationFromServer + "Original data in request: " + formatRequestedCostReport());
                        }

                        @Override
                        public void fail(String error) {
                            // When that request fails too, the base handling still runs, with the
                            // request error and the requested report text.
                            ExtraActionsOnFailContentBcastReceiver.super.onFail(context, mainErrorToDisplay, "Can't download error report. Reason: " + error + "Original data in request: " + formatRequestedCostReport());
                        }

                        @Override
                        public void done(Object data) {
                            done((byte[]) data);
                        }
                    });
                } else {
                    // Without a URL no request is made, and the original message is extended with
                    // the requested report text.
                    super.onFail(context, mainErrorToDisplay, originalMessage + " Error explanation was not request from service. URL is empty. Original data in request: " + formatRequestedCostReport());
                }
            }

            @Override
            public String loggerName() {
                return "ExtraActionsOnFailContentBcastReceiver";
            }
        }
  }

    public abstract String getNameForLog();

    @Override
    public Runnable negativeCalBack () {
        // Used for a declined confirmation: the transmit lock is released and the subclass resets
        // its sliders.
        return new Runnable() {
            @Override
            public void run() {
                T subscription = getSubscription();
                subscription.transmitLock(false);
                resetSliders();
            }
        };
    }

    @Override
    public Dialog onCreateDialog (int id, final Bundle args, Activity activity) {
        Dialog dlg = null;
        // Ids 16 and 13 come from the subscription, 20 is the exit dialog, 11 and 12 confirm
        // transmit and cancel, and 165, 124 and 200 are built from args. Any other id, or a null
        // result, falls back to the superclass.
        switch (id) {
            case 16: {
                T subscription = getSubscription();
                dlg = subscription.warningDialog();
                break;
            }
            case 13: {
                T subscription = getSubscription();
                dlg = subscription.confirmationDialog();
                break;
            }
            case 20: {
                dlg = m_exitDialog;
                break;
            }
            case 11: {
                // OK transmits the order, and cancel releases the transmit lock; the dialog can
                // also be dismissed by back, which the dismiss listener handles.
                dlg = BaseUIUtil.createOKCancelDialog(getContext(), R.string.TRANSMIT_ORDER_CONFIRM, ORDER_TRANSMITER, TRANSMIT_UNLOCKER);
                dlg.setCancelable(true);
                break;
            }
            case 12: {
                if (AllowedFeatures.impactBuild()) {
                    // Which cancel confirmation is shown depends on an AllowedFeatures build flag;
                    // both run ORDER_CANCELER on confirmation.
                    dlg = new ImpactOrderCancelDialog(activity, 12, ORDER_CANCELER);
                } else {
                    dlg = BaseUIUtil.createOKCancelDialog(getActivity(), L.getString(R.string.ARE_YOU_SURE_TO_CANCEL_ORDER), R.string.YES, R.string.NO, ORDER_CANCELER, null);
                }
                break;
            }
            case 165: {
                // The currency and magnifier come from args and are formatted into the warning
                // text. The dialog has only an OK button and uses id 165 with
                // SuppressibleDialogEx.
                final String currency = args.getString("cylerel.order.rule.trading.currency");
                final String magnifier = args.getString("cylerel.order.rule.price.magnifier");
                final String text = L.getString(R.string.CASH_QTY_ORDER_WITH_PRICEMAG_WARNING, currency, magnifier);
                final SuppressibleDialogEx dialog = new SuppressibleDialogEx(activity, 165, null, null, text);
                dialog.setNegativeButton(null, null);
                dialog.setPositiveButton(L.getString(R.string.OK), null);
                dlg = dialog;
                break;
            }
            case 124: {
                dlg = InvalidPresetsDialog.createDialog(activity, args);
                break;
            }
            case 200: {
                dlg = createOvernightTradingSwitchDialog(args);
                break;
            }
        }

        return dlg == null ? super.onCreateDialog(id, args, activity) : dlg;
    }

    public abstract AlertDialog createOvernightTradingSwitchDialog(Bundle args);

    @Override
    public boolean onPrepareDialog (int id, Dialog dialog, Bundle args) {
        // Every dialog gets the dismiss listener, so any way of closing it releases the transmit
        // lock.
        dialog.setOnDismissListener(m_dialogDismissListener);
        return super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public void onDestroyViewGuarded() {
        // The exit dialog's default action is cleared before the reference is dropped, so it does
        // not keep this fragment's Runnable alive.
        if (m_exitDialog != null) {
            m_exitDialog.setDefaultAction(null);
            m_exitDialog = null;
        }
        super.onDestroyViewGuarded();
        IDestroyable dataHolder = dataHolder();
        // The holder is destroyed after the superclass has torn down the view.
        if (dataHolder != null) dataHolder.destroy();
    }

    public void setRecordListener(boolean keepExisting) {
        T subscription = getSubscription();
        // With keepExisting set, an existing listener is kept; otherwise a new listener with a
        // fresh flag set replaces it.
        if (keepExisting && subscription.recordListener() != null) {
            return;
        }
        FlagsHolder flagsHolder = createFlagHolders();
        subscription.recordListener(new RecordListener(this, flagsHolder));
    }

    public FlagsHolder createFlagHolders() {
        // A new holder built from FLAGS, so subclasses can override this to request more fields.
        return new FlagsHolder(BaseOrderEditFragment.FLAGS);
    }

    @Override
    public void updateFromRecord(final Record record) {
        // Record updates may arrive off the UI thread, so the view work is posted.
        runOnUiThread(() -> updateFromRecordImpl(record));
    }

    public void showPresetsErrorMessageIfNeeded() {
        OrderRulesResponse orderRules = getSubscription().orderRules();
        OrderPresets orderPresets = orderRules != null ? orderRules.orderPresets() : null;
        // Preset errors are not shown for rules of the ON_RESUME type.
        if (orderPresets != null && orderRules.type() != OrderRulesType.ON_RESUME) {
            showPresetsErrorMessageIfNeeded(orderPresets);
        }
    }

    public void showPresetsErrorMessageIfNeeded(OrderPresets restrictionPresets) {
        String errorMessage = restrictionPresets != null ? restrictionPresets.errorMessage() : null;
        // Only new orders outside OCA secondary editing see the error, through dialog 124 with the
        // message under ERROR_MESSAGE.
        if (BaseUtils.isNotNull(errorMessage)
            && !isEditMode() && !isInOcaSecondaryOrderEditMode()
            ) {
            Bundle args = new Bundle();
            args.putString("ERROR_MESSAGE", errorMessage);
            showDialog(124, args);
        }
    }

    public boolean isDataDelayed() {
        // True when the record's availability contains the delayed marker.
        return MktDataAvailability.DELAYED.valueContains(m_record.mktDataAvailability());
    }

    public boolean isIncompleteWithVdr() {
        return MktDataAvailability.isIncompleteWithVdr(record().mktDataAvailability());
    }

    public IRecordListenable snapshotListenable() { return m_snapshotListenable; }

    /**
     * A separate listenable object that forwards to updateFromRecord, so the snapshot listener and
     * the live listener are distinct objects.
     */
    private final IRecordListenable m_snapshotListenable = this::updateFromRecord;

    public void setSnapshotListenerIfNeeded() {
        // getOrCreateSubscription makes sure a subscription exists before the snapshot listener is
        // checked, and a listener is attached only once.
        if (isSnapshotRecordEligible() && getOrCreateSubscription().snapshotRecordListener() == null) {
            FlagsHolder flagsHolder = createFlagHolders();
            getSubscription().snapshotRecordListener(new RecordListener(snapshotListenable(), flagsHolder));
        }
    }

    public boolean isSnapshotRecordEligible() {
        return isIncompleteWithVdr();
    }

    public void requestSecondaryRules(OrderRulesType orderRulesType, boolean lateUpdate) {
        final H dataHolder = dataHolder();
        // The holder decides which presets to send; a null result means there is nothing to
        // request.
        JSONObject presets = dataHolder != null ? dataHolder.createSecondaryOrderRulesRequestPresets(orderRulesType, lateUpdate) : null;
        if (presets != null) {
            final BaseOrderSubscription subscription = getOrCreateSubscription();
            subscription.subscribeSecondaryOrderRules(orderRulesType, presets);
        }
    }

    public static boolean isOrderDone(AbstractOrderData orderData) {
        // True only when order data exists, has arrived, and its status counts as done.
        return orderData != null && orderData.dataAvailable() &&
                OrderStatus.orderDone((String)orderData.getOrderStatus());
    }

    public abstract void addOvernightTradingAdIfNeeded(View placeHolder, OrderRulesResponse orderRulesOnResume);
    public abstract void updateRecurringInvestmentAds(Record record);
    public abstract void processIbalgoConfig();
    public abstract void processIbalgoParameters();

    public void requestOrderPreviewWithIbkrEuCostReport() {
        final T subscription = (T) locateSubscription();
        if (subscription != null) {
            final H dataHolder = dataHolder();
            // Verification runs first. A non-empty message is shown through the subscription
            // instead of requesting the preview.
            final String verificationMessage = dataHolder != null ? dataHolder.verify(BaseOrderEntryDataHolder.VerificationType.Regular) : null;
            if (BaseUtils.isNotNull(verificationMessage)) {
                subscription.setMessageState(verificationMessage);
            } else {
                // The flag is set before asking for storage permission. If a request is made,
                // storagePermissionsChanged sees the flag and re-runs this method once permission
                // is granted.
                subscription.shouldRequestIbkrEuCostReportAfterPermissionsChange(true);
                if (!PermissionsManager.requestExternalStoragePermissionsIfNeeded(activity())) {
                    // A false result continues straight away: the flag is cleared and the preview
                    // is requested now.
                    subscription.shouldRequestIbkrEuCostReportAfterPermissionsChange(false);
                    subscription.requestOrderPreviewWithIbkrEuCostReport();
                } else {
                    S.err("BaseOrderEditFragment.requestOrderPreviewWithIbkrEuCostReport: no external storage permission");
                }
            }
        } else {
            S.err("BaseOrderEditFragment: failed to request Order Preview for IBKR EU Cost Report since no order subscription available.");
        }
    }

    @Override
    public boolean cancelIsAllowed() {
        // Cancel needs a logged-in session, arrived order data, and a status that OrderStatus
        // allows to be cancelled.
        return Control.instance().isLoggedIn()
                && getSubscription().orderData().dataAvailable()
                && OrderStatus.cancellationAllowed((String)getSubscription().orderData().getOrderStatus());
    }

    @Override
    public void cancelStarted() {
        getSubscription().setInCancelState();
    }

    @Override
    public ICancelOrderProcessor cancelOrderProcessor() {
        return getSubscription().orderCancelProcessor();
    }

    public void clearFailedOrderState() {
        //needed for different localOrderId after failed=>retried order
        if (m_localOrderId != null) {
            m_localOrderId = Long.toString(SystemClock.elapsedRealtime());
        }
        orderId(null);
    }

    @Override
    public void storagePermissionsChanged(boolean granted) {
        super.storagePermissionsChanged(granted);
        if (granted) {
            // After a grant, the pending download is restarted. A preview that was waiting for
            // permission is requested again on the UI thread.
            m_downloadManagerMediator.restartDownload();
            BaseOrderSubscription subscription = getSubscription();
            if (subscription != null && subscription.shouldRequestIbkrEuCostReportAfterPermissionsChange()) {
                BaseTwsPlatform.invokeInUIThread(this::requestOrderPreviewWithIbkrEuCostReport);
            }
        }
    }

    public abstract void hideOvernightTradingAd();

    public abstract void onOrderSubmitted(Activity activity, Long orderId, String ocaGroup);

    public void switchToOvernightTrading() {
        final QuotePersistentItem details = contractDetails();
        // Only a new, non-overnight order whose switch is allowed qualifies.
        if (details != null && !details.conidExchObj().isOvernight() && allowOvernightTradingSwitch()) {
            H dataHolder = dataHolder();
            // With user changes and dialog 200 not suppressed, confirmation is asked first through
            // dialog 200. Otherwise the switch restarts the screen at once.
            if (dataHolder != null && dataHolder.isChangedByUser() && !Suppressible.getDialogHidden(200)) {
                final Bundle args = new Bundle();
                args.putBoolean("cylerel.act.order.overnight_trading_enable_or_disable", true);
                showDialog(200, args);
            } else {
                switchOvernightTrading(true);
            }
        }
    }

    private final AlertDialogFragment.IAlertDialogFragmentListener m_alertDialogListener = new AlertDialogFragment.IAlertDialogFragmentListener() {
        @Override
        public void onClick(int id, DialogInterface dialog, int which) {
            // Both dialogs act only on the positive button: 208 removes the order conditions and
            // 216 discards the OCA orders, each through the controller the holder provides, when
            // it exists.
            if (id == 208) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    OrderConditionsController conditionsController = m_dataHolder.orderConditionsController();
                    if (conditionsController != null) {
                        conditionsController.removeConditions();
                    }
                }
            } else if (id == 216) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    OneCancelsAnotherController ocaController = m_dataHolder.oneCancelsAnotherController();
                    if (ocaController != null) {
                        ocaController.discard();
                    }
                }
            }
        }

        @Override
        public void onCancel(int id, DialogInterface dialog) {

        }

        @Override
        public void onDismiss(int id, DialogInterface dialog) {

        }
    };

    public void showOrderConditionsRemoveDialog() {
        // A new dialog is built each time, but it is shown only if no dialog with the same tag is
        // already in the FragmentManager.
        AlertDialogFragment alertDialog = new AlertDialogFragment();
        alertDialog.setOnAlertDialogFragmentListener(m_alertDialogListener);
        alertDialog.setArguments(AlertDialogFragment.createFragmentBundle(
                208,
                L.getString(R.string.DISCARD_ATTACHED_ORDER_CONDITIONS),
                L.getString(R.string.DISCARDED_CONDITIONS_WILL_BE_LOST),
                L.getString(R.string.CONTINUE),
                L.getString(R.string.CANCEL),
                true
        ));

        FragmentManager manager = activity().getSupportFragmentManager();

        if (manager.findFragmentByTag(ORDER_CONDITIONS_REMOVE_DIALOG_TAG) == null) {
            alertDialog.show(manager, ORDER_CONDITIONS_REMOVE_DIALOG_TAG);
        }
    }

    public void showOcaRemoveDialog() {
        // Same pattern as the conditions dialog, with id 216 routed to the OCA discard branch of
        // the listener.
        AlertDialogFragment alertDialog = new AlertDialogFragment();
        alertDialog.setOnAlertDialogFragmentListener(m_alertDialogListener);
        alertDialog.setArguments(AlertDialogFragment.createFragmentBundle(
                216,
                L.getString(R.string.DISCARD_ALL_OCA_ORDERS),
                L.getString(R.string.YOUR_CHANGES_WILL_BE_LOST),
                L.getString(R.string.DISCARD),
                L.getString(R.string.CANCEL),
                true
        ));

        FragmentManager manager = activity().getSupportFragmentManager();

        if (manager.findFragmentByTag(OCA_REMOVE_DIALOG_TAG) == null) {
            alertDialog.show(manager, OCA_REMOVE_DIALOG_TAG);
        }
    }

    public void showAccountNotSelectedDialog() {
        // An OK-only notice with id 209 and no listener, also shown at most once at a time by tag.
        AlertDialogFragment alertDialog = new AlertDialogFragment();
        alertDialog.setArguments(AlertDialogFragment.createFragmentBundle(
                209,
                null,
                L.getString(R.string.YOU_MUST_SPECIFY_ACCOUNT),
                L.getString(R.string.OK),
                null
        ));

        FragmentManager manager = activity().getSupportFragmentManager();

        if (manager.findFragmentByTag(ACCOUNT_NOT_SELECTED_DIALOG_TAG) == null) {
            alertDialog.show(manager, ACCOUNT_NOT_SELECTED_DIALOG_TAG);
        }
    }

    public void hideAndSuppressOvernightTradingAd() {
        // Dialog id 201 is marked hidden before the ad is hidden.
        Suppressible.setDialogHidden(201);
        hideOvernightTradingAd();
    }

    public void switchOvernightTrading(boolean enable) {
        // Edits the stored restart intent in place and then restarts with it. sameRecord is set to
        // false because the contract changes.
        final Intent intent = restartIntent();
        if (intent != null) {
            intent.putExtra("cylerel.activity.orders.sameRecord", false);
            final ContractSelectedParcelable currentContract = intent.getParcelableExtra("cylerel.contractdetails.data");
            final ConidEx currentConidExch = currentContract.conidExchObj();
            // Turning overnight off needs the contract saved as previous. The two extras are
            // swapped, so the screen reopens on the previous contract with the overnight one kept
            // as previous. Without a previous contract the activity just finishes.
            if (currentConidExch.isOvernight() && !enable) {
                final Parcelable previousContract = intent.getParcelableExtra("cylerel.contractdetails.data.previous");
                if (previousContract == null) {
                    S.err("OrderEditFragment: Invalid state. Trying to switch off Overnight Trading on order entry that was originally opened for OVERNIGHT exchange");
                    activity().finish();
                } else {
                    intent.putExtra("cylerel.contractdetails.data", previousContract);
                    intent.putExtra("cylerel.contractdetails.data.previous", currentContract);
                    restartActivityWithRestartIntent();
                }
            } else if (!currentConidExch.isOvernight() && enable) {
                final Parcelable previousContract = intent.getParcelableExtra("cylerel.contractdetails.data.previous");
                if (previousContract != null) {
                    intent.putExtra("cylerel.contractdetails.data", previousContract);
                    intent.putExtra("cylerel.contractdetails.data.previous", currentContract);
                } else {
                    ConidEx overnightConidEx = new ConidEx(currentConidExch.conid(), "OVERNIGHT");
                    final QuotePersistentItem quotePersistentItem = new QuotePersistentItem.Builder(overnightConidEx)
                            .copyFrom(currentContract.quoteItem())
                            .conidEx(overnightConidEx)
                            .listingExch("OVERNIGHT")
                            .directedExchange("OVERNIGHT")
                            .build();
                    intent.putExtra("cylerel.contractdetails.data", new ContractSelectedParcelable(quotePersistentItem));
                    intent.putExtra("cylerel.contractdetails.data.previous", currentContract);
                }
                restartActivityWithRestartIntent();
            }
        }
    }

    public void restartActivityWithRestartIntent() {
        // Finishes the activity before starting the new one. Without a restart intent, the current
        // intent is reused with a new counter.
        Runnable doRestart = () -> {
            final Activity activity = getActivity();
            if (activity != null) {
                final Intent restartIntent = restartIntent();
                if (restartIntent != null) {
                    activity.finish();
                    activity.startActivity(restartIntent);
                } else {
                    final Intent currentIntent = activity.getIntent();
                    currentIntent.putExtra("cylerel.intent.counter", ISharedBaseActivity.getNextActivityCounter());
                    activity.finish();
                    startActivity(currentIntent);
                }
            } else if (BaseDeviceInfo.instance().isDailyOrDevBuild()) {
                logger().warning(".restartActivityWithRestartIntent not executed. Activity is null");
            }
        };

        // Runs inline on the UI thread and is posted otherwise, because finishing and starting
        // activities are UI-thread work.
        if (IbCommonUtils.isUiThread()) {
            doRestart.run();
        } else {
            runOnUiThread(doRestart);
        }
    }

    public Intent restartIntent() {
        return m_restartIntent;
    }

    public static Intent createIntentForOCAGroupOrder(final Activity activity,
                                                      final ContractSelectedParcelable contract,
                                                      final char side,
                                                      final String groupId,
                                                      final String groupChildOrderId) {
        // Opens the order edit activity for one OCA group member: the group id makes it a
        // secondary order, and the child id decides between new and edit, as in
        // isNewOCASecondaryOrder.
        Intent intent = new Intent(activity, SharedFactory.getClassProvider().getOrderEditActivity());
        intent.putExtra("cylerel.contractdetails.data", contract);
        intent.putExtra("cylerel.act.contractdetails.orderSide", side);
        intent.putExtra("cylerel.act.order.oca_group_id", groupId);
        intent.putExtra("cylerel.act.order.oca_child_order_id", groupChildOrderId);
        return intent;
    }

    /** Shows the paper trading watermark of the ticket in a paper session. */
    public void setWatermark() {
        final View root = getView();
        // Passes null when the view is gone, so BaseUIUtil.setWatermark must accept a missing
        // view.
        BaseUIUtil.setWatermark(root != null ? root.findViewById(R.id.watermark_text) : null);
    }
}
