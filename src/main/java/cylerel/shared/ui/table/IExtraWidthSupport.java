package cylerel.shared.ui.table;

/**
 * A cell that can take extra width (px) beyond its column's share.
 */
public interface IExtraWidthSupport {
    void extraWidth(int extraWidth);
}
