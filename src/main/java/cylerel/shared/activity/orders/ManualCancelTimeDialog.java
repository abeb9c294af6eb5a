/*
 * A modal dialog that lets the user pick a date and a time for a manual cancel. Two text views
 * show the chosen values and open a date or time picker on click. The listeners write the
 * formatted choice back into those text views. getValuesInMilliSeconds parses both texts back
 * through OrderParamItemOrderTime.getValueFromString. The text views start from placeholder
 * strings, and the setters fill the other field with the current moment when one of them is still
 * a placeholder. The two texts survive recreation as one "date|time" string in the saved state.
 * Title and positive caption come from the arguments bundle, which setInitialArguments fills.
 */
package cylerel.shared.activity.orders;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.activity.alerts.AlertDateTimeParamItem;
import cylerel.shared.app.BaseDialog;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.AlertDialogFragment;
import cylerel.shared.ui.TimePickerDialog;
import cylerel.shared.util.BaseUIUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import utils.S;

public class ManualCancelTimeDialog extends AlertDialogFragment {

    public static final String ALLOC_ID = "alloc_id";
    public static final String POSITIVE_BUTTON_CAPTION = "POSITIVE_BUTTON_CAPTION";
    public static final String TITLE = "TITLE";
    private static final String ARGUMENT_DATE_TIME = "ARGUMENT_DATE_TIME";

    private int m_title = R.string.MANUAL_CANCEL_TIME;
    private int m_positiveButtonCaption = R.string.CANCEL_ORDER;
    private TextView m_timeEditor;
    private TextView m_dateEditor;
    private View m_clearButton;
    private TimePickerDialog m_timePicker;
    private DatePickerDialog m_datePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() is read without a null check, so arguments must be set before the dialog
        // is created, for example by calling setInitialArguments.
        m_title = getArguments().getInt(TITLE, R.string.MANUAL_CANCEL_TIME);
        m_positiveButtonCaption = getArguments().getInt(POSITIVE_BUTTON_CAPTION, R.string.CANCEL_ORDER);

        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(m_title);
        // The dialog is not cancelable, so back or outside touches do not close it; only the two
        // buttons, both routed to this fragment, do.
        setCancelable(false);

        final Context ctx = builder.getContext();

        final View view = LayoutInflater.from(ctx).inflate(R.layout.order_time_selector, null);

