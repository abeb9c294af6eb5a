package cylerel.shared.activity.booktrader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The column of ladder rows; while a batch of row changes is in update, it defers layout until
 * the batch ends.
 */
public class BookTraderTable extends LinearLayout {
    private boolean m_inUpdate;

    public BookTraderTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void inUpdate(boolean inUpdate) {
        m_inUpdate = inUpdate;
        if (!inUpdate) {
            requestLayout();
        }
    }

    @Override
    public void requestLayout() {
        if (!m_inUpdate) {
            super.requestLayout();
        }
    }
}
