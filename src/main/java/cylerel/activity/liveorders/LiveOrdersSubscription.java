/*
 * Binds the orders and trades page's live orders table to its data source. The constructor builds
 * a LiveOrdersTableModel whose logic adds extra "fake" rows (OCA headers, an attribution row, a
 * contract clarification banner) around the real order rows. onSubscribe starts the account
 * listener and then the model, onUnsubscribe stops them in the same order, and cleanup destroys
 * the model. Cancel results and user messages from the model all go through the shared
 * m_messageState, and a cancel done through the conid processor can also finish the activity
 * through m_finishActivityState.
 */
package cylerel.activity.liveorders;

import amc.datamodel.orders.ContractLiveOrdersLogic;
import amc.datamodel.orders.LiveOrdersLogic;
import amc.datamodel.orders.SymbolFilter;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.connection.util.BaseUtils;

import contract.ConidEx;
import contract.ContractDetailsOpenLogic;

import control.Control;

import crypto.ContractClarificationManager;
import crypto.ContractClarificationOrigin;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.orders.OrderListUtils;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel;
import cylerel.shared.activity.liveorders.LiveOrderContractClarificationRow;
import cylerel.shared.activity.liveorders.LiveOrderGfisRow;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.persistent.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mktdata.MktDataField;

import orders.CancelOrderMessage;
import orders.ICancelOrderProcessor;
import orders.LiveOrderStatusFilterFlagType;
import orders.OrderDataRecord;

import utils.ArrayUtils;
import utils.S;

public class LiveOrdersSubscription extends OrdersTradesBaseSubscription {
    /**
     * Base market data fields requested for every row: 15 entries. mdFlags() copies this list
     * before appending optional fields.
     */
    public static final List<Integer> MD_FLAGS = Arrays.asList(
             MktDataField.MARKET_DATA_AVAILABILITY
            ,MktDataField.SYMBOL
            ,MktDataField.CONTRACT_DESCRIPTION_1
            ,MktDataField.CONTRACT_DESCRIPTION_2
            ,MktDataField.LISTING_EXCHANGE
            ,MktDataField.WIDE_PRICE_ATTRIBUTES
            ,MktDataField.CONTRACT_DESCRIPTION_4
            ,MktDataField.BID_PRICE
            ,MktDataField.ASK_PRICE
            ,MktDataField.SEC_TYPE
            ,MktDataField.PRICE_RENDIRING_HINT
            ,MktDataField.EXTERNAL_POSITION_HOLDER
            ,MktDataField.CONTRACT_CLARIFICATION_TYPE
            ,MktDataField.DIRECTED_EXCHANGE
            ,MktDataField.IS_EVENT_TRADING
    );
    /**
     * Shared sink for user-visible text from both cancel processors and from the table model's
     * showUserMsg.
     */
    public final StatefullSubscription.UserMessageState m_messageState = new StatefullSubscription.UserMessageState();
    public final ICancelOrderProcessor m_orderCancelProcessor = new CancelOrderProcessor();
    /**
     * Created with exitOnDone = true, so a cancel that returns no message text also triggers
     * m_finishActivityState.
     */
    public final ICancelOrderProcessor m_orderCancelByConidProcessor = new CancelOrderProcessor(true);
    public final StatefullSubscription.FinishActivityState m_finishActivityState = new StatefullSubscription.FinishActivityState();
    /**
     * Plain holder: only the getter and setter below read or write it.
     */
    public Intent m_intentOfOrderToCancel = null;

    public final ContractLiveOrdersTableModel m_model;

    /**
     * Creates subscription for Live Orders for Orders&Trades Page
     * */
    public LiveOrdersSubscription(ConidEx initialContract, BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
        // mdFlags() runs once here, so Config changes made after construction do not alter this
        // model's field list.
        m_model = new LiveOrdersTableModel(initialContract, mdFlags(), LiveOrdersLogic.SORT_NONE);
    }

    /**
     * Copies MD_FLAGS first because Arrays.asList is fixed-size and add() on it would throw. With
     * both futureRoll and showCompanyName enabled, the result has 15 + 2 = 17 fields, EXPIRY_TYPE
     * before COMPANY_NAME.
     */
    public static List mdFlags() {
        ArrayList<Integer> flags = new ArrayList<>(MD_FLAGS);
        if (Config.INSTANCE.futureRoll()) {
            flags.add(MktDataField.EXPIRY_TYPE);
        }
        if(Config.INSTANCE.showCompanyName()) {
            flags.add(MktDataField.COMPANY_NAME);
        }
        return flags;
    }

