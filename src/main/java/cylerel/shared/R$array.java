/*
 * Holds one int identifier, booktrader_fonts, as a compile-time constant that callers inline.
 */
package cylerel.shared;

public abstract class R$array {
    public static final int booktrader_fonts = 2130903041;
}
