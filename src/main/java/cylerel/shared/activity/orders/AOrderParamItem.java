package cylerel.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * One parameter row of the order entry form (quantity, TIF, a switch ...): its value, the editor
 * that shows it, and the callback told of each change the user makes. The views and the data the
 * row offers come in an OrderParamUiResParams.
 */
public abstract class AOrderParamItem<T> {
    /** Told of each value the user gives a row: the row (or the old value) and the new value. */
    public interface OrderChangeCallback {
        void onValueChanged(Object item, Object value);
    }

    private final OrderParamUiResParams m_params;
    private T m_value;
    private boolean m_label;
    private boolean m_enabled = true;

    protected AOrderParamItem(OrderParamUiResParams params) {
        m_params = params;
    }

    /** Shows the value in the row's editor. */
    public abstract void setEditorValue(T value);

    /** The value as the order request carries it. */
    public abstract String getString(T value);

    /** The value of the request's text. */
    public abstract T getObject(String value);

    /** Brings the editor to the row's label and enabled state. */
    public abstract void processLabel();

    public Activity activity() {
        return m_params.activity();
    }

    public View container() {
        return m_params.container();
    }

    public OrderChangeCallback callback() {
        return m_params.callback();
    }

    /** The choices the row offers. */
    public List data() {
        return m_params.data();
    }

    public T getValue() {
        return m_value;
    }

    /** Keeps the value and shows it. */
    public void setValue(T value) {
        m_value = value;
        setEditorValue(value);
    }

    /** A label row shows its value and takes no input. */
    public boolean isLabel() {
        return m_label;
    }

    public void setLabel(boolean label) {
        m_label = label;
        processLabel();
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
        processLabel();
    }
}
