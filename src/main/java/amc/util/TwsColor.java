package amc.util;

/**
 * Colours as ARGB ints, and the parsing of the colour texts the server sends ("#RRGGBB",
 * "#AARRGGBB", with or without the '#').
 */
public final class TwsColor {
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    public static final int TRANSPARENT = 0x00000000;

    private TwsColor() {
    }

    public static int parseColor(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        long value = Long.parseLong(hex, 16);
        if (hex.length() <= 6) {
            value |= 0xFF000000L;
        }
        return (int) value;
    }
}
