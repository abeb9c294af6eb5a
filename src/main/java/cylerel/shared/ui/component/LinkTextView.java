package cylerel.shared.ui.component;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose links are clickable; a callback set with linkClickCallback runs on a link
 * click, instead of or before the link's own target.
 */
public class LinkTextView extends AppCompatTextView {

    private Runnable m_linkClickCallback;
    private boolean m_replaceLinkTarget;
    private boolean m_underline = true;

    public LinkTextView(Context context) {
        this(context, null);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * @param callback runs on a click on any link of the text
     * @param replaceLinkTarget true to run only the callback, false to open the link's target
     *                          after it
     */
    public void linkClickCallback(Runnable callback, boolean replaceLinkTarget) {
        m_linkClickCallback = callback;
        m_replaceLinkTarget = replaceLinkTarget;
        setText(getText(), BufferType.SPANNABLE);
    }

    /**
     * Links are drawn without underline from now on.
     */
    public void stripUnderLines() {
        m_underline = false;
        setText(getText(), BufferType.SPANNABLE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(wrapLinks(text), type);
    }

    private CharSequence wrapLinks(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return text;
        }
        final SpannableString result = new SpannableString(text);
        for (URLSpan span : result.getSpans(0, result.length(), URLSpan.class)) {
            final int start = result.getSpanStart(span);
            final int end = result.getSpanEnd(span);
            final int flags = result.getSpanFlags(span);
            result.removeSpan(span);
            result.setSpan(new LinkSpan(span.getURL()), start, end, flags);
        }
        return result;
    }

    private class LinkSpan extends URLSpan {
        LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            if (m_linkClickCallback != null) {
                m_linkClickCallback.run();
                if (m_replaceLinkTarget) {
                    return;
                }
            }
            super.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(m_underline);
        }
    }
}
