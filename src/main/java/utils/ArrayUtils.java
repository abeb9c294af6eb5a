package utils;

import java.util.Objects;

/** Lookups in arrays. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** The index of the first element equal to the value, -1 when none is (or the array is null). */
    public static <T> int indexOf(T[] array, T value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /** The items of the list that the test accepts, in their order. */
    public static <T> java.util.List<T> filter(java.util.List<T> list, java.util.function.Predicate<T> test) {
        final java.util.List<T> out = new java.util.ArrayList<>();
        for (T item : list) {
            if (test.test(item)) {
                out.add(item);
            }
        }
        return out;
    }
}
