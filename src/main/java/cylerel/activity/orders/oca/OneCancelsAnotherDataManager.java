/*
 * Single shared holder for the one-cancels-another group being edited: the parent order, child
 * orders keyed by local id in insertion order, and a group type. stageOcaOrders copies the live
 * children and type into a staged snapshot. startOca for the same parent id restores that
 * snapshot, while a different parent resets everything. isStaged reports whether the live state
 * still matches the snapshot.
 */
package cylerel.activity.orders.oca;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.connection.util.BaseUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OneCancelsAnotherDataManager {
    private OneCancelsAnotherOrder m_parentOrder = null;
    /**
     * Holds child orders only; the parent is kept apart. The insertion order fixes the order of
     * orders().
     */
    private final LinkedHashMap<String, OneCancelsAnotherOrder> m_orders = new LinkedHashMap<>();
    private OneCancelsAnotherGroupType m_groupType = defaultGroupType();

    private static OneCancelsAnotherDataManager s_instance;
    /**
     * Snapshot taken by stageOcaOrders and restored by startOca.
     */
    private final LinkedHashMap<String, OneCancelsAnotherOrder> m_stagedOrders = new LinkedHashMap<>();
    private OneCancelsAnotherGroupType m_stagedGroupType = defaultGroupType();

    /**
     * Created lazily on first call; every caller shares the same instance.
     */
    public static OneCancelsAnotherDataManager instance() {
        if (s_instance == null) {
            s_instance = new OneCancelsAnotherDataManager();
        }
        return s_instance;
    }

    private OneCancelsAnotherDataManager() {
    }

    public void startOca(OneCancelsAnotherOrder parentOrder) {
        // A parent counts as the same when its local id matches, even if its other data changed.
        if (sameParent(parentOrder)) {
            if (!parentOrder.equals(m_parentOrder)) {
                m_parentOrder = parentOrder;
            }

            // Restoring the snapshot throws away any child edits made since the last
            // stageOcaOrders.
            m_orders.clear();
            m_orders.putAll(m_stagedOrders);
            m_groupType = m_stagedGroupType;
        } else {
            // Clears the staged snapshot too and resets both the live and staged group types to
            // the default.
            clear();
            m_groupType = m_stagedGroupType = defaultGroupType();
            m_parentOrder = parentOrder;
        }
    }

    /**
     * Like the first branch of startOca, but it leaves children and group type alone.
     */
    public void updateParentOrderIfNeeded(OneCancelsAnotherOrder parentOrder){
        if(sameParent(parentOrder)) {
            if (!parentOrder.equals(m_parentOrder)) {
                m_parentOrder = parentOrder;
            }
        }
    }

    private boolean sameParent(OneCancelsAnotherOrder order) {
        // False when no parent is set; a null id on either side is passed to BaseUtils.equals as
        // is.
        return m_parentOrder != null && BaseUtils.equals(order.localOrderId(), m_parentOrder.localOrderId());
    }

    public void addChildOrder(@NonNull OneCancelsAnotherOrder order) {
        if (m_parentOrder == null) {
            throw new IllegalArgumentException("Can't add order if group is empty");
        }
        // Requires a parent to be set and rejects orders flagged as group parents; either case
        // throws.
        if (order.isGroupParent()) {
            throw new IllegalArgumentException("Trying to add parent OCA order as a child");
        }
        // An equal order with the same id is skipped, so the stored object keeps its descriptions;
        // a changed one replaces it in place.
        if (!order.equals(m_orders.get(order.localOrderId()))) {
            m_orders.put(order.localOrderId(), order);
        }
    }

    public void removeOrder(String localOrderId) {
        m_orders.remove(localOrderId);
        if (m_orders.isEmpty()) {
            // When the last child is removed, only the live type is reset; the staged type is left
            // as it was.
            groupType(defaultGroupType());
        }
    }

    public void stageOcaOrders() {
        m_stagedOrders.clear();
        // Copies map entries, so the staged and live maps share the same order objects.
        m_stagedOrders.putAll(m_orders);
        m_stagedGroupType = m_groupType;
    }

    public void cleanupIfNeeded(@NonNull String orderId) {
        // Clears only when a parent exists whose id differs; with no parent this does nothing.
        if (m_parentOrder != null && !m_parentOrder.localOrderId().equals(orderId)) {
            clear();
        }
    }

    /**
     * Group types survive clear; startOca resets them when a new parent begins.
     */
    public void clear() {
        m_parentOrder = null;
        m_orders.clear();
        m_stagedOrders.clear();
    }

    @NonNull
    public List<OneCancelsAnotherOrder> orders() {
        // The parent comes first, then the children in insertion order. The list is empty when no
        // parent is set, even if children remain.
        List<OneCancelsAnotherOrder> orders = new ArrayList<>();

        if (m_parentOrder != null) {
            orders.add(m_parentOrder);
            orders.addAll(childOrders());
        }

        return orders;
    }

    private List<OneCancelsAnotherOrder> childOrders() {
        return new ArrayList<>(m_orders.values());
    }

    public OneCancelsAnotherOrder getOrderById(String orderId){
        return m_orders.get(orderId);
    }

    public List<OneCancelsAnotherOrder> stagedOrders() {
        return new ArrayList<>(m_stagedOrders.values());
    }

    public boolean isStaged() {
        // The types are compared by enum identity and the maps through
        // OneCancelsAnotherOrder.equals.
        return m_stagedGroupType == this.groupType() && m_stagedOrders.equals(m_orders);
    }

    private OneCancelsAnotherGroupType defaultGroupType() {
        return OneCancelsAnotherGroupType.CancelOnFillWBlock;
    }

    public OneCancelsAnotherGroupType groupType() {
        return m_groupType;
    }

    public void groupType(OneCancelsAnotherGroupType groupType) {
        m_groupType = groupType;
    }

    @Nullable
    public OneCancelsAnotherOrder parentOrder() {
        return m_parentOrder;
    }

    public OneCancelsAnotherGroupType stagedGroupType() {
        return m_stagedGroupType;
    }
}
