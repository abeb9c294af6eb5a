package cylerel.shared.ui.table;

/**
 * An adapter that shows its table model's rows only while bound to it.
 */
public interface IBaseTableModelAdapter {
    void bindModel();

    void unbindModel();
}
