/*
 * Adds a checked flag to an image view and reports it as state_checked in the drawable state, so a
 * state-list drawable can switch its image. setChecked refreshes the drawable state only when the
 * flag actually changes.
 */
package cylerel.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with a checked state: its drawable follows state_checked.
 */
public class CheckableImageView extends AppCompatImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean m_checked;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if (m_checked != checked) {
            m_checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return m_checked;
    }

    @Override
    public void toggle() {
        setChecked(!m_checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room for the state_checked entry merged below; the base
        // array has no space for it otherwise.
        final int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (m_checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
