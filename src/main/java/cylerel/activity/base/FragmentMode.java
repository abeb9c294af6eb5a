package cylerel.activity.base;

/**
 * How pages are hosted: each in its own activity (SINGLE), or as root fragments swapped inside
 * one MultiFragmentActivity (MULTI).
 */
public enum FragmentMode {
    SINGLE,
    MULTI;

    private static volatile FragmentMode s_mode = SINGLE;

    public static boolean isSingleFragmentMode() {
        return s_mode == SINGLE;
    }

    public static void mode(FragmentMode mode) {
        s_mode = mode;
    }
}
