package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as the server sends them ("yyyyMMdd-HH:mm:ss" in GMT) turned into local display text.
 */
public class TimeUtilities {

    /**
     * The server time as "MMM dd HH:mm:ss" in the calendar's time zone; the text as it is when it
     * is not a server time.
     */
    public static String toLocalTimeZoneMMMDDHHMMSS(String serverTime, Calendar calendar) {
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat out = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US);
        out.setTimeZone(calendar.getTimeZone());
        try {
            return out.format(in.parse(serverTime));
        } catch (ParseException e) {
            return serverTime;
        }
    }

    /** The server time ("yyyyMMdd-HH:mm:ss" in GMT) as a date; the calendar is not used. */
    public static java.util.Date parseFixDate(String serverTime, Calendar calendar) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("GMT"));
        return in.parse(serverTime);
    }
}
