package utils;

/**
 * An order row that can be sorted into parent-child order: its ids, its time, and where the
 * sorting puts it (the chain of its parents and how far it is indented).
 */
public interface ISortableOrder {
    Long orderId();

    /** The parent order's id, or null for an order without a parent. */
    Long parentOrderId();

    Long orderTime();

    boolean isChildOrder();

    void childShiftLevel(int level);

    /** The ids of the order's parents, from the top one down to the direct parent. */
    void parents(Long[] parentIds);

    Long[] parents();
}
