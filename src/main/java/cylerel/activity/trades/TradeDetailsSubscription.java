/*
 * Keeps a trade details screen's data across activity re-binds and pushes each result to the bound
 * BaseTradeDetailsActivity on its UI thread. The trade comes either as a Trade requested from
 * Control by execution id and trade time, or as preloaded AggTradeData, in which case no request
 * is made. onSubscribe starts the request and listens to the market data record; preBind replays
 * the cached trade, record and order status into a newly bound activity; onUnsubscribe stops the
 * record listener and releases the order status record. The same state serves the recurring
 * investment lookup, the CQE liquidation explanation request and opening contract details.
 */
package cylerel.activity.trades;

import account.Account;

import android.app.Activity;
import android.widget.Toast;

import com.connection.util.BaseUtils;

import contract.ConidEx;
import contract.ContractDetailsOpenLogic;

import control.Control;
import control.IRecordListener;
import control.Record;

import cqe.CQEManager;
import cqe.CqeServiceResponse;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.app.R;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.recurringinvestment.RecurringInvestmentManager;

import java.util.HashMap;
import java.util.Map;

import mktdata.FlagsHolder;

import orders.IOrderStatusListener;
import orders.OrderStatusRecord;

import trades.ITradeDetailsProcessor;
import trades.Trade;

import utils.ICallback;
import utils.S;

import ws.services.AggTradeDataService;

public class TradeDetailsSubscription extends StatefullSubscription implements IRecordListener {
    public final String m_execId;
    public final String m_tradeTime;
    public AggTradeDataService.AggTradeData m_unlimitedTrade;
    public Trade m_trade;
    public CqeServiceResponse m_cqeResponse;
    public Record m_record;
    public OrderStatusRecord m_orderStatusRecord;
    public boolean m_orderStatusFail;

    /**
     * Base field set for the trade request; onSubscribe copies it per request before adding
     * optional fields.
     */
    public static final FlagsHolder MKT_FLAGS = new FlagsHolder(2, 5, 6, 10, 4, 13, 35, 11, 12, 7, 20, 21,
            22, 28, 5, 31, 23, 38, 14, 1, 39, 40, 17, 0, 44, 46, 48, 47, 49, 50, 24, 57, 58, 18, 59, 41, 64);

    public TradeDetailsSubscription(final String execId, final String tradeTime,
            BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
        m_execId = execId;
        m_tradeTime = tradeTime;
        // Registered with SubscriptionMgr here and again on each subscribe.
        SubscriptionMgr.setSubscription(this);
    }

    /**
     * An equal record keeps its current listener. A different one unsubscribes the old record
     * first, then listens to the new one straight away, even when this subscription is not
     * subscribed.
     */
    public void record(Record record) {
        if (m_record == null || !m_record.equals(record)) {
            unSubscribeRecord();
            m_record = record;
            subscribeForRecord();
        }
    }

    /**
     * Only the first value is kept until cleanup clears it. When already subscribed, resubscribing
     * sends onSubscribe down the AggTradeData branch instead of requesting a Trade.
     */
    public void unlimitedTrade(AggTradeDataService.AggTradeData unlimitedTrade) {
        if (m_unlimitedTrade == null) {
            m_unlimitedTrade = unlimitedTrade;
            if (subscribed()) {
                resubscribe();
            }
        }
    }

    public final void subscribeForRecord() {
        if (m_record != null) m_record.subscribe(this);
    }

    public final void unSubscribeRecord() {
        if (m_record != null) m_record.unsubscribe(this);
    }

    @Override
    public void cleanup(Activity activity) {
        // The activity must be a BaseTradeDetailsActivity, or the cast throws ClassCastException.
        cleanup((BaseTradeDetailsActivity)activity);
    }

    /**
     * The trade data is dropped so the next subscribe loads it again. The record is kept; the
     * order status record goes with the unsubscribe.
     */
    public void cleanup(BaseTradeDetailsActivity activity) {
        super.cleanup(activity);
        m_trade = null;
        m_unlimitedTrade = null;
    }

    @Override
    public void preBind(Activity activity) {
        preBind((BaseTradeDetailsActivity)activity);
    }

    public void preBind(BaseTradeDetailsActivity baseTradeDetailsActivity) {
        // When both exist, the Trade is replayed and the AggTradeData is not.
        if (m_trade != null) {
            onTradeDetails(m_trade);
        } else if (m_unlimitedTrade != null) {
            onTradeDetails(m_unlimitedTrade);
        }

        if (m_record != null) {
            baseTradeDetailsActivity.updateFromRecord(m_record);
        }

        if (m_orderStatusRecord != null) {
            baseTradeDetailsActivity.onOrderStatusUpdate(m_orderStatusRecord, m_orderStatusFail);
        }
    }

