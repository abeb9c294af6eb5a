package cylerel.shared.activity.orders;

import android.widget.TextView;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

/**
 * The views of an order parameter row that the ticket reads besides its editor.
 */
public class OrderParamUiHolder {

    /** The label that names a row: its text, and the background that marks an invalid value. */
    public static class RowLabelWrapper {
        private final TextView m_label;

        public RowLabelWrapper(TextView label) {
            m_label = label;
        }

        public CharSequence getText() {
            return m_label.getText();
        }

        public void setText(CharSequence text) {
            m_label.setText(text);
        }

        public void setInvalid(boolean invalid) {
            m_label.setBackgroundColor(invalid ? L.getColor(R.color.order_entry_invalid_row_background) : 0);
        }
    }
}
