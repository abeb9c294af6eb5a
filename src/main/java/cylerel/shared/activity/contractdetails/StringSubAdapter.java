package cylerel.shared.activity.contractdetails;

import amc.util.TwsColor;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import cylerel.shared.ui.component.PrivacyDisplayMode;
import cylerel.shared.ui.component.PrivacyModeTextView;
import cylerel.shared.util.BaseUIUtil;

/**
 * Encapsulate handling a string with color.
 * <p/>
 * This is useful for lists of the same text views with same
 * interface - text view inside parent.
 * <p/>
 * There are several shortcuts to handle color, colors and other
 * calls that make them easier to use.
 */
public class StringSubAdapter {
    /**
     * Shown instead of null or empty text. The shorter constructors default it to a single space.
     */
    public String m_emptyString = null;
    public final TextView m_field;
    public View m_parent;
    public final int m_defaultTextColor;

    public StringSubAdapter(final View parent, final int textFieldId, PrivacyDisplayMode privacyMode) {
        this(parent, textFieldId, privacyMode, " ");
    }

    public StringSubAdapter(final View parent, final int textFieldId, PrivacyDisplayMode privacyMode, final String emptyString) {
        this(parent, textFieldId, privacyMode, true, emptyString);
    }

    /**
     * Add adapter from a parent view that is used to "find" the field that will
     * be used to display a string.
     *
     * @param parent           parent view containing a text view with that id.
     * @param textFieldId      view id to be used during a search.
     * @param emptyString      that is set if string is set to null or empty to
     *                         display not only an empty field.
     * @param applyEmptyString if true empty string will be set to the field
     *                         immediately.
     * @param privacyMode privacy mode that allows text view to know if user requested to hide the data.
     */
    public StringSubAdapter(final View parent, final int textFieldId, PrivacyDisplayMode privacyMode, final boolean applyEmptyString, final String emptyString) {
        m_parent = parent;
        // The result is dereferenced unconditionally below, so the parent must contain a TextView
        // with this id.
        m_field = BaseUIUtil.findTextView(parent, textFieldId);

        if (privacyMode != null && (m_field instanceof PrivacyModeTextView)) {
            ((PrivacyModeTextView) m_field).initPrivacyDisplayMode(privacyMode);
        }

        // Captured before any setColor call, so it is the layout's own color. It is restored when
        // setColor receives a color that BaseUtils.isNull treats as unset.
        m_defaultTextColor = m_field.getCurrentTextColor();
        m_emptyString = emptyString;
        if (applyEmptyString) {
            m_field.setText(emptyString);
        }
    }

    /**
     * Set text to the text field.
     *
     * @param text text to be set to the text field.
     */
    public void setText(CharSequence text) {
        if (BaseUtils.isNull(text)) {
            text = m_emptyString;
        }

        // The text is set and the parent re-laid out only when the text really changes, which
        // avoids layout passes on repeated identical updates.
        if (!BaseUtils.equals(text, m_field.getText().toString())) {
            m_field.setText(text);
            // Text changed, so the parent needs a new layout.
            m_parent.requestLayout();
        }
        // Only null, empty or " " clear the background. A custom placeholder such as "--" keeps
        // whatever background was set.
        if (noText(text)) {
            m_field.setBackgroundColor(TwsColor.TRANSPARENT);
        }
    }

    /**
     * Display based on string value with color based on some other value.
     *
     * @param text      to be displayed.
     * @param textColor optional secondary value that is used for
     *                  applying color to the displayed string.
     */
    public void setTextAndColor(CharSequence text, int textColor) {
        setText(text);
        setColor(textColor);
    }

    /**
     * Sets text color.
     *
     * @param color to set.
     */
    public void setColor(int color) {
        final ColorStateList textColors = m_field.getTextColors();
        // Compared against the default color of the current ColorStateList, so an unchanged color
        // causes no call.
        if (textColors.getDefaultColor() != color) {
            m_field.setTextColor(BaseUtils.isNull(color) ? m_defaultTextColor : color);
        }

    }

    /**
     * Set background color.
     *
     * In case of no text color is not used.
     * @param backgroundColor to set.
     */
    public void setBackgroundColor(final int backgroundColor) {
        // The decision uses the field's current text, so setText should run before this for the
        // new value to count.
        final String text = m_field.getText().toString();
        m_field.setBackgroundColor(noText(text) ? TwsColor.TRANSPARENT : backgroundColor);
    }

    /**
     * True for null or empty text, or for the single-space default placeholder.
     */
    public final boolean noText(CharSequence text) {
        return BaseUtils.isNull(text) || " ".equals(text);
    }

    public void setVisibility(int visibility) {
        if (m_field.getVisibility() != visibility) {
            m_field.setVisibility(visibility);
        }
    }

    /**
     * Sets string color and its background color.
     *
     * @param textColor to set.
     * @param backgroundColor to set.
     */
    public void setColors(int textColor, int backgroundColor) {
        // The text color is applied first, then the background, which is transparent when there is
        // no text.
        setColor(textColor);
        setBackgroundColor(backgroundColor);
    }

    /**
     * A null typeface keeps the platform default family with the given style, replacing any custom
     * family.
     */
    public void setTypefaceStyle(int typefaceStyle) {
        m_field.setTypeface(null, typefaceStyle);
    }

    public View parent() {
        return m_parent;
    }

    public TextView textView() {
        return m_field;
    }
}
