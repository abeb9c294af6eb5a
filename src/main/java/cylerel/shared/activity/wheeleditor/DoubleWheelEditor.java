package cylerel.shared.activity.wheeleditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cylerel.shared.R;
import cylerel.shared.activity.orders.AOrderParamItem;
import cylerel.shared.activity.orders.InlineControl;
import cylerel.shared.activity.orders.OrderEntryDataHolder;
import cylerel.shared.activity.orders.OrderParamItemWheelEditor;
import cylerel.shared.activity.orders.OrderParamUiResParams;
import cylerel.shared.ui.component.WheelAdapterLogicHolder;
import cylerel.shared.util.BaseUIUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import orders.OrderRulesResponse;

import utils.S;

/**
 * A number row of the order ticket: an inline text editor (the typed number is taken when the
 * editor is done or loses focus), plus and minus steppers that add or take away the increment,
 * and a drop-down button that opens a wheel of values a step apart around the current one. Each
 * value the user gives goes through applyValue: the row keeps it, counts as changed by the user
 * and tells its callback.
 */
public class DoubleWheelEditor extends OrderParamItemWheelEditor<Double> implements InlineControl.IInlineControlController {
    /** How many values the wheel lists on each side of the current one. */
    public static final int WHEEL_VALUES_EACH_SIDE = 10;

    public final Activity m_ctx;
    private final OrderEntryDataHolder m_dataHolder;
    private final ViewGroup m_content;
    private final double m_max;
    private final EditText m_inlineEditor;
    private final View m_inlineControlView;
    private final View m_dropDownButton;
    private final View m_plusMinus;
    private final WheelAdapterLogicHolder m_wheelLogicHolder = new WheelAdapterLogicHolder();
    private final InlineControl m_inlineControl;
    private final IntegerWheelEditorDialog.OnClickListener m_wheelListener = value -> {
        applyValue(value.doubleValue());
        if (eventListener() != null) {
            eventListener().onChangedByDropdown();
        }
    };
    private Double m_increment;

