package cylerel.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field that takes only ASCII characters (as contract searches need); other characters
 * are dropped, and the listener is told the first of them.
 */
public class AsciiEditText extends AppCompatEditText {

    /**
     * Told about a character the field refused.
     */
    public interface OnInvalidCharacterListener {
        void onInvalidCharacter(char invalidChar);
    }

    private OnInvalidCharacterListener m_invalidCharacterListener;

    public AsciiEditText(Context context) {
        super(context);
        addAsciiFilter();
    }

    public AsciiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addAsciiFilter();
    }

    public AsciiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addAsciiFilter();
    }

    public void setInvalidCharacterListener(OnInvalidCharacterListener listener) {
        m_invalidCharacterListener = listener;
    }

    private void addAsciiFilter() {
        final InputFilter[] filters = getFilters();
        final InputFilter[] withAscii = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, withAscii, 0, filters.length);
        withAscii[filters.length] = this::filterAscii;
        setFilters(withAscii);
    }

    /**
     * The new text without its non-ASCII characters; null keeps it as it is.
     */
    private CharSequence filterAscii(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        char firstInvalid = 0;
        for (int i = start; i < end; i++) {
            final char c = source.charAt(i);
            if (c > 127) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                    firstInvalid = c;
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        if (kept == null) {
            return null;
        }
        if (m_invalidCharacterListener != null) {
            m_invalidCharacterListener.onInvalidCharacter(firstInvalid);
        }
        return kept;
    }
}
