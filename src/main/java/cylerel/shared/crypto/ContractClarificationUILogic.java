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

    /** Forgets the clarification asked for. */
    public void cleanUp() {
        m_type = null;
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

    /** Hears the clarification an order needs: its type, or null for none. */
    public interface OnClarificationValueListener {
        void onClarificationValueChanged(String value);
    }

    private OnClarificationValueListener m_valueListener;

    /**
     * For an order ticket: the listener hears the clarification each order asks for. The two
     * flags are the full program's display options; this container shows the same either way.
     */
    public ContractClarificationUILogic(View root, int containerId, boolean compact, boolean forOrder, OnClarificationValueListener valueListener) {
        this(root, containerId);
        m_valueListener = valueListener;
    }

    /**
     * Asks for the clarification of the order's contract and tells the value listener the type
     * needed, or null when the contract is clear.
     */
    public void requestClarification(String type, ContractClarificationOrigin origin, Side side, OrderType orderType, ConidEx conidEx, TimeInForceToken tif) {
        requestClarification(type, origin);
        if (m_valueListener != null) {
            m_valueListener.onClarificationValueChanged(ContractClarificationManager.getInstance().canBeRequested(type, origin) ? type : null);
        }
    }
}
