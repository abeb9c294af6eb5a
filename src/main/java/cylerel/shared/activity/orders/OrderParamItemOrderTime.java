package cylerel.shared.activity.orders;

import cylerel.shared.R;
import cylerel.shared.activity.alerts.AlertDateTimeParamItem;
import cylerel.shared.i18n.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An order's time parameter (a manual cancel time): the texts of its date and time editors and the
 * moment they give together.
 */
public class OrderParamItemOrderTime {
    /** The time as the editor shows it. */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /** "date|time" to {date, time}; a text without '|' is the date with no time. */
    public static String[] splitCombinedString(String combined) {
        int i = combined.indexOf('|');
        return i < 0 ? new String[]{combined, ""} : new String[]{combined.substring(0, i), combined.substring(i + 1)};
    }

    /** The moment the two editors show; null while either shows its placeholder or no valid value. */
    public static Calendar getValueFromString(String date, String time) {
        try {
            Calendar day = Calendar.getInstance();
            if (!L.getString(R.string.TODAY).equals(date)) {
                day.setTime(AlertDateTimeParamItem.UI_DATE.parse(date));
            }
            Calendar clock = Calendar.getInstance();
            Date parsedTime = TIME_FORMAT.parse(time);
            clock.setTime(parsedTime);
            day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
            day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
            day.set(Calendar.SECOND, clock.get(Calendar.SECOND));
            day.set(Calendar.MILLISECOND, 0);
            return day;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
