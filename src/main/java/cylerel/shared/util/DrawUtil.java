/*
 * Draws a single line of antialiased text inside a box of the given width, shifting the start
 * point horizontally and vertically according to bit fields in alignment.
 */
package cylerel.shared.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class DrawUtil {
    public static void drawText(Canvas canvas, Paint paint, String text, int alignment, float left, float top, int width) {
        // horizontal align
        int hAlignMask = alignment & 7;
        // When the low three bits equal 5, the text's end meets left+width; when they equal 6, the
        // text is centred. For example, width 100 and text 40 wide gives offset 60 or 30.
        if (hAlignMask == 5)
            left += width - paint.measureText(text);
        else if (hAlignMask == 6)
            left += (width - paint.measureText(text)) / 2;
        // vertical align
        int vAlignMask = alignment & 0x38;
        // The baseline is raised by the full text size or by half of it. Any other value leaves
        // top unchanged.
        if (vAlignMask == 40)  // for simplicity top align is default, left+top
            top = top - paint.getTextSize();
        else if (vAlignMask == 32)
            top = top - paint.getTextSize() / 2;
        // draw text
        paint.setAntiAlias(true);
        canvas.drawText(text, left, top, paint);
        paint.setAntiAlias(true);
    }
}
