/*
 * Owns a table model and a BookTraderLogic that the constructor wires to each other; subscribe and
 * unsubscribe pass straight through to that logic. As the logic's callback, it turns each DataRow
 * into a display row with bid and ask size cells. It also sends one cancel request per order id,
 * logs request failures, and forwards recenter requests to the activity's logic when the activity
 * is a BookTraderActivity. The last movement is a timestamp that is only stored and returned.
 */
package cylerel.activity.booktrader;

import amc.datamodel.booktrader.BookTraderBaseRow;
import amc.datamodel.booktrader.IBookTraderUIActions;

import booktrader.DataRow;

import control.Control;

import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.booktrader.BookTraderLogic;
import cylerel.shared.activity.booktrader.BookTraderTableModel;
import cylerel.shared.activity.booktrader.IBookTraderSubscription;
import cylerel.shared.i18n.L;

import orders.CancelOrderMessage;
import orders.ICancelOrderProcessor;

import utils.ArString;

/**
 * The book trader screen's subscription: the depth of its contract (BookTraderLogic) while the
 * screen shows, the rows made from it, and the user's last movement of the ladder.
 */
public class BookTraderSubscription extends BaseSubscription implements IBookTraderSubscription, IBookTraderUIActions {
    private final BookTraderTableModel m_model = new BookTraderTableModel();
    private final BookTraderLogic m_logic;
    /**
     * Volatile, so a write made on one thread is seen by reads on another.
     */
    private volatile long m_lastMovement;

    public BookTraderSubscription(SubscriptionKey key, String conidExch) {
        super(key);
        // The logic gets this object as its callback along with the model, and the model then gets
        // the logic back. Both links are set before the constructor returns.
        m_logic = new BookTraderLogic(this, m_model, conidExch);
        m_model.logic(m_logic);
    }

    @Override
    protected void onSubscribe() {
        m_logic.subscribe();
    }

    @Override
    protected void onUnsubscribe() {
        m_logic.unsubscribe();
    }

    @Override
    public long lastMovement() {
        return m_lastMovement;
    }

    @Override
    public void lastMovement(long time) {
        m_lastMovement = time;
    }

    @Override
    public BookTraderTableModel model() {
        return m_model;
    }

    /** Bids blue and asks red; a side with the user's orders shows their type over the order colour. */
    @Override
    public BookTraderBaseRow createRow(DataRow dataRow) {
        return new BookTraderBaseRow(dataRow, sizeInfo(dataRow, 'B', R.color.book_trader_bid_bg),
                sizeInfo(dataRow, 'S', R.color.book_trader_ask_bg));
    }

    private static BookTraderBaseRow.SizeInfo sizeInfo(DataRow row, char side, int colorId) {
        // A side has orders when the row's order list for 'B' or 'S' is non-empty. Such a cell
        // gets the label "LMT" on the order colour; otherwise it has no label and -1 in that
        // colour slot.
        boolean orders = !row.orders(side).isEmpty();
        String size = row.size(side);
        // An empty size string picks the empty-cell colour whichever side it is on. For example,
        // an ask row with size "" gets book_trader_empty_bg instead of book_trader_ask_bg.
        return new BookTraderBaseRow.SizeInfo(size, orders ? "LMT" : null,
                orders ? L.getColor(R.color.book_trader_order_bg) : -1, -1,
                L.getColor(size.isEmpty() ? R.color.book_trader_empty_bg : colorId));
    }

    @Override
    public void runInUIThread(Runnable runnable) {
        runOnUIThread(runnable);
    }

    @Override
    public void onFirstUpdate() {
    }

    /** Cancels each of the orders at the server. */
    @Override
    public void cancelOrders(String text, ArString orderIds) {
        logger().log("cancelOrders " + text);
        // Each id is turned into a number with Long.valueOf, so a non-numeric id throws at that
        // point in the loop. Each request has its own processor: a failure is logged with its id
        // and does not affect the others, and a successful cancel does nothing here.
        for (String id : orderIds) {
            Control.instance().requestCancelOrder(CancelOrderMessage.createRequest(null, Long.valueOf(id), null, null),
                    new ICancelOrderProcessor() {
                        @Override
                        public void onOrderCancelled(CancelOrderMessage message) {
                        }

                        @Override
                        public void fail(String reason) {
                            logger().err("cancel " + id + " failed: " + reason);
                        }
                    });
        }
    }

    @Override
    public void onRequestFailed(BookTraderLogic.FailReason reason) {
        logger().err("book trader request failed: " + reason);
    }

    @Override
    public void onOrderRulesFailed(String orderRulesRequestError) {
        logger().err("order rules failed: " + orderRulesRequestError);
    }

    @Override
    public void onOrderRules() {
    }

    /** Recenters the shown ladder on the row. */
    @Override
    public void recenterTable(int centerInVisibleAreaRow) {
        // Only a BookTraderActivity exposes actLogic. With any other activity, or none, the
        // request is dropped.
        if (activity() instanceof BookTraderActivity) {
            ((BookTraderActivity) activity()).actLogic().recenterTable(centerInVisibleAreaRow);
        }
    }
}
