package cylerel.shared.ui.table.sort;

import java.util.Comparator;

/**
 * Orders the sort values of a column's cells (Column.getValueForSort); nulls go last.
 */
public abstract class Sorter implements Comparator<Object> {
    /** Compares the values as text, ignoring case. */
    public static final Sorter STRING_SORTER = new Sorter() {
        @Override
        int compareValues(Object o1, Object o2) {
            return o1.toString().compareToIgnoreCase(o2.toString());
        }
    };

    /** Compares the values as numbers; text that is no number sorts after the numbers. */
    public static final Sorter DOUBLE_SORTER = new Sorter() {
        @Override
        int compareValues(Object o1, Object o2) {
            return Double.compare(toDouble(o1), toDouble(o2));
        }
    };

    abstract int compareValues(Object o1, Object o2);

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return o1 == o2 ? 0 : (o1 == null ? 1 : -1);
        }
        return compareValues(o1, o2);
    }

    static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(value.toString().replace(",", ""));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
