/*
 * Shows the live orders of the account, or of one contract, as a table list fed by a
 * LiveOrdersSubscription whose model helper (a LiveOrdersLogic / ContractLiveOrdersLogic) holds
 * the order storage, the status filter and the symbol filter. A tap on a row opens order edit,
 * contract details or a bottom sheet, depending on status and build. A single-order cancel runs as
 * a chain: the context menu stores an intent on the subscription, then the OCA warning or confirm
 * dialog 12 calls cancelOrder, then the RoRw switch, then onRoRwUpgrade, which either sends the
 * cancel or first asks for a manual cancel time. Cancel-all goes through the page config menu and
 * dialogs 31 or 134. Cancel-time dialogs are found again by tag after recreation and get their
 * callbacks back, and the pending order id is kept in saved state.
 */
package cylerel.activity.liveorders;

import account.Account;

import amc.datamodel.orders.ContractLiveOrdersLogic;
import amc.datamodel.orders.LiveOrdersLogic;
import amc.datamodel.orders.SymbolFilter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.connection.util.BaseUtils;

import contract.ConidEx;
import contract.SecType;

import control.AllowedFeatures;
import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.columnchooser.WebAppColumnsChooserActivity;
import cylerel.activity.futuredelivery.DeliveryIntentActivity;
import cylerel.activity.orders.OrderListUtils;
import cylerel.app.R;
import cylerel.impact.app.eventtrader.EventTraderOrderBottomSheetDialog;
import cylerel.impact.transactionhistory.UnsupportedOrderBottomSheetFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.activity.liveorders.LiveOrdersAdapter;
import cylerel.shared.activity.orders.BaseOrderEditFragment;
import cylerel.shared.activity.orders.ManualCancelTimeDialog;
import cylerel.shared.activity.orders.OrderUtils;
import cylerel.shared.i18n.L;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.orderstrades.OrdersTradesUtils;
import cylerel.shared.persistent.Config;
import cylerel.shared.ui.table.BaseLayoutManager;
import cylerel.shared.ui.table.BaseTableModelAdapter;
import cylerel.shared.ui.table.Layout;
import cylerel.shared.util.BaseUIUtil;
import cylerel.ui.table.TableListFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import orders.CancelOrderMessage;
import orders.OrderDataRecord;
import orders.OrdersStatusFilter;

import utils.S;
import utils.dialog.TwsDialogFragment;
import utils.dialog.TwsDialogFragmentParams;

public class OrdersFragment extends TableListFragment<LiveOrdersSubscription> implements IPageConfigurable {
    /**
     * Written as true into every saved state by onSaveInstanceGuarded.
     */
    private static final String ACTIVITY_STORED = "ACTIVITY_STORED";
    /**
     * Tags of the three manual cancel-time dialogs; onViewCreatedGuarded looks them up to reattach
     * OK callbacks to dialogs the FragmentManager restored.
     */
    private static final String MANUAL_CANCEL_TIME_TAG = "manualCancelTime";
    private static final String MANUAL_CANCEL_ALL_TIME_TAG = "manualCancelAllTime";
    private static final String MANUAL_CANCEL_ALL_ORDER_TIME_TAG = "manualCancelAllOrderTime";
    /**
     * Used both as the dialog tag and as the fragment-result key, so the result listener
     * registered in onViewCreatedGuarded receives that dialog's answer.
     */
    public static final String OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG = "OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG";
    /**
     * Keys of the args bundle handed to startRoRwSwitch in cancelOrder and read back from the
     * intent in onRoRwUpgrade.
     */
    public static final String ORDER_ID = "order_id";
    public static final String ACCOUNT_ALLOCATION_ID = "account_allocation_id";
    /**
     * Saved-state key for m_pendingCancelOrder, so a restored single-order cancel-time dialog
     * still knows which order to cancel.
     */
    private static final String PENDING_CANCEL_ORDER = "pendingCancelOrder";

    /**
     * When true, configItemsList shows only cancel-all and columns, and onShowAllSwitch forces the
     * NONE status filter.
     */
    public boolean isSearchByConIdEx() {
        return OrdersTradesUtils.isSearchByConIdEx(getArguments());
    }

