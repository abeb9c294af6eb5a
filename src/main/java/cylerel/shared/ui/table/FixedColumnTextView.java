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
}
