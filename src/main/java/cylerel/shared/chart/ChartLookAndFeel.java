package cylerel.shared.chart;

import android.graphics.Color;

/**
 * Colours the chart is painted with.
 */
public class ChartLookAndFeel {
    public static final ChartLookAndFeel DEFAULT = new ChartLookAndFeel(Color.WHITE, Color.rgb(0x1E, 0x6F, 0xD9),
            Color.rgb(0x2E, 0x9E, 0x4F), Color.rgb(0xD6, 0x3B, 0x3B), Color.DKGRAY, Color.LTGRAY);

    private final int m_background;
    private final int m_line;
    private final int m_up;
    private final int m_down;
    private final int m_text;
    private final int m_grid;

    public ChartLookAndFeel(int background, int line, int up, int down, int text, int grid) {
        m_background = background;
        m_line = line;
        m_up = up;
        m_down = down;
        m_text = text;
        m_grid = grid;
    }

    public int background() {
        return m_background;
    }

    /** Colour of the line chart. */
    public int line() {
        return m_line;
    }

    /** Colour of a bar that closed higher than it opened, and of buy order lines. */
    public int up() {
        return m_up;
    }

    /** Colour of a bar that closed lower than it opened, and of sell order lines. */
    public int down() {
        return m_down;
    }

    public int text() {
        return m_text;
    }

    public int grid() {
        return m_grid;
    }
}