    @Override
    public void preBind(IBaseFragment fragment) {
        ((OrdersFragment)fragment).bindTable();
    }

    @Override
    public void postUnbind(IBaseFragment fragment) {
        ((OrdersFragment)fragment).unbindTable();
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        m_model.subscribeData();
        // Model data is requested before the manual-order-time warning is checked for the current
        // account.
        showManualOrderTimeWarningIfNeeded(Control.instance().account());
    }

    @Override
    public void onUnsubscribe() {
        super.onUnsubscribe();
        m_model.unsubscribeData();
    }

    @Override
    public void cleanup(IBaseFragment fragment) {
        // The model is destroyed before the base cleanup runs. Its logic returns false from
        // unsubscribeOnDestroy, so unsubscribing is left to onUnsubscribe.
        m_model.destroy();
        super.cleanup(fragment);
    }

    @Override
    public boolean setFilter(SymbolFilter filter, boolean fromActivity) {
        logger().log("setFilter " + filter);
        // The filter is replaced only when it differs by BaseUtils.equals. Returning true tells
        // the caller it changed, and an equal filter leaves state untouched and returns false.
        if (!BaseUtils.equals(filter(), filter)) {
            filter(filter);
            return true;
        }
        return false;
    }

    public void changeConidEx(ConidEx conidEx) {
        logger().log(".changeConidEx new ConidEx = " + conidEx);
        m_model.conidEx(conidEx);
        // The model gets the new contract first, so the resubscribe requests data for it.
        resubscribe();
    }

    public void openContractDetails(OrderDataRecord r) {
        FragmentActivity a = (FragmentActivity)activity();
        // Returns without opening anything when there is no hosting activity or it is already
        // finishing.
        if(a == null || a.isFinishing())
            return;
        ContractDetailsOpenLogic logic = new ContractDetailsOpenLogic();
        logic.open(
                new StatefullSubscription.MdRequestHourglassState(),
                a,
                r.conidExch(),
                r.secType(),
                null,
                false,
                false);
    }

    /**
     * Returns false here, so the OCA header branch in addFakeRow never runs unless a subclass
     * overrides this.
     */
    public boolean addOcaHeaderRows() {
        return false;
    }

    public Intent intentOfOrderToCancel() {
        return m_intentOfOrderToCancel;
    }

    public void intentOfOrderToCancel(Intent intent) {
        m_intentOfOrderToCancel = intent;
    }

    public ContractLiveOrdersTableModel model() {
        return m_model;
    }

    public ICancelOrderProcessor orderCancelByConidProcessor() {
        return m_orderCancelByConidProcessor;
    }

    public ICancelOrderProcessor orderCancelProcessor() {
        return m_orderCancelProcessor;
    }

    /**
     * Inner (non-static) class, so both instances report through the enclosing subscription's
     * message and finish states.
     */
    public final class CancelOrderProcessor implements ICancelOrderProcessor {
        public final boolean m_exitOnDone;

        public CancelOrderProcessor() {
            this(false);
        }

        public CancelOrderProcessor(boolean exitOnDone) {
            m_exitOnDone = exitOnDone;
        }

        public void onOrderCancelled(CancelOrderMessage msg) {
            String txt = msg.text();
            if(logger().extLogEnabled()) {
                logger().debug("CancelOrderProcessor.requestCancelOrder OK: " + txt + ", failureList=" + msg.failureList());
            }
            // Any returned text is shown, even when m_exitOnDone is set. Finishing happens only
            // when there is no text and exitOnDone is true. With no text and exitOnDone false,
            // nothing happens.
            if(BaseUtils.isNotNull(txt)) {
                m_messageState.showMessage(txt);
            } else if (m_exitOnDone) {
                m_finishActivityState.startAction();
            }
        }

        /**
         * Logs the failure and shows the same error text to the user. The activity is never
         * finished on failure.
         */
        public void fail(String errorMessage) {
            logger().err("CancelOrderProcessor.fail Order cancel failed: " + errorMessage);
            m_messageState.showMessage(errorMessage);
        }
    }

    /**
     * Extends ContractLiveOrdersTableModel to customize user defined tws message handler.
     * */
    public class LiveOrdersTableModel extends ContractLiveOrdersTableModel {

        public LiveOrdersTableModel(ConidEx conidEx, List mdFlags, int sortingType) {
            super(conidEx, mdFlags, sortingType);
        }

