package utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sorts order rows so that each child order comes right under its parent, children under their
 * parent by time, and top orders by time. A child whose parent is not among the rows is sorted as
 * a top order.
 */
public final class OrdersParentChildSorter {
    private OrdersParentChildSorter() {
    }

    /**
     * Works out each row's chain of parents among the rows, stores it and the indentation in the
     * row, and returns the comparator that sorts by that chain. Rows that are not orders sort
     * after the orders.
     */
    public static IComparator createOrdersComparator(List rows) {
        final Map<Long, ISortableOrder> byId = new HashMap<>();
        for (Object row : rows) {
            if (row instanceof ISortableOrder && ((ISortableOrder) row).orderId() != null) {
                byId.put(((ISortableOrder) row).orderId(), (ISortableOrder) row);
            }
        }
        for (ISortableOrder order : byId.values()) {
            List<Long> chain = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            seen.add(order.orderId());
            Long parentId = order.parentOrderId();
            while (parentId != null && byId.containsKey(parentId) && seen.add(parentId)) {
                chain.add(0, parentId);
                parentId = byId.get(parentId).parentOrderId();
            }
            order.parents(chain.toArray(new Long[0]));
            order.childShiftLevel(chain.size());
        }
        return new IComparator() {
            @Override
            public int compare(Object o1, Object o2) {
                boolean order1 = o1 instanceof ISortableOrder;
                boolean order2 = o2 instanceof ISortableOrder;
                if (!order1 || !order2) {
                    return order1 == order2 ? 0 : order1 ? -1 : 1;
                }
                List<ISortableOrder> path1 = path((ISortableOrder) o1, byId);
                List<ISortableOrder> path2 = path((ISortableOrder) o2, byId);
                for (int i = 0; i < path1.size() && i < path2.size(); i++) {
                    int ret = compareSiblings(path1.get(i), path2.get(i));
                    if (ret != 0) {
                        return ret;
                    }
                }
                return Integer.compare(path1.size(), path2.size());
            }
        };
    }

    /** The order's parents from the top one, then the order itself. */
    private static List<ISortableOrder> path(ISortableOrder order, Map<Long, ISortableOrder> byId) {
        List<ISortableOrder> ret = new ArrayList<>();
        Long[] parents = order.parents();
        if (parents != null) {
            for (Long parentId : Arrays.asList(parents)) {
                ISortableOrder parent = byId.get(parentId);
                if (parent != null) {
                    ret.add(parent);
                }
            }
        }
        ret.add(order);
        return ret;
    }

    /** Older first; orders without a time last; equal times by id. */
    private static int compareSiblings(ISortableOrder o1, ISortableOrder o2) {
        if (o1 == o2) {
            return 0;
        }
        Long time1 = o1.orderTime();
        Long time2 = o2.orderTime();
        if (time1 == null || time2 == null) {
            if (time1 != time2) {
                return time1 == null ? 1 : -1;
            }
        } else if (!time1.equals(time2)) {
            return time1 < time2 ? -1 : 1;
        }
        Long id1 = o1.orderId();
        Long id2 = o2.orderId();
        if (id1 == null || id2 == null) {
            return id1 == id2 ? 0 : id1 == null ? 1 : -1;
        }
        return id1.compareTo(id2);
    }
}
