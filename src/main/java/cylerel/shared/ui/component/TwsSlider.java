package cylerel.shared.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * "Slide to submit": a track with a text and a thumb the user drags to the end to submit. In
 * accessibility mode it is a plain button, and a tap submits.
 */
public class TwsSlider extends FrameLayout {
    /** Told when the user slid the thumb to the end, or tapped the slider in accessibility mode. */
    public interface OnSubmitListener {
        void swipeSubmit(View view);

        void pressSubmit(View view);
    }

    private final TextView m_text;
    private final View m_thumb;
    private OnSubmitListener m_listener;
    private boolean m_accessibilityMode;
    private float m_downX;

    public TwsSlider(Context context) {
        this(context, null);
    }

    public TwsSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_text = new TextView(context);
        m_text.setGravity(Gravity.CENTER);
        if (attrs != null) {
            final android.content.res.TypedArray text = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            m_text.setText(text.getText(0));
            text.recycle();
        }
        addView(m_text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_thumb = new View(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(m_thumb, new LayoutParams(size, LayoutParams.MATCH_PARENT, Gravity.START));
        setMinimumHeight(size);
        setClickable(true);
        setOnClickListener(v -> {
            if (m_accessibilityMode && m_listener != null) {
                m_listener.pressSubmit(this);
            }
        });
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        m_listener = listener;
    }

    /** In accessibility mode the thumb hides and a tap submits. */
    public void accessibilityMode(boolean on) {
        m_accessibilityMode = on;
        m_thumb.setVisibility(on ? GONE : VISIBLE);
        reset();
    }

    public void setText(CharSequence text) {
        m_text.setText(text);
    }

    public void sliderBackground(Drawable drawable) {
        setBackground(drawable);
    }

    public void thumbBackground(Drawable drawable) {
        m_thumb.setBackground(drawable);
    }

    public void backgroundTextColor(int color) {
        m_text.setTextColor(color);
    }

    /** Puts the thumb back at the start. */
    public void reset() {
        m_thumb.animate().cancel();
        m_thumb.setTranslationX(0);
    }

    /** Stops a running thumb animation (when the screen goes). */
    public void cleanupAnimation() {
        m_thumb.animate().cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_accessibilityMode || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        float end = getWidth() - m_thumb.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                m_thumb.setTranslationX(Math.max(0, Math.min(end, event.getX() - m_downX)));
                return true;
            case MotionEvent.ACTION_UP:
                // The thumb must reach the last tenth of the track; otherwise it slides back.
                boolean submit = end > 0 && m_thumb.getTranslationX() >= end * 0.9f;
                m_thumb.animate().translationX(0).setDuration(150).start();
                if (submit && m_listener != null) {
                    m_listener.swipeSubmit(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Shows the slider submitted: the thumb at the end, until reset. */
    public void setSubmitted() {
        m_thumb.animate().cancel();
        m_thumb.setTranslationX(Math.max(0, getWidth() - m_thumb.getWidth()));
    }
}
