package cylerel.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cylerel.shared.util.BaseUIUtil;

import java.util.List;

import orders.OrderParamItemDescription;
import orders.OrderRulesResponse;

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
    private boolean m_changedByUser;
    private boolean m_inEditMode;
    private OrderRulesResponse m_orderRules;
    private OrderParamUiHolder.RowLabelWrapper m_rowLabel;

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

    /** Whether the user gave the row its value (rather than the rules or the order's data). */
    public boolean changedByUser() {
        return m_changedByUser;
    }

    public void changedByUser(boolean changed) {
        m_changedByUser = changed;
    }

    /** True while the ticket modifies a placed order rather than entering a new one. */
    public boolean inEditMode() {
        return m_inEditMode;
    }

    public void inEditMode(boolean inEditMode) {
        m_inEditMode = inEditMode;
    }

    public OrderRulesResponse orderRules() {
        return m_orderRules;
    }

    /** Keeps the rules of the contract that the row's value must follow. */
    public void orderRules(OrderRulesResponse orderRules) {
        m_orderRules = orderRules;
    }

    /** The value as the row holds it, whatever its editor shows. */
    public Object currentValue() {
        return m_value;
    }

    /** Takes the row's value from the order's data (an AbstractOrderData); rows that show none do nothing. */
    public void update(Object data) {
    }

    /** Whether the value can be sent; no value can't. */
    public boolean isValidValue(T value) {
        return value != null;
    }

    /** The row's own message for an invalid value, or null for the ticket's message naming the row. */
    public String errorIfInvalid() {
        return null;
    }

    /** Whether the row's value is checked before the order is sent: a shown row is. */
    public boolean verifyOnTransmit() {
        return container() != null && container().getVisibility() == View.VISIBLE;
    }

    /** The field the row edits, as the ticket names it; null for a row without one. */
    public OrderParamItemDescription getFieldDescription() {
        return null;
    }

    /** Shows or hides the row as the rules and the order allow; a row that always shows does nothing. */
    public void checkVisibility() {
    }

    public void setContainerVisible(boolean visible) {
        BaseUIUtil.visibleOrGone(container(), visible);
    }

    /** Redraws the row's invalid decoration for its current value. */
    public void invalidate() {
        applyInvalidDecoration();
    }

    public void applyInvalidDecoration() {
        applyRowLabelInvalidDecoration();
    }

    public void applyRowLabelInvalidDecoration() {
        applyRowLabelInvalidDecoration(isValidValue(getValue()));
    }

    /** Marks the row's label when the value is not valid. */
    public void applyRowLabelInvalidDecoration(boolean valid) {
        final OrderParamUiHolder.RowLabelWrapper label = rowLabel();
        if (label != null) {
            label.setInvalid(!valid);
        }
    }

    /** The label that names the row (the params' label id), or null when the row has none. */
    public OrderParamUiHolder.RowLabelWrapper rowLabel() {
        if (m_rowLabel == null && container() != null) {
            final View label = container().findViewById(m_params.labelId());
            if (label instanceof TextView) {
                m_rowLabel = new OrderParamUiHolder.RowLabelWrapper((TextView) label);
            }
        }
        return m_rowLabel;
    }

    /** Closes the row's open dialog, if any. */
    public void dismissDialog() {
    }
}
