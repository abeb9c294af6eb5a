package cylerel.shared.util;

/**
 * Interface to transform a value to a color
 */
public interface IColorMap {
    /**
     * The boxed return lets the cache answer null for a value with no stored colour.
     */
    Integer getColorFromCache(int value);
    void saveColorToCache(int val, int col);
}
