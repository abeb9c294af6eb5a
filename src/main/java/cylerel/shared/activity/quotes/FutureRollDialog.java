package cylerel.shared.activity.quotes;

import android.app.Activity;
import android.app.Dialog;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * The futures roll-over notice (shared dialog id 60): a futures contract expires, and a position
 * in it has to be rolled over to a later contract month to stay open.
 */
public class FutureRollDialog {

    public static Dialog create(Activity activity) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setTitle(R.string.FUTURE_ROLL_TITLE)
                .setMessage(R.string.FUTURE_ROLL_MESSAGE)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