    /**
     * @param content the screen's content view, which holds the row
     * @param subTypes the row's data
     * @param contentView the row
     * @param max the greatest value the row takes
     * @param rowLabel the id of the row's label; the other ids: the inline editor, the part of the
     *                 row that holds the editor and its buttons, the drop-down button, and the
     *                 container of the plus and minus buttons
     */
    public DoubleWheelEditor(ViewGroup content, OrderEntryDataHolder dataHolder, Activity ctx, ArrayList subTypes, View contentView, int max,
                             int rowLabel, int editorInlineId, int controlInlineId, int controlId, int plusMinusId,
                             OrderChangeCallback callback) {
        super(new OrderParamUiResParams().activity(ctx).container(contentView).data(subTypes).labelId(rowLabel)
                .editorId(editorInlineId).dropDownResId(controlId).callback(callback));
        m_ctx = ctx;
        m_dataHolder = dataHolder;
        m_content = content;
        m_max = max;
        m_inlineEditor = contentView.findViewById(editorInlineId);
        m_inlineControlView = contentView.findViewById(controlInlineId);
        m_dropDownButton = contentView.findViewById(controlId);
        m_plusMinus = contentView.findViewById(plusMinusId);
        BaseUIUtil.findViewAndApply(m_plusMinus, R.id.wheel_plus, v -> v.setOnClickListener(b -> step(1)));
        BaseUIUtil.findViewAndApply(m_plusMinus, R.id.wheel_minus, v -> v.setOnClickListener(b -> step(-1)));
        if (m_inlineEditor != null) {
            m_inlineEditor.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    takeFocusFromEditor();
                    return true;
                }
                return false;
            });
            m_inlineEditor.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    commitEditor();
                }
            });
        }
        m_inlineControl = new InlineControl(this) {
            @Override
            public void showDropDownDialog(Activity activity, View parentView) {
                DoubleWheelEditor.this.showDropDownDialog(activity, parentView);
            }

            @Override
            public void onSpinnerClick(int which) {
            }
        };
    }

    public OrderEntryDataHolder dataHolder() {
        return m_dataHolder;
    }

    public EditText inlineTextEditor() {
        return m_inlineEditor;
    }

    public InlineControl inlineControl() {
        return m_inlineControl;
    }

    public WheelAdapterLogicHolder wheelLogicHolder() {
        return m_wheelLogicHolder;
    }

    /** The step of the steppers and the wheel; null until it is set. */
    public Double increment() {
        return m_increment;
    }

    public void increment(double increment) {
        m_increment = increment;
        m_wheelLogicHolder.increment(increment);
    }

    /** Whether a value smaller than one step is valid. */
    public boolean allowValueLessThanStep() {
        return true;
    }

    /** The fractional digits a value keeps. */
    public int fractionalQty() {
        return 0;
    }

    /** The multiple every value must be, or null. */
    public Integer requiredMultiple() {
        return null;
    }

    public boolean allowZeroValue() {
        return true;
    }

    public boolean allowNegativeValue() {
        return false;
    }

    /** The FIX tag of the order field the row edits. */
    public int fixId() {
        return 0;
    }

    /** The view that takes the focus when the inline editor is done; NO_ID for none. */
    public int hiddenFocusRequesterId() {
        return View.NO_ID;
    }

    /** A number keypad: with a decimal point when the value has fractional digits, with a sign when it may be negative. */
    public void setInputType(EditText et) {
        et.setInputType(InputType.TYPE_CLASS_NUMBER | (fractionalQty() > 0 ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0)
                | (allowNegativeValue() ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
    }

    @Override
    public void orderRules(OrderRulesResponse orderRules) {
        super.orderRules(orderRules);
        processLabel();
    }

    @Override
    public boolean isValidValue(Double value) {
        if (value == null || !S.isValidValue(value) || value > m_max) {
            return false;
        }
        if ((value < 0 && !allowNegativeValue()) || (value == 0 && !allowZeroValue())) {
            return false;
        }
        final Double increment = increment();
        if (!allowValueLessThanStep() && increment != null && value != 0 && Math.abs(value) < increment) {
            return false;
        }
        final Integer multiple = requiredMultiple();
        return multiple == null || multiple <= 0 || value % multiple == 0;
    }

    /** The value as the editor shows it: its digits, without trailing zeros. */
    public String getDisplayString(Double val) {
        return val == null ? "" : BigDecimal.valueOf(val).stripTrailingZeros().toPlainString();
    }

    @Override
    public String getString(Double val) {
        return getDisplayString(val);
    }

    /** The typed number; grouping commas and spaces are ignored; null for an empty text or one that is no number. */
    @Override
    public Double getObject(String value) {
        final String text = value != null ? value.replace(",", "").replace(" ", "") : "";
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void setEditorValue(Double value) {
        syncLabelAndEditor(value);
    }

    /** Shows the value in the inline editor. */
    public void syncLabelAndEditor(Double value) {
        if (m_inlineEditor != null) {
            m_inlineEditor.setText(getDisplayString(value));
        }
    }

    @Override
    public void processLabel() {
        if (m_inlineEditor != null) {
            m_inlineEditor.setEnabled(isEnabled() && !isLabel());
        }
        applyEditorAndLabelVisibility(false);
    }

    /** Shows the editor unless the row's model is in percents; the buttons only while the row takes input. */
    public void applyEditorAndLabelVisibility(boolean modelHasPercents) {
        BaseUIUtil.visibleOrGone(m_inlineControlView, !modelHasPercents);
        final boolean editable = isEnabled() && !isLabel() && !modelHasPercents;
        hidePlusMinusControls(!editable);
        hideDropDown(!editable);
    }

    public void hidePlusMinusControls(boolean hide) {
        BaseUIUtil.visibleOrGone(m_plusMinus, !hide);
    }

    public void hideDropDown(boolean hide) {
        BaseUIUtil.visibleOrGone(m_dropDownButton, !hide);
    }

    /** The user gave the value: the row keeps it, counts as changed by the user and tells its callback. */
    public void applyValue(Double val) {
        S.log("DoubleWheelEditor.applyValue: field " + fixId() + " = " + val);
        setValue(val);
        changedByUser(true);
        invalidate();
        if (callback() != null) {
            callback().onValueChanged(this, val);
        }
    }

    /**
     * The wheel's start bundle for a value: the values around it a step apart (see
     * WheelAdapterLogicHolder.valuesAround), none above the row's max, and the index of the one
     * nearest the value.
     */
    public Bundle createInitValues(Double value) {
        m_wheelLogicHolder.fractionDigits(fractionalQty());
        final List<Double> values = m_wheelLogicHolder.valuesAround(value, WHEEL_VALUES_EACH_SIDE, allowZeroValue(), allowNegativeValue());
        final double center = value != null ? value : m_wheelLogicHolder.step();
        final ArrayList<Double> kept = new ArrayList<>();
        int selected = 0;
        for (Double v : values) {
            if (v <= m_max) {
                if (!kept.isEmpty() && Math.abs(v - center) < Math.abs(kept.get(selected) - center)) {
                    selected = kept.size();
                }
                kept.add(v);
            }
        }
        final double[] array = new double[kept.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = kept.get(i);
        }
        final Bundle bundle = new Bundle();
        bundle.putDoubleArray(DoubleWheelEditorDialogForDropDown.VALUES, array);
        bundle.putInt(DoubleWheelEditorDialogForDropDown.SELECTED, selected);
        return bundle;
    }

    /** Opens the wheel of values; its pick becomes the value. */
    public void showDropDownDialog(Activity ctx, View dropButton) {
        if (ctx == null || m_inlineControl.displayingDialog() != null) {
            return;
        }
        final View dialogView = LayoutInflater.from(ctx).inflate(R.layout.wheel_editor_dropdown, null);
        final Intent initInfo = new Intent();
        initInfo.putExtra(DoubleWheelEditorDialogForDropDown.INIT_INFO, createInitValues(getValue()));
        final Dialog dialog = createDoubleDropDownDialog(ctx, initInfo, m_wheelListener, dialogView.findViewById(R.id.wheel_container), dialogView);
        m_inlineControl.setDisplayingDialog(dialog);
        dialog.show();
    }

    public DoubleWheelEditorDialogForDropDown createDoubleDropDownDialog(Activity activity, Intent initInfo, IntegerWheelEditorDialog.OnClickListener listener,
                                                                       ViewGroup textWheelContainer, View dialogView) {
        return new DoubleWheelEditorDialogForDropDown(activity, initInfo, listener, textWheelContainer, dialogView);
    }

    @Override
    public void dismissDialog() {
        m_inlineControl.dismissDialog();
    }

    @Override
    public View dropDownButton() {
        return m_dropDownButton;
    }

    @Override
    public ViewGroup outerContentView() {
        return m_content;
    }

    @Override
    public Rect buttonExtendRect() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return container().getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDialogDisplaying(Dialog dlg) {
    }

    /** The wheel dialog closed. */
    @Override
    public void onDialogDismissed() {
    }

    /** The drop-down button was tapped. */
    @Override
    public void openedDropdown() {
    }

    @Override
    public Activity context() {
        return m_ctx;
    }

    private void step(int direction) {
        if (!isEnabled() || isLabel()) {
            return;
        }
        final double increment = m_increment != null ? m_increment : 1;
        final Double value = getValue();
        final double next = Math.min(m_max, m_wheelLogicHolder.round((value != null ? value : 0) + direction * increment));
        if ((next < 0 && !allowNegativeValue()) || (next == 0 && !allowZeroValue())) {
            return;
        }
        applyValue(next);
        if (eventListener() != null) {
            eventListener().onChangedByStepper();
        }
    }

    /** Takes the typed number when it differs from the value; else shows the value again. */
    private void commitEditor() {
        final Double typed = getObject(m_inlineEditor.getText().toString());
        final Double value = getValue();
        if (typed == null ? value != null : !typed.equals(value)) {
            applyValue(typed);
            if (eventListener() != null) {
                eventListener().onChangedByKeyboard();
            }
        } else {
            syncLabelAndEditor(value);
        }
    }

    private void takeFocusFromEditor() {
        commitEditor();
        final View requester = container().findViewById(hiddenFocusRequesterId());
        if (requester == null || !requester.requestFocus()) {
            m_inlineEditor.clearFocus();
        }
        BaseUIUtil.hideSoftKeyboard(m_inlineEditor);
    }
}
