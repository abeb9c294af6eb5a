package cylerel.shared.util;

import android.view.View;

import com.connection.util.BaseUtils;

/**
 * The option-exercise zigzag icon of a position cell: shown while the server gives the position
 * an exercise notice, whose text the icon speaks.
 */
public class ZigzagUtil {

    public static void setZigzagIconVisibility(View zigzagIcon, String optionExerciseZigzag) {
        if (zigzagIcon == null) {
            return;
        }
        final boolean visible = BaseUtils.isNotNull(optionExerciseZigzag);
        BaseUIUtil.visibleOrGone(zigzagIcon, visible);
        zigzagIcon.setContentDescription(visible ? optionExerciseZigzag : null);
    }
}
