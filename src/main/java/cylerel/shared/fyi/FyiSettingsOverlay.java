package cylerel.shared.fyi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cylerel.shared.ui.component.RangeSeekBar;

/**
 * Shows the value of the thumb being dragged on an FYI settings range bar, above the bar.
 */
public class FyiSettingsOverlay extends AppCompatTextView {

    public FyiSettingsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param value the dragged thumb's value, or null when the drag ended
     */
    public void onSeekBarChanged(RangeSeekBar bar, String value) {
        if (value == null) {
            setVisibility(View.GONE);
            return;
        }
        final int[] barLocation = new int[2];
        final int[] parentLocation = new int[2];
        bar.getLocationInWindow(barLocation);
        ((View) getParent()).getLocationInWindow(parentLocation);
        setText(value);
        setTranslationY(barLocation[1] - parentLocation[1] - getHeight());
        setVisibility(View.VISIBLE);
    }
}
