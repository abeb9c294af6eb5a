package cylerel.shared.ui.table;

import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.util.BaseUIUtil;

/**
 * Shows prices in table cells.
 */
public class PriceRenderer {

    /**
     * Shows the price text of the row (left to right whatever the locale).
     */
    public static void prepare(LiveOrderRow row, TextView textView, String text) {
        textView.setText(text != null ? BaseUIUtil.forceLTRTextDirection(text) : null);
    }

    /**
     * Marks the last tick's direction (positive: up, negative: down) by the text colour, the mark
     * set off by xOffset pixels; no direction leaves the text as it is.
     */
    public static void prepareTickDecorationIfNeeded(TextView textView, int direction, int xOffset) {
        if (direction == 0) {
            return;
        }
        textView.setCompoundDrawablePadding(xOffset);
        textView.setTextColor(BaseUIUtil.getColorFromTheme(textView, direction > 0 ? R.attr.positive : R.attr.negative));
    }

    /**
     * Prepares the cell for the price text: a price reads left to right whatever the locale.
     */
    public static void prepare(ICashPriceSupport rules, TextView textView, String text) {
        textView.setTextDirection(TextView.TEXT_DIRECTION_LTR);
    }
}
