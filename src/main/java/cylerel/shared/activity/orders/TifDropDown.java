package cylerel.shared.activity.orders;

import android.view.View;
import android.widget.CompoundButton;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;

import orders.AbstractOrderData;
import orders.OrderRulesResponse;
import orders.TimeInForce;

import utils.ICriteria;
import utils.S;

/**
 * The time-in-force row: a drop-down of the TimeInForce values the row's list holds (less those
 * its filter refuses), with the "outside regular trading hours" and "use price management algo"
 * switches of the row, which the subclass shows, locks and reads from the order's data. When the
 * offered values lose the chosen one, the row may take the first offered value instead.
 */
public abstract class TifDropDown extends OrderParamItemDropDown {
    private final String m_templateKey;
    private final CompoundButton m_outsideRth;
    private final CompoundButton m_useAlgo;
    private ICriteria m_filter;
    private boolean m_simplifiedMode;

    public TifDropDown(IActivityAndContentViewProvider provider, List list, View view, OrderChangeCallback callback, String templateKey) {
        super(provider, list, view, R.id.tif_editor, R.id.tif_label, R.id.tif_drop_down, callback);
        m_templateKey = templateKey;
        m_outsideRth = view.findViewById(R.id.tif_outside_rth);
        m_useAlgo = view.findViewById(R.id.tif_use_algo);
        listenSwitch(m_outsideRth);
        listenSwitch(m_useAlgo);
    }

    /** Whether the order has been sent and is live. */
    public abstract boolean checkTransmitted();

    public abstract boolean getORTHVisibility();

    public abstract Object getOutsideRTHFromData(AbstractOrderData data);

    public abstract boolean isOutsideRTHLabel();

    public abstract boolean getUseAlgoVisibility();

    public abstract boolean isUsePriceManagementAlgoLabel();

    public abstract Object getUsePriceManagementAlgoFromData(AbstractOrderData data);

    @Override
    public TimeInForce getValue() {
        return (TimeInForce) super.getValue();
    }

    @Override
    public Object createInvalid(String s) {
        return new TimeInForce(s, -1);
    }

    /** Offers only the values the filter accepts. */
    public void filter(ICriteria filter) {
        m_filter = filter;
        resetSelectedValueIfNeeded();
    }

    @Override
    public List offeredValues() {
        return m_filter == null ? data() : BaseUIUtil.filterList(data(), m_filter);
    }

    @Override
    public void orderRules(OrderRulesResponse orderRules) {
        super.orderRules(orderRules);
        resetSelectedValueIfNeeded();
    }

    /** Takes the TIF (by its code) and the two switches from the order's data, unless the user changed the row. */
    @Override
    public void update(Object data) {
        final AbstractOrderData orderData = (AbstractOrderData) data;
        if (!changedByUser()) {
            final TimeInForce tif = (TimeInForce) createInvalid(orderData.getTif());
            final int index = data().indexOf(tif);
            setValue(index >= 0 ? data().get(index) : tif);
            setChecked(m_outsideRth, getOutsideRTHFromData(orderData));
            setChecked(m_useAlgo, getUsePriceManagementAlgoFromData(orderData));
        }
        checkVisibility();
    }

    /** Shows each switch when the subclass allows it; a switch in label mode takes no input. */
    @Override
    public void checkVisibility() {
        showSwitch(m_outsideRth, getORTHVisibility(), isOutsideRTHLabel());
        showSwitch(m_useAlgo, getUseAlgoVisibility(), isUsePriceManagementAlgoLabel());
    }

    /** Whether the order is to work outside regular trading hours: null when the switch is not shown. */
    public Boolean outsideRth() {
        return switchValue(m_outsideRth);
    }

    /** Whether the price management algo is to be used: null when the switch is not shown. */
    public Boolean usePriceManagementAlgo() {
        return switchValue(m_useAlgo);
    }

    /** The ticket's simplified view, where the row may be hidden. */
    public boolean simplifiedMode() {
        return m_simplifiedMode;
    }

    public void simplifiedMode(boolean simplifiedMode) {
        m_simplifiedMode = simplifiedMode;
    }

    public boolean hasValidValue() {
        return isValidValue(getValue());
    }

    /** Whether a value the offered list lacks gives way to the list's first value. */
    public boolean resetSelectedValueIfOutOfRange() {
        return true;
    }

    /** The row took newVal in place of oldVal, which was no longer offered. */
    public void onResetSelectedValue(TimeInForce oldVal, TimeInForce newVal) {
        if (callback() != null) {
            callback().onValueChanged(oldVal, newVal);
        }
    }

    /** Shows the row's value again. */
    public void resetSpinnerEditor() {
        setEditorValue(getValue());
    }

    @Override
    public void onSelected(Object old, Object value) {
        S.log(m_templateKey + ": " + old + " -> " + value);
        super.onSelected(old, value);
    }

    private void resetSelectedValueIfNeeded() {
        final List offered = offeredValues();
        final TimeInForce old = getValue();
        // A sent order keeps its TIF even when it is not offered any more.
        if (old != null && !offered.contains(old) && !offered.isEmpty() && resetSelectedValueIfOutOfRange() && !checkTransmitted()) {
            final TimeInForce first = (TimeInForce) offered.get(0);
            setValue(first);
            onResetSelectedValue(old, first);
        }
    }

    private void listenSwitch(CompoundButton button) {
        if (button != null) {
            button.setOnCheckedChangeListener((b, checked) -> {
                if (b.isPressed()) {
                    changedByUser(true);
                    if (callback() != null) {
                        callback().onValueChanged(b, checked);
                    }
                }
            });
        }
    }

    private static void setChecked(CompoundButton button, Object value) {
        if (button != null) {
            button.setChecked(value instanceof Boolean ? (Boolean) value : value != null && S.parseBoolean(value.toString()));
        }
    }

    private static void showSwitch(CompoundButton button, boolean visible, boolean label) {
        if (button != null) {
            BaseUIUtil.visibleOrGone(button, visible);
            button.setEnabled(!label);
        }
    }

    private static Boolean switchValue(CompoundButton button) {
        return button != null && button.getVisibility() == View.VISIBLE ? button.isChecked() : null;
    }
}
