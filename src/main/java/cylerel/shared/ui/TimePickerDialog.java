/*
 * Builds hours, minutes and seconds wheels, plus an AM/PM wheel in 12-hour mode, in a horizontal
 * layout. The initial 0-23 hour is converted for display, and on OK it is converted back before
 * the listener is called. The listener is called only from OK and is not null-checked.
 */
package cylerel.shared.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

/**
 * A time picker with seconds: hours (0-23, or 1-12 with AM/PM), minutes and seconds wheels; OK
 * hands the chosen time to the listener.
 */
public class TimePickerDialog extends AlertDialog {

    /** Told of the time chosen, hours 0-23. */
    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute, int seconds);
    }

    public TimePickerDialog(Context context, final OnTimeSetListener listener, int hour, int minute, int seconds, boolean is24HourView) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        // In 12-hour mode, 0 shows as 12, 13 as 1 and 12 as 12.
        final NumberPicker hours = picker(context, layout, is24HourView ? 0 : 1, is24HourView ? 23 : 12,
                is24HourView ? hour : (hour % 12 == 0 ? 12 : hour % 12));
        final NumberPicker minutes = picker(context, layout, 0, 59, minute);
        final NumberPicker secs = picker(context, layout, 0, 59, seconds);
        // Value 1 means PM; it is chosen when the hour is 12 or later.
        final NumberPicker amPm = is24HourView ? null : picker(context, layout, 0, 1, hour >= 12 ? 1 : 0);
        if (amPm != null) {
            amPm.setDisplayedValues(new String[]{"AM", "PM"});
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, L.getString(R.string.OK), (dialog, which) -> {
            int h = hours.getValue();
            if (amPm != null) {
                // Converts back to 0-23: 12 AM gives 12%12+0 = 0, 12 PM gives 0+12 = 12, and 3 PM
                // gives 3+12 = 15.
                h = h % 12 + (amPm.getValue() == 1 ? 12 : 0);
            }
            listener.onTimeSet(h, minutes.getValue(), secs.getValue());
        });
        // The empty handler still adds the Cancel button; the dialog closes without calling the
        // listener.
        setButton(BUTTON_NEGATIVE, L.getString(R.string.CANCEL), (dialog, which) -> { });
    }

    private static NumberPicker picker(Context context, LinearLayout layout, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Zero width with weight 1 gives the wheels equal shares of the row.
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
