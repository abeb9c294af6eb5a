package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date patterns shared by the screens and logs. The display formats use the default locale; the
 * FIX format is always English.
 */
public final class DateFormatHelper {
    /** 05 Mar 24 */
    public static final SimpleDateFormat DD_MMM_YY_FORMAT = new SimpleDateFormat("dd MMM yy", Locale.getDefault());

    /** Mar 05, 2024 */
    public static final SimpleDateFormat MONTH_DAY_YEAR_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    /** 14:30:05 */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /** 05 Mar 14:30 */
    public static final SimpleDateFormat DD_MMM_HH_MIN_FORMAT = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());

    private static final String FIX_DATE_PATTERN = "yyyyMMdd-HH:mm:ss";

    private DateFormatHelper() {
    }

    /**
     * The FIX timestamp form, e.g. "20240305-14:30:05", in English.
     */
    public static String formatFixDateEng(Date date) {
        return new SimpleDateFormat(FIX_DATE_PATTERN, Locale.ENGLISH).format(date);
    }

    /**
     * A new formatter for the "as of" time of a market data snapshot, e.g. "Mar 05, 14:30:05".
     */
    public static SimpleDateFormat snapShotDateFormat() {
        return new SimpleDateFormat("MMM dd, HH:mm:ss", Locale.getDefault());
    }
}
