package cylerel.shared.ui.component;

/**
 * A layout that holds a table's fixed columns and shows a shadow at their edge while the other
 * columns are scrolled under them.
 */
public interface IFixedColumnsWrapperLayout {
    void showShadow(boolean yes);
}