    @Override
    public void onSubscribe() {
        if (m_unlimitedTrade == null) {
            Control control = Control.instance();
            // A copy keeps the added field 34 out of the shared static MKT_FLAGS.
            FlagsHolder mktFlgs = new FlagsHolder(MKT_FLAGS);
            if (Control.instance().allowedFeatures().allowWebTaxOpt()) {
                mktFlgs.add(34);
            }
            // The answer comes back through TradeDetailsProcessor, which calls
            // onTradeDetails(Trade).
            control.requestTrade(m_execId, m_tradeTime, mktFlgs, new TradeDetailsProcessor(this));
        } else {
            onTradeDetails(m_unlimitedTrade);
        }
        SubscriptionMgr.setSubscription(this);
        subscribeForRecord();
    }

    @Override
    public void onUnsubscribe() {
        // The order status record is set to null after unsubscribing so the next trade delivery
        // creates a new one.
        unSubscribeRecord();
        if (m_orderStatusRecord != null) {
            m_orderStatusRecord.unsubscribe();
            m_orderStatusRecord = null;
        }
    }

    public void onTradeDetails(Trade trade) {
        // Cached before the activity check so preBind can replay the trade if no activity is bound
        // now.
        m_trade = trade;

        final BaseTradeDetailsActivity tradeDetailsActivity = (BaseTradeDetailsActivity) activity();
        if (tradeDetailsActivity != null) {
            tradeDetailsActivity.runOnUiThread(() -> tradeDetailsActivity.onTradeDetails(trade));
        }

        // The order status record is created once a subscription, for the first trade that has a
        // client order id.
        if (trade != null && trade.clientOrderId() != null && m_orderStatusRecord == null) {
            m_orderStatusRecord = Control.instance().createOrderStatusRecord(trade.clientOrderId());
            m_orderStatusRecord.subscribe(m_orderStatusListener, false, 30000L);
        }
    }

    /**
     * AggTradeData is not stored in m_trade; its order status record is keyed by orderId instead
     * of a client order id.
     */
    public void onTradeDetails(AggTradeDataService.AggTradeData unlimitedTrade) {
        final BaseTradeDetailsActivity tradeDetailsActivity = (BaseTradeDetailsActivity) activity();
        if (tradeDetailsActivity != null) {
            tradeDetailsActivity.runOnUiThread(() -> tradeDetailsActivity.onTradeDetails(unlimitedTrade));
        }
        if (unlimitedTrade != null && m_orderStatusRecord == null) {
            m_orderStatusRecord = Control.instance().createOrderStatusRecord(unlimitedTrade.orderId());
            m_orderStatusRecord.subscribe(m_orderStatusListener, false, 30000L);
        }
    }

    public final void onOrderStatusUpdate() {
        final BaseTradeDetailsActivity tradeDetailsActivity = (BaseTradeDetailsActivity) activity();
        // Copied to a local so the posted task uses the record present now, even if onUnsubscribe
        // clears the field first; m_orderStatusFail is read only when the task runs.
        final OrderStatusRecord orderStatusRecord = m_orderStatusRecord;
        if (tradeDetailsActivity != null && orderStatusRecord != null) {
            tradeDetailsActivity.runOnUiThread(() -> tradeDetailsActivity.onOrderStatusUpdate(orderStatusRecord, m_orderStatusFail));
        }
    }

    public final IOrderStatusListener m_orderStatusListener = new IOrderStatusListener() {
        @Override
        public void orderChanged() { onOrderStatusUpdate(); }
        @Override
        public void fail(String ignored) { processOrderStatusFail(); }
        @Override
        public void failOnTimeout() { processOrderStatusFail(); }
        @Override
        public void submitWarnings(Map warnings, Long orderId, Long parentOrderId, String ocaGroupId, String orderStatus) {}
    };

    public final void processOrderStatusFail() {
        // Only this method sets the flag, and cleanup does not reset it, so once set it stays true
        // for this object.
        m_orderStatusFail = true;
        onOrderStatusUpdate();
    }

    public void manageRecurringInvestment() {
        final BaseTradeDetailsActivity baseTradeDetailsActivity = (BaseTradeDetailsActivity)activity();
        if (baseTradeDetailsActivity == null) return;
        // The lookup id is the AggTradeData tradeId when present, otherwise the Trade executionId.
        RecurringInvestmentManager.instance().getRecurringInvestmentIdForTrade(baseTradeDetailsActivity,
                (m_unlimitedTrade != null ? m_unlimitedTrade.tradeId() : m_trade.executionId()),
                new ICallback<Integer>(){
                    @Override public void done(Integer riId) {
                        // A null id means no recurring investment was found, and nothing opens.
                        if (riId != null) {
                            baseTradeDetailsActivity.runOnUiThread((() -> {
                                // The management flow opens only if a Trade or AggTradeData is
                                // loaded when the callback runs.
                                if (m_trade != null || m_unlimitedTrade != null) {
                                    RecurringInvestmentManager.manageRecurringInvestmentSso(
                                        baseTradeDetailsActivity,
                                        riId,
                                        m_unlimitedTrade != null ? m_unlimitedTrade.accountId() : m_trade.account());
                                }
                            }));
                       }
                    }
                    @Override public void fail(String message) {
                        // A failed lookup is only logged; the activity is not told.
                        TradeDetailsSubscription.this.logger().err("Recurring Investment ID request failed: " + message);
                    }
                });
    }