    /**
     * Returns null when the fragment has no arguments.
     */
    private String symbol() {
        Bundle args = getArguments();
        return args != null ? args.getString("cylerel.activity.symbol") : null;
    }

    private static final String SYMBOL_FILTER = "SYMBOL_FILTER";
    /**
     * Created in onViewCreatedGuarded; onResumeGuarded, getAllOrdersAccountList and cancelAllInt
     * dereference it, so they rely on the view having been created first.
     */
    private LiveOrdersAdapter m_adapter;
    /**
     * Set through columnsChanged and cleared by the next onResumeGuarded, which then resubscribes
     * once.
     */
    private boolean m_columnsChanged;

    /**
     * Callback of dialog 134: if any cancellable row belongs to an account that supports manual
     * order time, asks for a cancel time first; otherwise cancels all orders at once with no
     * cancel time.
     */
    private final Runnable m_cancelAllCallback = () -> {
        Set<Account> accountManualOrderTimeList = getAllOrdersAccountList();
        if (!accountManualOrderTimeList.isEmpty() && hasManualOrderCancelTimeAccount(accountManualOrderTimeList)) {
            showManualCancelAllOrderTimeDialog();
        } else {
            cancelAllOrderInt(null);
        }
    };

    private final AdapterView.OnItemClickListener m_listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v,
                                int pos, long id) {
            // The adapter can shrink between the touch and this callback, so an out-of-range
            // position is logged and ignored rather than read.
            if (m_adapter.getCount() > pos) {
                LiveOrderRow row = (LiveOrderRow)m_adapter.getItem(pos);

                // Auxiliary rows are not orders and open nothing.
                if (!row.auxiliary()) {
                    onItemClickInternal(v, row);
                }
            }
            else {
                logger().err(".m_listItemClick.onItemClick Adapter size changed since click event");
            }
        }
    };

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    /**
     * Checks run in a fixed order and the first match wins: missing conidExch or a host that is
     * not a BaseActivity gives a toast; a status that does not allow editing opens contract
     * details; in the impact build, event-trading orders get their own sheet before the sec-type
     * check; unsupported sec types get the unsupported sheet; then physical-delivery contracts
     * open DeliveryIntentActivity and all others open order edit, both started in read-write mode.
     */
    public void onItemClickInternal(View v, LiveOrderRow row) {
        OrderDataRecord record = row.record();
        String sConidExch = record != null ? record.conidExch() : null;
        FragmentActivity activity = getActivity();
        if (sConidExch ==null || !(activity instanceof BaseActivity)) {
            logger().err(".m_listItemClick.onItemClick Click on order without conidExch: "
                    + row.record() + " activity: " + activity);
            Toast.makeText(activity, L.getString(R.string.NOT_ENOUGH_DATA_DISPLAY_ORDER), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean allowOpeningOrderEdit = OrderUtils.allowOrderEditOpening(record.orderStatus());

        if (!allowOpeningOrderEdit) {
            LiveOrdersSubscription subscription = getSubscription();
            subscription.openContractDetails(record);
            return;
        }

        SecType eAsset = SecType.get(record.secType());

        if (AllowedFeatures.impactBuild() && record.isEventTrading()) {
            EventTraderOrderBottomSheetDialog.newInstance(record)
                    .show(getParentFragmentManager());
            return;
        }

        if (AllowedFeatures.impactBuild() && !SecType.supportedByImpactOrderEdit(eAsset)) {
            UnsupportedOrderBottomSheetFragment
                    .newInstance(record)
                    .show(getParentFragmentManager());
            return;
        }

        if (record.isPhysicalDeliveryContract()) {
            Bundle args = new Bundle();
            args.putString("cylerel.activity.conidExchange", record.conidExch());
            Intent intent = BaseUIUtil.createIntentWithBundleExtras(getContext(),
                    DeliveryIntentActivity.class, args);

            roRwSwitchLogic().startActivityRwMode(intent);
        } else {
            Intent intent = BaseOrderEditFragment.getStartIntent(activity, record, null, null);
            roRwSwitchLogic().startActivityRwMode(intent);
        }
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the base fragment attaches the returned view.
        return inflater.inflate(R.layout.live_orders_adv, null);
    }

    @Override
    public void onViewCreatedGuarded(View v, Bundle savedInstanceState) {
        View tableHeaderWrapper = findViewById(R.id.table_header_wrapper);

        // The table header wrapper is hidden for this list.
        if (tableHeaderWrapper != null) {
            tableHeaderWrapper.setVisibility(View.GONE);
        }

        LiveOrdersSubscription subscription = getOrCreateSubscription();
        ContractLiveOrdersTableModel model = subscription.model();

        ListView list = getList();
        // The model keeps a reference to the adapter so its updates reach the list.
        m_adapter = createAdapter(model);
        model.adapter(m_adapter);

        list.setNestedScrollingEnabled(true);
        list.setAdapter(m_adapter);
        list.setOnItemClickListener(m_listItemClick);

        BaseUIUtil.bindEmptyView(v, list, m_adapter);

        // Applies the status filter from Config without calling subscribeData.
        onShowAllSwitch(false);
        registerForContextMenu(list);

        View emptyTextView = v.findViewById(R.id.empty_list_view_text);
        if (emptyTextView != null) {
            // Stretches the empty-list text to the full screen width.
            emptyTextView.getLayoutParams().width = BaseUIUtil.getScreenWidth(getActivity());
        }
        // Restored dialog fragments lose their lambda callbacks, so each is rewired here. The
        // single-order dialog also needs the order id from savedInstanceState; the cancel-all
        // variants carry no id.
        ManualCancelTimeDialog fragment = (ManualCancelTimeDialog)getChildFragmentManager().findFragmentByTag(MANUAL_CANCEL_TIME_TAG);
        if (null != fragment && null != savedInstanceState) {
            m_pendingCancelOrder = savedInstanceState.getLong(PENDING_CANCEL_ORDER);
            setCancelTimeDialogListener(fragment, createManualCancelRunnable(fragment, m_pendingCancelOrder));
        }

        ManualCancelTimeDialog fragmentAll = (ManualCancelTimeDialog)getChildFragmentManager().findFragmentByTag(MANUAL_CANCEL_ALL_TIME_TAG);
        if (null != fragmentAll) {
            setCancelTimeDialogListener(fragmentAll, createManualCancelAllRunnable(fragmentAll));
        }

        ManualCancelTimeDialog fragmentAllOrder = (ManualCancelTimeDialog)getChildFragmentManager().findFragmentByTag(MANUAL_CANCEL_ALL_ORDER_TIME_TAG);
        if (null != fragmentAllOrder) {
            setCancelTimeDialogListener(fragmentAllOrder, createManualCancelAllOrderRunnable(fragmentAllOrder));
        }

        // An OK answer from the OCA warning continues the same path as the confirm dialog, through
        // cancelOrder and the intent stored on the subscription.
        getChildFragmentManager().setFragmentResultListener(OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG, this, (requestKey, result) -> {
            if (result.getInt(TwsDialogFragment.TWS_DIALOG_FRAGMENT_RESULT_CODE) == TwsDialogFragment.RESULT_CODE_OK) {
                cancelOrder();
            }
        });
    }

    /**
     * Public and non-final, so a subclass can return a different adapter for the same model.
     */
    public LiveOrdersAdapter createAdapter(ContractLiveOrdersTableModel model) {
        return new LiveOrdersAdapter(this, model);
    }

    @Override
    public LiveOrdersSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        // A conidExchange argument ties the subscription to that contract; without it the ConidEx
        // passed is null.
        Bundle bundle = getArguments();
        String cidExch = bundle != null
                ? bundle.getString("cylerel.activity.conidExchange") : null;

        // pass incoming data into Subscription
        return new LiveOrdersSubscription(
                BaseUtils.isNotNull(cidExch)
                        ? new ConidEx(cidExch) : null, key);
    }

    @Override
    public void onResumeGuarded() {
        // Contract flags are the subscription's base market-data flags plus the fields of the
        // visible columns; order flags come only from the order columns. Both are set on the logic
        // before the base resume runs.
        List<String> orderFlags = new ArrayList<>();
        List<String> flags = new ArrayList<>(LiveOrdersSubscription.mdFlags());
        List<String> colFields = m_adapter.layout().getColumnsMktDataField();
        if (!S.isNull(colFields)) flags.addAll(colFields);
        List<String> orderColFields = m_adapter.layout().getColumnsMktDataFieldForOrders();
        if (!S.isNull(orderColFields)) orderFlags.addAll(orderColFields);
        ContractLiveOrdersLogic logic = (ContractLiveOrdersLogic)getOrCreateSubscription().model().helper();
        logic.setFlags(flags);
        logic.setOrderFlags(orderFlags);

        super.onResumeGuarded();

        if (m_columnsChanged) {
            m_columnsChanged = false;
            // need to re-subscribe to get new md fields
            getOrCreateSubscription().resubscribe();
        }

        // Headers are adjusted after resubscribing so they match the current layout columns.
        m_adapter.adjustHeaders();
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        // The symbol comes from the arguments and is saved only when not null.
        String symbol = symbol();
        if (BaseUtils.isNotNull(symbol)) {
            outState.putString(SYMBOL_FILTER, symbol);
        }
        outState.putBoolean(ACTIVITY_STORED, true);
        // Saved only while a single-order cancel-time dialog waits for input.
        if (null != m_pendingCancelOrder) {
            outState.putLong(PENDING_CANCEL_ORDER, m_pendingCancelOrder);
        }
        super.onSaveInstanceGuarded(outState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast holds because the only view registered for a context menu is the ListView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        super.onCreateContextMenu(menu, v, menuInfo);
        int pos = info.position;
        // Sorted rows match the on-screen order, so the menu position indexes them; a position
        // past the end gives no row and no menu item.
        List<LiveOrderRow> rows = m_adapter.getSortedRows();

        LiveOrderRow row = rows.size() > pos ? (LiveOrderRow)rows.get(pos) : null;
        OrderDataRecord item = row != null ? row.record() : null;

        // Only orders whose status allows cancellation get the item; its intent carries the order
        // id and account that later steps read back.
        if (item != null && OrderStatus.cancellationAllowed(item.orderStatus())) {
            MenuItem mi = menu.add(0, 0, 0, L.getString(R.string.CANCEL_ORDER));
            Intent intent = new Intent();
            intent.putExtra("cylerel.act.order.orderId", row.orderId());
            intent.putExtra("cylerel.act.order.account", row.getAccount());
            mi.setIntent(intent);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item is matched by its title, since it is added with id 0.
        if (BaseUtils.equals(item.getTitle(), L.getString(R.string.CANCEL_ORDER))) {
            Activity activity = getActivity();
            if (activity != null) {
                boolean showOcaDialog = false;
                Intent intent = item.getIntent();
                if (intent != null) {
                    // -1 is the default when the extra is missing, and then the OCA check is
                    // skipped.
                    long orderId = intent.getLongExtra("cylerel.act.order.orderId", -1L);
                    if (orderId != -1L) {
                        ContractLiveOrdersLogic logic = (ContractLiveOrdersLogic)((LiveOrdersSubscription) getOrCreateSubscription()).model().helper();
                        Map<Long, OrderDataRecord> records = logic.storage().orders();
                        // The OCA check needs the whole order map, because whether the warning is
                        // shown depends on the other orders, not just the one being cancelled.
                        if (records != null && allowOcaWarningDialog()) {
                            OrderDataRecord currentOrder = records.get(orderId);
                            ArrayList<OrderDataRecord> allOrders = new ArrayList<>(records.values());
                            if (OrderListUtils.runNeedsToShowOcaCancelWarningCheck(allOrders, currentOrder)) {
                                showOcaDialog = true;
                            }
                        }
                    }
                }

                // The intent is stored before either dialog opens, because cancelOrder reads it
                // from the subscription rather than from the dialog.
                getOrCreateSubscription().intentOfOrderToCancel(item.getIntent());
                if (showOcaDialog) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    // Skips showing a second OCA dialog if one is already attached.
                    if (fragmentManager.findFragmentByTag(OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG) == null) {
                        TwsDialogFragmentParams dialogParams = TwsDialogFragmentParams.createOcaCancelWarningDialogParams();
                        TwsDialogFragment.newInstance(dialogParams,null)
                                .show(fragmentManager, OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG);
                    }
                } else {
                    // Dialog 12 is built by onCreateDialog as the yes/no confirm.
                    activity.showDialog(12);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Takes the stored intent and clears it, so each confirm is used once. If the order is no
     * longer in the logic it shows a toast; otherwise it passes order id and account into the RoRw
     * switch, whose upgrade callback does the cancel.
     */
    private void cancelOrder() {
        LiveOrdersSubscription subscription = getSubscription();
        if (subscription == null) return;
        Intent intent = subscription.intentOfOrderToCancel();
        subscription.intentOfOrderToCancel(null);

        Bundle extra = null;
        Long orderId = null;
        if (intent != null) {
            extra = intent.getExtras();
            if (extra != null) {
                // Bundle.getLong returns 0 for a missing key, so orderId is non-null whenever the
                // intent has extras.
                orderId = extra.getLong("cylerel.act.order.orderId");
            }
        }
        if (orderId != null) {
            LiveOrdersLogic logic = (LiveOrdersLogic) subscription.model().helper();
            // A negative index means the order left the list while the dialog was open.
            if (logic == null || logic.indexOfRecord(orderId) < 0) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(
                            activity,
                            R.string.ORDER_NEEDS_TO_BE_CANCELLED_NOT_FOUND,
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

            String account = extra.getString("cylerel.act.order.account");
            Bundle args = new Bundle();
            args.putLong(ORDER_ID, orderId);
            args.putString(ACCOUNT_ALLOCATION_ID, account);

            roRwSwitchLogic().startRoRwSwitch(args);
        }
    }

    @Override
    public RoRwSwitchLogic createRoRwSwitchLogic() {
        return new RoRwSwitchLogic(this) {
            @Override
            public boolean onRoRwUpgrade(Activity activity, Intent intent) {
                // The base upgrade handling runs first; only when it does not handle the intent is
                // the order cancelled here.
                if (super.onRoRwUpgrade(activity, intent)) {
                    return true;
                }

                // Long.MIN_VALUE is the default when no order id was passed.
                Long oid = intent.getLongExtra(ORDER_ID, Long.MIN_VALUE);

                String account = intent.getStringExtra(ACCOUNT_ALLOCATION_ID);
                // The account decides whether the user must enter a cancel time before the request
                // is sent.
                boolean manualOrderCancelTimeRequired = Account.isManualOrderCancelTimeRequired(account);
                if (manualOrderCancelTimeRequired) {
                    showManualCancelTimeDialog(oid);
                } else {
                    cancelOrderInt(oid, null);
                }
                return true;
            }

            @Override
            public String loggerName() {
                return "OrdersFragment.RoRwSwitchLogic";
            }
        };
    }

    /**
     * Collects, without duplicates, the manual-cancel-time accounts of rows whose status allows
     * cancellation. Rows whose account has no such entry are skipped, so the set is empty when no
     * row qualifies.
     */
    private Set<Account> getAllOrdersAccountList() {
        Set<Account> accountsManualOrderTimeList = new HashSet<>();

        for (LiveOrderRow liveOrderRow : m_adapter.getSortedRows()) {
            final OrderDataRecord item = liveOrderRow != null ? liveOrderRow.record() : null;

            if (item != null && OrderStatus.cancellationAllowed(item.orderStatus())) {
                Account account = Account.getManualOrderCancelTimeAccount(liveOrderRow.getAccount());

                if (account != null) {
                    accountsManualOrderTimeList.add(account);
                }
            }
        }
        return accountsManualOrderTimeList;
    }

    /**
     * Returns true at the first account that supports manual order time, and false for an empty
     * collection.
     */
    private boolean hasManualOrderCancelTimeAccount(Collection<Account> accountsManualOrderTimeList) {
        for (Account account : accountsManualOrderTimeList) {
            if (account.supportsManualOrderTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list's selected item, or logs and returns null when the orders list view is not
     * found.
     */
    private Object getSelectedOrder() {
        ListView ordersList = (ListView)findViewById(R.id.live_orders_list);

        if (ordersList != null) {
            return ordersList.getSelectedItem();
        }

        logger().err("OrdersFragment.OrdersFragment can't find orders list");
        return null;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        // Id 31 cancels all orders of the shown contract, 134 cancels all orders, and 12 confirms
        // one order; any other id goes to the base class.
        if (id == 31) {
            // Same account check as m_cancelAllCallback, but the result goes to cancelAllInt,
            // which limits the request to the table's contract.
            return BaseUIUtil.createCancelAllOrdersDialog(() -> {
                Set<Account> accountManualOrderTimeList = getAllOrdersAccountList();
                if (!accountManualOrderTimeList.isEmpty() && hasManualOrderCancelTimeAccount(accountManualOrderTimeList)) {
                    showManualCancelAllTimeDialog();
                } else {
                    cancelAllInt(null);
                }
                }, activity);
        }

        if (id == 134) {
            return BaseUIUtil.createCancelAllOrdersDialog(m_cancelAllCallback, activity);
        }

        if (id == 12) {
            return BaseUIUtil.createOKCancelDialog(activity,
                    L.getString(R.string.ARE_YOU_SURE_TO_CANCEL_ORDER),
                    R.string.YES,
                    R.string.NO,
                    this::cancelOrder,
                    () -> {
                        // clear the pending cancel request
                        LiveOrdersSubscription subscription = getSubscription();
                        if (subscription != null) {
                            subscription.intentOfOrderToCancel(null);
                        }
                        // Removing the dialog makes the next showDialog(12) build it again instead
                        // of reusing this one.
                        activity.removeDialog(12);
                    });
        }

        return super.onCreateDialog(id, args, activity);
    }

    /**
     * Order id waiting for a manual cancel time; set when the dialog opens, cleared after OK sends
     * the cancel, and kept across recreation through PENDING_CANCEL_ORDER.
     */
    private Long m_pendingCancelOrder;

    /**
     * Only the OK callback is set; setInitialArguments is called on both new and restored dialogs.
     */
    private void setCancelTimeDialogListener(final ManualCancelTimeDialog fragment, final Runnable okCallback) {
        fragment.setOnAlertDialogFragmentListener(ManualCancelTimeDialog.createOnAlertDialogFragmentListener(okCallback, null, null));
        fragment.setInitialArguments();
    }

    private void showManualCancelTimeDialog(final Long oid) {
        ManualCancelTimeDialog fragment = new ManualCancelTimeDialog();
        m_pendingCancelOrder = oid;
        setCancelTimeDialogListener(fragment, createManualCancelRunnable(fragment, m_pendingCancelOrder));
        fragment.show(getChildFragmentManager(), MANUAL_CANCEL_TIME_TAG);
    }

    /**
     * The order id is captured when the runnable is built and the cancel time is read from the
     * dialog when OK is pressed; the pending id is then cleared.
     */
    private Runnable createManualCancelRunnable(final ManualCancelTimeDialog fragment, final Long pendingCancelOrder) {
        return () -> {
            cancelOrderInt(pendingCancelOrder, fragment.getValuesInMilliSeconds());
            m_pendingCancelOrder = null;
        };
    }

    /**
     * A null cancelTime sends the request without a manual time; the subscription's
     * orderCancelProcessor handles the reply.
     */
    private void cancelOrderInt(Long oid, Long cancelTime) {
        Control.instance().requestCancelOrder(CancelOrderMessage.createRequest(null,
                oid, null, cancelTime), getOrCreateSubscription().orderCancelProcessor());
    }

    private void showManualCancelAllTimeDialog() {
        ManualCancelTimeDialog fragment = new ManualCancelTimeDialog();
        setCancelTimeDialogListener(fragment, createManualCancelAllRunnable(fragment));
        fragment.show(getChildFragmentManager(), MANUAL_CANCEL_ALL_TIME_TAG);
    }

    private Runnable createManualCancelAllRunnable(final ManualCancelTimeDialog fragment) {
        return () -> cancelAllInt(fragment.getValuesInMilliSeconds());
    }

    /**
     * Cancels by the table model's contract for the current account or allocation; nothing is sent
     * when there is no account.
     */
    private void cancelAllInt(Long cancelTime) {

        Account account = Control.instance().account();
        if (account != null) {
            CancelOrderMessage request = CancelOrderMessage.createRequest(account.accountOrAllocId(), null,
                    m_adapter.liveOrdersTableModel().conIdEx(), cancelTime);
            Control.instance().requestCancelOrder(request, getOrCreateSubscription().orderCancelByConidProcessor());
        }
    }

    private void showManualCancelAllOrderTimeDialog() {
        ManualCancelTimeDialog fragment = new ManualCancelTimeDialog();
        setCancelTimeDialogListener(fragment, createManualCancelAllOrderRunnable(fragment));
        fragment.show(getChildFragmentManager(), MANUAL_CANCEL_ALL_ORDER_TIME_TAG);
    }

    private Runnable createManualCancelAllOrderRunnable(final ManualCancelTimeDialog fragment) {
        return () -> cancelAllOrderInt(fragment.getValuesInMilliSeconds());
    }

    /**
     * Sends the allocation id with order id -1 and no contract, handled by the same processor as
     * single cancels; nothing is sent without an account.
     */
    private void cancelAllOrderInt(Long cancelTime) {

        Account account = Control.instance().account();
        if (account != null) {
            Control.instance().requestCancelOrder(CancelOrderMessage.createRequest(account.allocationId(),
                    -1L, null, cancelTime), getOrCreateSubscription().orderCancelProcessor());
        }
    }

    /**
     * The action returns early without a logic, shows a toast when nothing can be cancelled, and
     * otherwise opens dialog 31 when the page is searched by a ConidEx and the model has one, else
     * dialog 134, both in read-write mode.
     */
    public void addCancelAllOrdersConfigItem(List<PageConfigContext> list) {
        PageConfigContext context = new PageConfigContext(
                L.getString(R.string.CANCEL_ALL_ORDERS), PageConfigContext.PageConfigType.ACTION,
                () -> {

                    ContractLiveOrdersTableModel model = ((LiveOrdersSubscription) getOrCreateSubscription())
                            .model();
                    LiveOrdersLogic logic = (LiveOrdersLogic)model.helper();

                    if (logic == null) return;

                    if (logic.isCancelAllAllowed()) {

                        if (isSearchByConIdEx() && model.conIdEx() != null) {
                            roRwSwitchLogic().showDialogInRwMode(31);
                        } else {
                            roRwSwitchLogic().showDialogInRwMode(134);
                        }
                    } else {
                        Context activityContext = getContext();
                        if (activityContext != null) {
                            Toast.makeText(
                                    activityContext,
                                    L.getString(R.string.NO_LIVE_ORDERS_TO_CANCEL),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                null,
                "CancelAllOrders",
                R.drawable.ic_cancel_red);
        // Icon and title are tinted red instead of taking the text color.
        context.applyTextColorAsIconInt(false);
        context.setIconTintAttr(R.attr.fg_red_100);
        context.titleColorAttr(R.attr.fg_red_100);
        list.add(context);
    }

    /**
     * Three layouts: ConidEx search gets cancel-all and columns only; symbol search gets columns,
     * separator and the pending-only checkbox; any other page also gets cancel-all first.
     */
    @Override
    public List<PageConfigContext> configItemsList() {

        final List<PageConfigContext> list = new ArrayList<>();

        if (isSearchByConIdEx()) {
            addCancelAllOrdersConfigItem(list);

            list.add(new PageConfigContext(
                    L.getString(R.string.MANAGE_COLUMNS), PageConfigContext.PageConfigType.ACTION,
                    this::onColumnsConfigure, null, "Columns"));
            return list;
        }

        if (!OrdersTradesUtils.isSearchBySymbol(getArguments())) {
            addCancelAllOrdersConfigItem(list);
        }

        list.add(new PageConfigContext(
                L.getString(R.string.MANAGE_COLUMNS), PageConfigContext.PageConfigType.ACTION,
                this::onColumnsConfigure, null, "Columns"));

        list.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));

        // The checkbox reads the logic's current filter, so it is checked whenever the filter is
        // not show-all.
        boolean showAll = OrdersStatusFilter
                .showAll(((ContractLiveOrdersLogic)getOrCreateSubscription()
                        .model()
                        .helper())
                        .ordersStatusFilter());

        list.add(new PageConfigContext(
                L.getString(R.string.ONLY_SHOW_PENDING), PageConfigContext.PageConfigType.CHECK_BOX,
                this::onOrdersTypeToggle, !showAll, "OnlyShowPending"));

        return list;
    }

    /**
     * Opens the column chooser for the live orders layout in the hosting activity.
     */
    public void onColumnsConfigure() {
        Layout layout = BaseLayoutManager.getLiveOrdersLayout();
        WebAppColumnsChooserActivity.startActivityForResult(requireActivity(), layout);
    }

    /**
     * Flips the persisted setting, then reapplies the filter and resubscribes.
     */
    public void onOrdersTypeToggle() {
        Config.INSTANCE.showAllOrders(!Config.INSTANCE.showAllOrders());
        onShowAllSwitch(true);
    }

    /**
     * ConidEx search ignores the setting: with showAllOrders true and a ConidEx search, showAll is
     * false and the filter becomes NONE.
     */
    public void onShowAllSwitch(boolean reSubscribe) {
        LiveOrdersLogic logic = (LiveOrdersLogic)getOrCreateSubscription().model().helper();

        final boolean showAll = !isSearchByConIdEx() && Config.INSTANCE.showAllOrders();
        logic.ordersStatusFilter(showAll ? OrdersStatusFilter.ALL : OrdersStatusFilter.NONE);

        if (reSubscribe) {
            logic.subscribeData();
        }
    }

    /**
     * Copies the subscription's filter symbol into the logic, or null when there is no filter,
     * then resubscribes so the list reloads with it.
     */
    public void onFilter() {
        LiveOrdersSubscription subscription = getOrCreateSubscription();
        ContractLiveOrdersLogic logic = (ContractLiveOrdersLogic)subscription.model().helper();

        if (logic != null) {
            SymbolFilter filter = subscription.filter();
            logic.symbolFilter(filter != null ? filter.symbol() : null);
            logic.subscribeData();
        }
        else {
            logger().err(".onFilter can't filter. Logic component was not found");
        }
    }

    public SymbolFilter filter() {
        return getOrCreateSubscription().filter();
    }

    /**
     * Returns whatever the subscription's setFilter reports.
     */
    public boolean filter(SymbolFilter filter, boolean mayFilterOnFinishedStatus) {
        return getOrCreateSubscription().setFilter(filter, mayFilterOnFinishedStatus);
    }

    public void changeConidEx(ConidEx conidEx) {
        getOrCreateSubscription().changeConidEx(conidEx);
    }

    @Override
    public BaseTableModelAdapter adapter() {
        return m_adapter;
    }

    @Override
    public String loggerName() {
        return "OrdersFragment";
    }

    @Override
    public int listId() {
        return R.id.live_orders_list;
    }

    /**
     * Returns true here; public and non-final so a subclass can turn the OCA warning off.
     */
    public boolean allowOcaWarningDialog() {
        return true;
    }

    /**
     * Flag is read and reset on the next onResumeGuarded.
     */
    public void columnsChanged(boolean columnsChanged) {
        m_columnsChanged = columnsChanged;
    }
}
