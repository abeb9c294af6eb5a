package cylerel.shared.ui;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that paints itself in draw, with a shared paint for lines; alpha and colour filters
 * are not applied.
 */
public abstract class BaseDrawable extends Drawable {
    /** For lines and shapes; set its colour before each use, on the UI thread only. */
    protected static final Paint PAINT = new Paint();

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
