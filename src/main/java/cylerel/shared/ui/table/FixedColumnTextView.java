package cylerel.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of a table cell; it can be widened by extra pixels beyond what it measures.
 */
public class FixedColumnTextView extends AppCompatTextView implements IExtraWidthSupport {
    private int m_extraWidth;

    public FixedColumnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void extraWidth(int extraWidth) {
        if (m_extraWidth != extraWidth) {
            m_extraWidth = extraWidth;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (m_extraWidth > 0) {
            setMeasuredDimension(getMeasuredWidth() + m_extraWidth, getMeasuredHeight());
        }
    }

    private float m_textSize;

    public FixedColumnTextView(Context context) {
        super(context);
    }

    public FixedColumnTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The cell's text size in pixels, as its table last set it. */
    public void textSize(float size) {
        m_textSize = size;
    }

    public float textSize() {
        return m_textSize;
    }
}