        m_clearButton = view.findViewById(R.id.manual_order_time_clear);
        m_clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing restores the placeholder texts, and the date and time setters treat
                // those placeholders as empty fields.
                m_timeEditor.setText(R.string.TIME);
                m_dateEditor.setText(R.string.DATE);
                m_clearButton.setVisibility(View.GONE);
            }
        });
        m_timeEditor = (TextView) view.findViewById(R.id.manual_order_time);
        m_timeEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String currentValue = m_timeEditor.getText().toString();
                final boolean is24HourView = DateFormat.is24HourFormat(ctx);
                Date now = new Date();
                try {
                    // The placeholder or an empty text throws ParseException, and the picker then
                    // opens at the current time. Only hours, minutes and seconds of the parsed
                    // Date are used.
                    now = OrderParamItemOrderTime.TIME_FORMAT.parse(currentValue);
                } catch (ParseException e) {
                    // ignore
                }

                m_timePicker = new TimePickerDialog(activity, m_timeListener, now.getHours(), now.getMinutes(), now.getSeconds(), is24HourView) {

                    @Override
                    public void dismiss() {
                        // Both overrides skip show and dismiss once BaseDialog.isDestroyed reports
                        // the activity gone; the date picker below does the same.
                        if (BaseDialog.isDestroyed(activity)) {
                            return;
                        }
                        super.dismiss();
                    }

                    @Override
                    public void show() {
                        if (BaseDialog.isDestroyed(activity)) {
                            return;
                        }
                        super.show();
                    }
                };
                m_timePicker.show();
            }
        });
        m_dateEditor = (TextView) view.findViewById(R.id.manual_order_date);
        m_dateEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String currentValue = m_dateEditor.getText().toString();
                Date now = new Date();
                try {
                    // "Today" or the placeholder does not parse with UI_DATE, so the current date
                    // is used. For "Today" that is the same day anyway.
                    now = AlertDateTimeParamItem.UI_DATE.parse(currentValue);
                } catch (ParseException e) {
                    // ignore
                }

                // Date.getYear counts from 1900, hence the +1900. getMonth is zero-based, which
                // matches DatePickerDialog, so it is passed unchanged.
                m_datePicker = new DatePickerDialog(activity, m_dateListener, now.getYear() + 1900, now.getMonth(), now.getDate()) {

                    @Override
                    public void dismiss() {
                        if (BaseDialog.isDestroyed(activity)) {
                            return;
                        }
                        super.dismiss();
                    }

                    @Override
                    public void show() {
                        if (BaseDialog.isDestroyed(activity)) {
                            return;
                        }
                        super.show();
                    }
                };
                m_datePicker.show();
            }
        });

        if (savedInstanceState != null) {
            String dateTime = savedInstanceState.getString(ARGUMENT_DATE_TIME);
            if (dateTime != null) {
                String[] split = OrderParamItemOrderTime.splitCombinedString(dateTime);
                m_dateEditor.setText(split[0]);
                m_timeEditor.setText(split[1]);
                // The clear button reappears only if the restored date is not the placeholder.
                BaseUIUtil.visibleOrGone(m_clearButton, !L.getString(R.string.DATE).equals(split[0]));
            }
        }

        builder.setView(view);
        builder.setPositiveButton(m_positiveButtonCaption, this);
        builder.setNegativeButton(R.string.GO_BACK, this);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the texts with a "|" separator, which splitCombinedString in onCreateDialog takes
        // apart again.
        outState.putString(ARGUMENT_DATE_TIME, m_dateEditor.getText().toString() + "|" + m_timeEditor.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Text restored in onCreateDialog is already present here, so only fields that
        // BaseUtils.isNull judges empty are filled with the current date and time.
        if (BaseUtils.isNull(m_dateEditor.getText().toString()) && BaseUtils.isNull(m_timeEditor.getText().toString())) {
            Calendar instance = Calendar.getInstance();
            setDateEditorValue(instance.getTime());
            setTimeEditorValue(instance.getTime());
        }
    }

    @Override
    public void onDestroyView() { // destroy the picker dialogs
        AlertDateTimeParamItem.destroy(m_datePicker, m_timePicker);
        super.onDestroyView();
    }

    private Calendar getValue() {
        return OrderParamItemOrderTime.getValueFromString(m_dateEditor.getText().toString(), m_timeEditor.getText().toString());
    }

    public Long getValuesInMilliSeconds(){
        Calendar calendar = getValue();
        // Returns null when getValueFromString yields no Calendar, for example while the
        // placeholders are still shown.
        return calendar == null ? null : calendar.getTimeInMillis();
    }

    private final TimePickerDialog.OnTimeSetListener m_timeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(int hour, int minute, int seconds) {
            // Starts from the current Date, so the stored date part is today; only the time part
            // is formatted into the editor.
            Date time = new Date();
            time.setHours(hour);
            time.setMinutes(minute);
            time.setSeconds(seconds);
            setTimeEditorValue(time);
        }
    };

    private final DatePickerDialog.OnDateSetListener m_dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Date date = new Date();
            // The day is set to 1 before the year and month. This avoids rollover: on the 31st,
            // choosing February would otherwise roll the date into March before dayOfMonth is
            // applied.
            date.setDate(1);
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);
            setDateEditorValue(date);
        }
    };

    @SuppressWarnings("deprecation")
    private void setDateEditorValue(Date value) {
        // Today's date is shown as the TODAY string rather than a formatted date.
        if (DateUtils.isToday(value.getTime())){
            m_dateEditor.setText(R.string.TODAY);
        } else {
            m_dateEditor.setText(AlertDateTimeParamItem.UI_DATE.format(value));
        }
        // If the time still shows its placeholder, it is set to now and the clear button is shown.
        // setTimeEditorValue then sees a non-placeholder date, because the date text was set
        // first, so the recursion stops after one step.
        if (m_timeEditor.getText().equals(L.getString(R.string.TIME))){
            setTimeEditorValue(Calendar.getInstance().getTime());
            m_clearButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    private void setTimeEditorValue(Date value) {
        // The time text is set before the date check, so a call back into setDateEditorValue sees
        // a real time and does not come back here.
        m_timeEditor.setText(OrderParamItemOrderTime.TIME_FORMAT.format(value));
        if (m_dateEditor.getText().equals(L.getString(R.string.DATE))){
            setDateEditorValue(Calendar.getInstance().getTime());
            m_clearButton.setVisibility(View.VISIBLE);
        }
    }

    public void setInitialArguments(Bundle bundle, int titleStringId, int positiveButtonCaptionStringId){
        // Any existing bundle is kept and only the title and caption keys are added or
        // overwritten.
        if (bundle == null){
            bundle = new Bundle();
        }
        bundle.putInt(TITLE, titleStringId);
        bundle.putInt( POSITIVE_BUTTON_CAPTION, positiveButtonCaptionStringId);
        setArguments(bundle);
    }

    public void setInitialArguments(){
        setInitialArguments(null, R.string.MANUAL_CANCEL_TIME, R.string.CANCEL_ORDER);
    }

    public static IAlertDialogFragmentListener createOnAlertDialogFragmentListener(final Runnable onOkCallback, final Runnable onNegativeCallback,
                                                                                   final DialogInterface.OnDismissListener onDismissCallback) {
        return new IAlertDialogFragmentListener() {

            @Override
            public void onClick(int requestCode, DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // onOkCallback is run without a null check, so it must be supplied. The
                        // negative and dismiss callbacks are optional.
                        onOkCallback.run();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (onNegativeCallback != null) {
                            onNegativeCallback.run();
                        }
                        break;
                    default:
                        // Any button other than positive or negative is only logged through S.err.
                        S.err("non supported: " + which);
                }
            }

            @Override
            public void onDismiss(int requestCode, DialogInterface dialog) {
                if (onDismissCallback != null) {
                    onDismissCallback.onDismiss(dialog);
                }
            }

            @Override
            public void onCancel(int requestCode, DialogInterface dialog) {
                // do nothing
            }
        };
    }


}
