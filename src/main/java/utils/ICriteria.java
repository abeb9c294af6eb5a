package utils;

/**
 * A filter: accept tells whether an object passes.
 */
public interface ICriteria {
    boolean accept(Object o);
}
