package cylerel.shared.ui.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider under each row of a RecyclerView, except under rows that say
 * they need none (INeedPaintDivider).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A row view that decides itself whether a divider goes under it.
     */
    public interface INeedPaintDivider {
        boolean needPaintDivider();
    }

    private final Drawable m_divider;

    public DividerItemDecoration(Context context) {
        final TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        m_divider = array.getDrawable(0);
        array.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (m_divider == null) {
            return;
        }
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int height = Math.max(1, m_divider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (child instanceof INeedPaintDivider && !((INeedPaintDivider) child).needPaintDivider()) {
                continue;
            }
            final int top = child.getBottom() + Math.round(child.getTranslationY());
            m_divider.setBounds(left, top, right, top + height);
            m_divider.draw(canvas);
        }
    }
}
