package cylerel.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text view for formatted values (amounts, ids) that follows the screen's privacy mode.
 */
public class FormattedTextView extends PrivacyModeTextView {
    public FormattedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
