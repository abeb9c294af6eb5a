package cylerel.shared.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A counter badge: a text view that shows its count and is gone while it has none.
 */
public class CounterBadgeTextView extends AppCompatTextView {

    public CounterBadgeTextView(Context context) {
        super(context);
    }

    public CounterBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
