package cylerel.shared.crypto;

import android.view.View;

import contract.ConidEx;

import control.Side;

import crypto.ContractClarificationManager;
import crypto.ContractClarificationOrigin;

import orders.OrderType;
import orders.TimeInForceToken;

/**
 * Shows a contract clarification in a screen's container (the given view itself for -1) and tells
 * a listener whether the contract needs none.
 */
public class ContractClarificationUILogic {

    /** Hears whether the contract turned out clear (no clarification to show). */
    public interface OnClarificationListener {
        void onClarification(boolean contractClear);
    }

    private final View m_container;
    private OnClarificationListener m_listener;
    private String m_type;

    public ContractClarificationUILogic(View root, int containerId) {
        View container = containerId == -1 ? root : root.findViewById(containerId);
        m_container = container != null ? container : root;
    }

    public void onClarificationListener(OnClarificationListener listener) {
        m_listener = listener;
    }

    /**
     * Asks for the clarification of the type from the origin; a type that can't be asked for
     * leaves the contract clear.
     */
    public void requestClarification(String type, ContractClarificationOrigin origin) {
        m_type = type;
        boolean clear = !ContractClarificationManager.getInstance().canBeRequested(type, origin);
        if (!clear) {
            m_container.setVisibility(View.VISIBLE);
        }
        if (m_listener != null) {
            m_listener.onClarification(clear);
        }
    }

    /** Forgets the clarification asked for; an answer still on its way is then dropped. */
    public void cleanUp() {
        m_type = null;
        m_orderRequest = null;
    }

    public void hideUI() {
        if (m_container != null && m_type != null) {
            m_container.setVisibility(View.GONE);
        }
    }

    /** Hides the clarification shown and forgets it. */
    public void hideAndCleanupUI() {
        hideUI();
        cleanUp();
    }

    /** Asks for the clarification of each type from the origin. */
    public void requestClarifications(java.util.List<String> types, ContractClarificationOrigin origin) {
        for (String type : types) {
            requestClarification(type, origin);
        }
    }

    /** Hears the clarification an order needs: the server's text, or null for none. */
    public interface OnClarificationValueListener {
        void onClarificationValueChanged(String value);
    }

    private OnClarificationValueListener m_valueListener;
    /** The order's clarification asked for last (type, contract, side, order type, TIF). */
    private String m_orderRequest;

    /**
     * For an order ticket: the listener hears the clarification each order asks for. The two
     * flags are the full program's display options; this container shows the same either way.
     */
    public ContractClarificationUILogic(View root, int containerId, boolean compact, boolean forOrder, OnClarificationValueListener valueListener) {
        this(root, containerId);
        m_valueListener = valueListener;
    }

    /**
     * Asks the server for the clarification of the order's contract, once for each change of the
     * order, and tells the value listener its text, or null when the contract is clear.
     */
    public void requestClarification(String type, ContractClarificationOrigin origin, Side side, OrderType orderType, ConidEx conidEx, TimeInForceToken tif) {
        requestClarification(type, origin);
        final String conid = conidEx != null ? conidEx.toString() : null;
        final Character sideCode = side != null ? side.code() : null;
        final String order = OrderType.isNull(orderType) ? null : orderType.token().key();
        final String tifKey = tif != null ? tif.key() : null;
        final String request = type + "|" + conid + "|" + sideCode + "|" + order + "|" + tifKey;
        if (m_valueListener == null || request.equals(m_orderRequest)) {
            return;
        }
        m_orderRequest = request;
        if (!ContractClarificationManager.getInstance().canBeRequested(type, origin)) {
            m_valueListener.onClarificationValueChanged(null);
            return;
        }
        ContractClarificationManager.getInstance().requestClarification(type, conid, sideCode, order, tifKey, text -> {
            if (request.equals(m_orderRequest)) {
                m_valueListener.onClarificationValueChanged(text);
            }
        });
    }
}
