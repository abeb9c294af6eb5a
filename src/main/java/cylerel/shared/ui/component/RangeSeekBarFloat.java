/*
 * Adapts the generic range seek bar to Float values. Every public getter and setter passes
 * straight through to the superclass's range and selection calls, so the class keeps no state of
 * its own.
 */
package cylerel.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RangeSeekBar of float values.
 */
public class RangeSeekBarFloat extends RangeSeekBar<Float> {

    public RangeSeekBarFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Float value(float value) {
        // The float is returned boxed and unchanged, with no rounding or conversion.
        return value;
    }

    /** Sets the bounds and the step; the whole range is selected. */
    public void setMinMax(float min, float max, float step) {
        range(min, max, step);
    }

    public Float getSelectedMinValue() {
        return selectedMin();
    }

    public Float getSelectedMaxValue() {
        return selectedMax();
    }

    public void setSelectedMinValue(float value) {
        selectedMin(value);
    }

    public void setSelectedMaxValue(float value) {
        selectedMax(value);
    }
}
