/*
 * Reads the numbers and the selected index from a bundle nested in the intent and hands them to
 * the base wheel, formatting each number as plain decimal text. A missing bundle or array gives an
 * empty list and index 0, which the base dialog shows as one blank entry.
 */
package cylerel.shared.activity.wheeleditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The wheel dialog of a DoubleWheelEditor's drop-down: the numbers and the chosen one come in the
 * start intent's "cylerel.activity.wheeleditor.init_info" bundle (see DoubleWheelEditor.createInitValues).
 */
public class DoubleWheelEditorDialogForDropDown extends IntegerWheelEditorDialog {
    public static final String INIT_INFO = "cylerel.activity.wheeleditor.init_info";
    public static final String VALUES = "values";
    public static final String SELECTED = "selected";

    public DoubleWheelEditorDialogForDropDown(Activity activity, Intent initInfo, OnClickListener listener, ViewGroup textWheelContainer,
                                              View dialogView) {
        super(activity, values(initInfo), selected(initInfo), listener, textWheelContainer, dialogView);
    }

    /** Puts the numbers of a new start intent on the wheel. */
    public void reInit(Intent initInfo) {
        setValues(values(initInfo), selected(initInfo));
    }

    @Override
    public String format(Number value) {
        // For example 2.50 becomes "2.5", and 100.0 becomes "100" rather than exponent form.
        return BigDecimal.valueOf(value.doubleValue()).stripTrailingZeros().toPlainString();
    }

    private static List<Double> values(Intent initInfo) {
        final Bundle info = initInfo.getBundleExtra(INIT_INFO);
        final double[] values = info != null ? info.getDoubleArray(VALUES) : null;
        final List<Double> list = new ArrayList<>();
        if (values != null) {
            for (double v : values) {
                list.add(v);
            }
        }
        return list;
    }

    private static int selected(Intent initInfo) {
        final Bundle info = initInfo.getBundleExtra(INIT_INFO);
        // Bundle.getInt gives 0 when the key is absent, so the first entry is chosen.
        return info != null ? info.getInt(SELECTED) : 0;
    }
}
