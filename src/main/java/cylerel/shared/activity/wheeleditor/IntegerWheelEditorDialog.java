package cylerel.shared.activity.wheeleditor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import cylerel.shared.R;

import java.util.List;

/**
 * A dialog with a wheel of numbers, put in the given container of the dialog's view: the wheel
 * starts at the selected number, and OK closes the dialog and reports the wheel's number to the
 * OnClickListener.
 */
public class IntegerWheelEditorDialog extends Dialog {

    /** Told of the number picked on the wheel. */
    public interface OnClickListener {
        void onClick(Number value);
    }

    private final OnClickListener m_listener;
    private final ViewGroup m_wheelContainer;
    private final NumberPicker m_wheel;
    private List<? extends Number> m_values;

    public IntegerWheelEditorDialog(Activity activity, List<? extends Number> values, int selected, OnClickListener listener,
                                    ViewGroup wheelContainer, View dialogView) {
        super(activity);
        m_listener = listener;
        m_wheelContainer = wheelContainer;
        m_wheel = new NumberPicker(activity);
        m_wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheelContainer.addView(m_wheel);
        setContentView(dialogView);
        dialogView.findViewById(R.id.wheel_ok).setOnClickListener(v -> {
            final Number value = selectedValue();
            dismiss();
            if (value != null) {
                m_listener.onClick(value);
            }
        });
        setValues(values, selected);
    }

    /** Puts the numbers on the wheel, with the one at index selected chosen. */
    public void setValues(List<? extends Number> values, int selected) {
        m_values = values;
        final String[] texts = new String[Math.max(1, values.size())];
        texts[0] = "";
        for (int i = 0; i < values.size(); i++) {
            texts[i] = format(values.get(i));
        }
        m_wheel.setDisplayedValues(null);
        m_wheel.setMinValue(0);
        m_wheel.setMaxValue(texts.length - 1);
        m_wheel.setDisplayedValues(texts);
        m_wheel.setWrapSelectorWheel(false);
        m_wheel.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }

    /** The number the wheel shows, or null for an empty wheel. */
    public Number selectedValue() {
        return m_values.isEmpty() ? null : m_values.get(m_wheel.getValue());
    }

    /** The text of a number on the wheel. */
    public String format(Number value) {
        return String.valueOf(value.longValue());
    }

    public void setWheelContainerVisibility(boolean visible) {
        m_wheelContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