    public void requestCqeMessage(Activity activity) {
        final Account account = Control.instance().account();
        // A CQE request needs both an account and a loaded Trade; AggTradeData alone never starts
        // one.
        if (account == null || m_trade == null) {
            S.log("Cqe param account is null", true);
            return;
        }

        Map<String,Object> params = createCqeParams(account);
        // The service call sends account_id and exec_id, plus the Trade's cqeAdditionalData.
        CQEManager.getInstance().requestService(activity, "explain_liquidation_trades", params, null, m_trade.cqeAdditionalData(), new ICallback<CqeServiceResponse>() {
            @Override
            public void done(CqeServiceResponse cqeServiceResponse) {
                // Cached so cqeResponse() can return it after the activity is re-bound.
                m_cqeResponse = cqeServiceResponse;
                final BaseTradeDetailsActivity tradeDetailsActivity = (BaseTradeDetailsActivity) TradeDetailsSubscription.this.activity();
                if (tradeDetailsActivity != null) {
                    tradeDetailsActivity.runOnUiThread(() -> tradeDetailsActivity.onCqeSucceeded(m_cqeResponse));
                }
            }

            @Override
            public void fail(String errorMsg) {
                S.err("CQE request fail: " + errorMsg);
                final BaseTradeDetailsActivity tradeDetailsActivity = (BaseTradeDetailsActivity) TradeDetailsSubscription.this.activity();
                if (tradeDetailsActivity != null) {
                    tradeDetailsActivity.runOnUiThread(tradeDetailsActivity::onCqeFailed);
                }
            }
        });
    }


    public void openCd() {
        BaseActivity activity = (BaseTradeDetailsActivity)activity();
        String conidEx = null;
        String exchange = null;
        String secType = null;
        // Identifiers come from the Trade when loaded, otherwise from the AggTradeData, otherwise
        // they stay null.
        if (m_trade != null) {
            conidEx = m_trade.conidex();
            exchange = m_trade.exchange();
            secType = m_trade.secType();
        } else if (m_unlimitedTrade != null) {
            conidEx = m_unlimitedTrade.conidEx();
            exchange = m_unlimitedTrade.exchange();
            secType = m_unlimitedTrade.secType().toString();
        }
        if (activity != null) {
            if (hasContractDetails()) {
                ConidEx ce = new ConidEx(conidEx);
                // For the OVERNIGHT exchange the id is rebuilt from the conid plus that exchange,
                // so the details open for that venue.
                if ("OVERNIGHT".equals(exchange)) {
                    ce = new ConidEx(ce.conid(), exchange);
                }
                new ContractDetailsOpenLogic().open(new MdRequestHourglassState(), activity, ce.conIdExchange(), secType);
                // The trade details activity closes once contract details are opened.
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.INSTRUMENT_DETAILS_MISSING, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean hasContractDetails() {
        // True when either the Trade or the AggTradeData has a conidex and the record's underlying
        // is non-empty and not "-". For example, a Trade with a conidex but an underlying of "-"
        // gives false, and openCd shows the missing-details toast.
        return !(m_trade == null || m_trade.conidex() == null || m_record == null ||
                    !BaseUtils.isNotNull(m_record.underlying()) || "-".equals(m_record.underlying()))
               || !(m_unlimitedTrade == null || m_unlimitedTrade.conidEx() == null || m_record == null ||
                    !BaseUtils.isNotNull(m_record.underlying()) || "-".equals(m_record.underlying()));
    }

    public final Map<String, Object> createCqeParams(Account account) {
        Map<String,Object> params = new HashMap<>();
        params.put("account_id", account.accountCode());
        params.put("exec_id", m_execId);
        return params;
    }

    @Override
    public void onRecordChanged(Record record) {
        final BaseTradeDetailsActivity baseTradeDetailsActivity = (BaseTradeDetailsActivity)activity();
        if (baseTradeDetailsActivity != null) {
            baseTradeDetailsActivity.updateFromRecord(record);
        }
    }

    @Override
    public FlagsHolder flags() {
        // The subscription's own flags are the contract-details base set, separate from MKT_FLAGS,
        // which is sent only with the trade request.
        return ContractDetailsData.BASE_MARKET_DATA_FLAGS;
    }

    public CqeServiceResponse cqeResponse() {
        return m_cqeResponse;
    }

    public boolean isOrderStatusFail() {
        return m_orderStatusFail;
    }

    public OrderStatusRecord orderStatusRecord() {
        return m_orderStatusRecord;
    }

    public Record record() {
        return m_record;
    }

    /**
     * Connects Control's trade request to this subscription; a failure is only logged, so the
     * activity receives no trade.
     */
    public static class TradeDetailsProcessor implements ITradeDetailsProcessor {
        public TradeDetailsSubscription m_subscription;

        public TradeDetailsProcessor(TradeDetailsSubscription m_subscription) {
            this.m_subscription = m_subscription;
        }

        @Override
        public void fail(String errorMsg) {
            S.err("TradeDetailsProcessor fail: " + errorMsg);
        }

        @Override
        public void onTradeDetails(Trade trade) {
            m_subscription.onTradeDetails(trade);
        }
    }
}
