/*
 * Holds int identifiers for slide animations as compile-time constants, so callers inline each
 * value when compiled.
 */
package cylerel.shared;

public abstract class R$anim {
    public static final int slide_left_in = 2130772019;
    public static final int slide_left_out = 2130772020;
    public static final int slide_right_in = 2130772021;
    public static final int slide_right_in_navmenu_hint = 2130772022;
    public static final int slide_right_out = 2130772023;
}