        @Override
        public void showUserMsg(String msg) {
            // Routes model messages into the subscription's shared message state instead of the
            // base handler.
            m_messageState.showMessage(msg);
        }

        /**
         * The result keeps every bit from the parent's flags and ORs this page's extra bits on
         * top.
         */
        @Override
        public long ordersFlags() {
            // additional order request flags for this page
            return super.ordersFlags() | 0x803908L;
        }

        /**
         * Builds the logic with this model passed in two roles. The trailing boolean before null
         * is true only when a contract was supplied.
         */
        public ContractLiveOrdersLogic createLogicInstance(ConidEx contract, List mdFlags, int initialSort) {
            return new ContractLiveOrdersLogic(
                    this,
                    this,
                    contract,
                    ordersFlags(),
                    mdFlags,
                    initialSort,
                    requestType(),
                    serverIdPrefix(),
                    false,
                    LiveOrderStatusFilterFlagType.getBySharedPref(),
                    contract != null,
                    null) {
                // One attribution row instance is reused across refreshes, so removeFakeRow can
                // remove it by identity.
                final LiveOrderGfisRow m_gfisRow = new LiveOrderGfisRow();
                // Holds the OCA header rows added last time, so they can be removed and rebuilt.
                final List m_ocaGroupRowList = new ArrayList<>();

                @Override
                public boolean unsubscribeOnDestroy() {
                    return false;
                }

                // Strips every fake row this logic added before the parent strips its own.
                // Clearing m_ocaGroupRowList lets the next addFakeRow rebuild the headers, because
                // that branch runs when the list is empty.
                public void removeFakeRow(List rows) {
                    if(m_contractClarificationRow != null) {
                        rows.remove(m_contractClarificationRow);
                    }
                    rows.remove(m_gfisRow);
                    rows.removeAll(m_ocaGroupRowList);
                    m_ocaGroupRowList.clear();
                    super.removeFakeRow(rows);
                }

                // Replaced on each addFakeRow that finds a requestable clarification type. The old
                // instance is the one removeFakeRow drops.
                LiveOrderContractClarificationRow m_contractClarificationRow;
                public void addFakeRow(List rows, boolean update) {
                    // Headers are computed from the current rows only when none are held yet or an
                    // update is forced.
                    if (LiveOrdersSubscription.this.addOcaHeaderRows() && (m_ocaGroupRowList.isEmpty() || update)) {
                        m_ocaGroupRowList.addAll(OrderListUtils.getLiveOrdersOcaGroupRowHeaderRows(rows));
                        rows.addAll(m_ocaGroupRowList);
                    }
                    // The attribution row is appended only when the feature allows it and there is
                    // at least one row, so an empty table stays empty.
                    if (Control.instance().allowedFeatures().showGfisAttribution() && !rows.isEmpty())
                        rows.add(m_gfisRow);

                    // Keeps non-auxiliary rows whose record has a clarification type. The first
                    // such row's type decides the banner, so only one banner is added even when
                    // several types appear.
                    List filtered = ArrayUtils.filter(rows, r -> {
                        LiveOrderRow lor = (LiveOrderRow)r;
                        if (lor.auxiliary()) {
                            return false;
                        }
                        return BaseUtils.isNotNull(lor.record().contractClarificationType());
                    });
                    if (S.isNotNull(filtered)) {
                        String clarificationType = ((LiveOrderRow) filtered.get(0)).record().contractClarificationType();
                        // A banner is added only if the clarification manager allows a request of
                        // that type from the POSITION origin.
                        if (ContractClarificationManager.getInstance().canBeRequested(clarificationType, ContractClarificationOrigin.POSITION)) {
                            m_contractClarificationRow = new LiveOrderContractClarificationRow(clarificationType, remove -> {
                                // The callback reads the field when it runs, so it acts on the
                                // latest banner row. If that row is no longer in the model (index
                                // -1), nothing happens. Otherwise it is removed, or redrawn when
                                // remove is false.
                                int index = LiveOrdersTableModel.this.rows().indexOf(m_contractClarificationRow);
                                if (index != -1) {
                                    if (remove) {
                                        LiveOrdersTableModel.this.removeItem(index);
                                    } else {
                                        LiveOrdersTableModel.this.fireRowUpdated(index);
                                    }
                                }
                            });
                            rows.add(m_contractClarificationRow);
                        }
                    }
                    // The parent adds its fake rows after this logic's own.
                    super.addFakeRow(rows, update);
                }

            };
        }

        public String loggerName() {
            return "LiveOrdersTableModel";
        }
    }
}
