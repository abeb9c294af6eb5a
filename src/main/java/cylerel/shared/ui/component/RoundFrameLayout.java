/*
 * Clips the children's drawing to a rounded rectangle with its own radius for each corner.
 * setClipRadius fills the radii and rebuilds the path, and onSizeChanged rebuilds it for new
 * bounds. dispatchDraw applies the clip only around the children, so the frame's own background is
 * drawn unclipped.
 */
package cylerel.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose children are clipped to a rectangle with rounded corners, each corner its own
 * radius.
 */
public class RoundFrameLayout extends FrameLayout {
    private final Path m_clip = new Path();
    /**
     * Holds eight values, an x and a y radius for each corner in the order Path.addRoundRect reads
     * them. Both are set equal, so each corner is circular; until setClipRadius runs all are 0 and
     * the corners are square.
     */
    private final float[] m_radii = new float[8];

    public RoundFrameLayout(Context context) {
        super(context);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corner radii in pixels, clockwise from the top left. */
    public void setClipRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            m_radii[2 * i] = corners[i];
            m_radii[2 * i + 1] = corners[i];
        }
        // The path is rebuilt here because onSizeChanged won't run again while the size stays the
        // same.
        updateClip(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClip(w, h);
    }

    private void updateClip(int w, int h) {
        m_clip.reset();
        m_clip.addRoundRect(new RectF(0, 0, w, h), m_radii, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Restoring to the saved count keeps the clip to the children only, so it does not carry
        // into later drawing on the shared canvas.
        int save = canvas.save();
        canvas.clipPath(m_clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
