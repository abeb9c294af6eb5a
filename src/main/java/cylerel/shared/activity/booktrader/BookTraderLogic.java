package cylerel.shared.activity.booktrader;

import amc.datamodel.booktrader.BookTraderBaseRow;
import amc.datamodel.booktrader.IBookTraderUIActions;

import booktrader.DataRow;

import command.BaseOkFailCommand;
import command.IContinuousCommand;

import control.Control;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import orders.IOrderRulesProcessor;
import orders.OrderRulesCommand;
import orders.OrderRulesMessage;
import orders.OrderRulesResponse;

import utils.ArString;

/**
 * The book trader's data: it subscribes to the contract's depth ("DP": CONIDEX; each reply's
 * JSON_PAYLOAD is the ladder, one object per price from the highest down: p price, b and a the bid
 * and ask sizes, bo and ao the user's working order ids there, bp and ap a parent order id) and
 * asks for the contract's order rules. Each depth reply replaces the model's rows, made by the UI
 * side, and recenters the ladder on the first row with a bid.
 */
public class BookTraderLogic {
    public static final String DEPTH_TYPE = "DP";

    /** What a failed request was for. */
    public enum FailReason { DEPTH, ORDER_RULES }

    private final IBookTraderUIActions m_ui;
    private final BookTraderTableModel m_model;
    private final String m_conidExch;
    private final List<DataRow> m_rows = new ArrayList<>();
    private volatile OrderRulesResponse m_orderRules;
    private String m_requestId;
    private boolean m_updated;

    public BookTraderLogic(IBookTraderUIActions ui, BookTraderTableModel model, String conidExch) {
        m_ui = ui;
        m_model = model;
        m_conidExch = conidExch;
    }

    public void subscribe() {
        BaseMessage msg = new BaseMessage(DEPTH_TYPE);
        msg.add(FixTags.CONIDEX.mkTag(m_conidExch));
        m_requestId = Control.instance().sendMessage(msg, new DepthCommand());
        Control.instance().sendMessage(OrderRulesMessage.createRequest(m_conidExch, 'B'), new OrderRulesCommand(new IOrderRulesProcessor() {
            @Override
            public void onOrderRules(OrderRulesResponse rules) {
                m_orderRules = rules;
                m_ui.runInUIThread(m_ui::onOrderRules);
            }

            @Override
            public void fail(String text) {
                m_ui.runInUIThread(() -> m_ui.onOrderRulesFailed(text));
            }
        }));
    }

    public void unsubscribe() {
        if (m_requestId != null) {
            Control.instance().removeCommand(m_requestId);
            BaseMessage msg = new BaseMessage(DEPTH_TYPE);
            msg.add(FixTags.REQUEST_ID.mkTag(m_requestId));
            msg.add(FixTags.UNSUBSCRIBE.mkTag(true));
            Control.instance().sendMessage(msg);
            m_requestId = null;
        }
    }

    public String conidExch() {
        return m_conidExch;
    }

    /** Names this tool to the order screens it opens. */
    public String toolId() {
        return "BookTrader";
    }

    public OrderRulesResponse orderRules() {
        return m_orderRules;
    }

    public synchronized boolean isRowValid(int index) {
        return index >= 0 && index < m_rows.size();
    }

    public synchronized String getRowPrice(int index) {
        return isRowValid(index) ? m_rows.get(index).price() : null;
    }

    public synchronized boolean rowHasOrders(char side, int index) {
        return isRowValid(index) && !m_rows.get(index).orders(side).isEmpty();
    }

    /** Asks the UI side to cancel the user's orders of the side in the row. */
    public synchronized void cancelOrdersInRow(char side, int index) {
        DataRow row = m_rows.get(index);
        m_ui.cancelOrders(row.orders(side).size() + (side == 'B' ? " BUY @ " : " SELL @ ") + row.price(), row.orders(side));
    }

    /** The row of the side's parent order, or -1. */
    public synchronized int getParentOrderRowIndex(char side) {
        for (int i = 0; i < m_rows.size(); i++) {
            if (m_rows.get(i).parentOrderId(side) != -1) {
                return i;
            }
        }
        return -1;
    }

    public synchronized long getParentOrderId(char side, int index) {
        return m_rows.get(index).parentOrderId(side);
    }

    private void onDepth(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<DataRow> rows = new ArrayList<>();
        int center = -1;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            DataRow row = new DataRow(o.getString("p"), o.optString("b"), o.optString("a"),
                    ids(o.optJSONArray("bo")), ids(o.optJSONArray("ao")), o.optLong("bp", -1), o.optLong("ap", -1));
            if (center == -1 && !row.size('B').isEmpty()) {
                center = i;
            }
            rows.add(row);
        }
        final int centerRow = center == -1 ? 0 : center;
        m_ui.runInUIThread(() -> {
            synchronized (this) {
                m_rows.clear();
                m_rows.addAll(rows);
            }
            m_model.removeAll();
            for (DataRow row : rows) {
                BookTraderBaseRow r = m_ui.createRow(row);
                m_model.rows().add(r);
            }
            m_model.fireTableChanged();
            if (!m_updated) {
                m_updated = true;
                m_ui.onFirstUpdate();
            }
            m_ui.recenterTable(centerRow);
        });
    }

    private static ArString ids(JSONArray array) {
        ArString ids = new ArString();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    /** Takes each depth reply of the subscription. */
    private class DepthCommand extends BaseOkFailCommand implements IContinuousCommand {
        @Override
        public void ok(MessageProxy message) {
            try {
                onDepth(FixTags.JSON_PAYLOAD.get(message.idMap()));
            } catch (JSONException e) {
                fail(e.getMessage());
            }
        }

        @Override
        public void fail(String text) {
            m_ui.runInUIThread(() -> m_ui.onRequestFailed(FailReason.DEPTH));
        }
    }
}
