/*
 * Holds one account's list of trades for display and keeps it in step with a trades subscription.
 * subscribeData clears the list, fires LOADING and sends a request that m_tradesProcessor answers.
 * Each reply is merged on the event thread: a reply marked first replaces the list, and a later
 * one updates matching trades or appends new ones, then UPDATE is fired. unsubscribeData replaces
 * the live request with an unsubscribe request that clears the command when it completes.
 * Subclasses supply the data flags, the event-thread runner and the way messages are shown.
 */
package amc.datamodel.trades;

import account.Account;

import com.ib.utils.NamedRunnable;

import control.Control;
import control.LoginTelemetryManager;

import cylerel.shared.util.IBaseCallBack;

import java.util.ArrayList;
import java.util.List;

import mktdata.FlagsHolder;
import mktdata.UDataFlagMask;

import trades.ITradesProcessor;
import trades.Trade;
import trades.TradesCommand;
import trades.TradesReplyMessage;

import utils.NamedLogger;
import utils.S;

/**
 * Tws executions/trades request holder.
 * It maintains its owns trades data for display
 */
public abstract class TradesDataModel {
    /**
     * Holds Trade objects as raw elements, which are cast back to Trade when read.
     */
    public List m_tradesList = new ArrayList();
    /**
     * Id of the outstanding trades command, which is removed before a new one is issued.
     */
    public String m_requestId;
    /**
     * Guards against duplicate subscribe and unsubscribe calls.
     */
    public boolean m_subscribed;
    public boolean m_responseReceived;

    public final NamedLogger m_logger = new NamedLogger("TradesDataModel."); 

    public TradesFilter m_filter;
    public IBaseCallBack m_changeListener;

    public enum TradesUpdateEvents { CLEANUP, UPDATE, LOADING }

    public abstract FlagsHolder flags();
    public abstract void runInEventThread(Runnable run);
    public abstract void showMsg(String msg);

    public static Control control() {
        return Control.instance();
    }

    /**
     * The event is delivered on the event thread, and it is dropped silently if no listener is
     * set.
     */
    public void fireTableChanged(final TradesUpdateEvents event) {
        runInEventThread(new NamedRunnable("TradesTableModel.fireTableChanged()") {
            public void run() {
                if (m_changeListener != null) {
                    m_changeListener.done(event);
                }
            }
        });
    }

    /**
     * The filter is stored even when a subscription is already active, but it is only applied on
     * the next subscribe after an unsubscribe.
     */
    public void subscribeData(TradesFilter tradesFilter) {
        m_filter = tradesFilter;
        if (!m_subscribed) {
            m_responseReceived = false;
            clearData();
            Account account = control().account();
            // Without an account, no request is sent and m_subscribed stays false, so a later call
            // can try again.
            if (account != null) {
                TradesFilter filter = m_filter;
                if (filter == null) {
                    // With a null filter, today's trades are requested.
                    filter = TradesFilter.getTodayTrades();
                }
                fireTableChanged(TradesUpdateEvents.LOADING);
                requestTrades(account.accountOrAllocId(), UDataFlagMask.createFromBits(flags()), filter.tradesDayFlags(), filter.symbol(), filter.conIdEx(), filter.orderId(), m_tradesProcessor);
                m_subscribed = true;
            }
        }
    }

    /**
     * Removing the previous command first means the id overwritten below is no longer tracked.
     */
    public final void requestTrades(String accFilter, UDataFlagMask flags, int tradesDayFlags, String symbol, String conId, long orderId, ITradesProcessor tradesProcessor) {
        control().removeCommand(m_requestId);
        m_requestId = control().requestTrades(accFilter, flags, tradesDayFlags, symbol, conId, orderId, tradesProcessor);
    }

    public void unsubscribeData() {
        if (m_subscribed) {
            // Long.MAX_VALUE is passed as the order id together with the UNSUBSCRIBE mask.
            // m_subscribed is cleared right away, without waiting for the reply.
            requestTrades(null, UDataFlagMask.UNSUBSCRIBE, 0, null, null, Long.MAX_VALUE,
                    new ITradesProcessor() {
                        public void onTrades(TradesReplyMessage msg) {
                            if (m_logger.extLogEnabled()) {
                                m_logger.debug("requestTrades.unsubscribe.OK: " + msg);
                            }
                            m_responseReceived = false;
                            clean();
                        }
                        public void fail(String msg) {
                            m_responseReceived = false;
                            clean();
                            final String reason = "unsubscribeTrades.fail: " + msg;
                            m_logger.err(reason);
                            showMsg(reason);
                        }
                        // Runs on both success and failure, so the request id is reset whatever
                        // the outcome.
                        public final void clean() {
                            control().removeCommand(m_requestId);
                            m_requestId = null;
                            control().unsetCommand( new TradesCommand(null));
                        }
                    });
            m_subscribed = false;
        }
    }

    public void clearData() {
        m_tradesList.clear();
        fireTableChanged(TradesUpdateEvents.CLEANUP);
    }

    /**
     * Returns true only if some trade has zero commission and side character 'S'. An empty list
     * gives false.
     */
    public boolean hasZeroCommissionTrades() {
        for (Object o : m_tradesList) {
            Trade trade = (Trade) o;
            if (trade.isZeroCommission() && trade.side() != null && trade.side().charValue() == 'S') {
                return true;
            }
        }
        return false;
    }

    public void changeListener(IBaseCallBack iBaseCallBack) {
        m_changeListener = iBaseCallBack;
    }

    public List tradesList() {
        return m_tradesList;
    }

    public boolean responseReceived() {
        return m_responseReceived;
    }

    /**
     * Handles replies to subscribeData. The list is mutated only inside runInEventThread.
     */
    public final ITradesProcessor m_tradesProcessor = new ITradesProcessor() {
        public void onTrades(final TradesReplyMessage msg) {
            if (m_logger.extLogEnabled()) {
                m_logger.debug("requestTrades.OK: " + msg);
            }
            runInEventThread(new NamedRunnable("TradesTableModel.onTrades") {
                public void run() {
                    boolean first = msg.first();
                    List trades = msg.trades();
                    // A first reply replaces the list completely, and only this path reports
                    // post-login telemetry.
                    if (first) {
                        m_tradesList.clear();
                        m_tradesList.addAll(trades);

                        LoginTelemetryManager.getInstance().reportPostLoginTelemetry("trades");
                    } else {
                        List newTrades = new ArrayList();
                        for (Object o : trades) {
                            Trade trade = (Trade) o;

                            // indexOf matches by Trade.equals, so a trade equal to a known one is
                            // updated in place rather than added twice.
                            int iTrade = m_tradesList.indexOf(trade);
                            if (iTrade < 0) {
                                newTrades.add(trade);
                            } else {
                                Trade oldTrade = (Trade) m_tradesList.get(iTrade);
                                if (oldTrade != null) {
                                    oldTrade.update(trade);
                                }
                            }
                        }
                        // New trades are appended after the loop, so a trade is never looked up
                        // against trades added by the same reply.
                        if (!S.isNull(newTrades)) {
                            m_tradesList.addAll(newTrades);
                        }
                    }
                    m_responseReceived = true;
                    fireTableChanged(TradesUpdateEvents.UPDATE);
                }
            });
        }

        public void fail(String msg) {
            // A failure still marks the response as received, so responseReceived reports true
            // after an error too.
            m_responseReceived = true;
            final String reason = "requestTrades.fail: " + msg;
            m_logger.warning(reason);
            showMsg(reason);
        }
    };
}
