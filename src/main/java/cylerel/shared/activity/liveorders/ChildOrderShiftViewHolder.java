package cylerel.shared.activity.liveorders;

import cylerel.shared.util.BaseUIUtil;

/**
 * The indent of child orders in order lists.
 */
public class ChildOrderShiftViewHolder {
    private static final int SHIFT_DP = 12;

    /**
     * The width (px) of the gap before a child order of that level.
     */
    public static int calculateShiftGap(int shiftLevel) {
        return BaseUIUtil.convertDpToPx(SHIFT_DP * shiftLevel);
    }

    /**
     * The width (px) of the gap before a child order of that level, each level indented by the
     * gap given (px).
     */
    public static int calculateShiftGap(int shiftLevel, int gap) {
        return shiftLevel * gap;
    }
}
