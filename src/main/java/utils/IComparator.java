package utils;

/**
 * Orders two rows or records: negative, zero or positive as the first comes before, with or after
 * the second.
 */
public interface IComparator {
    int compare(Object o1, Object o2);
}
