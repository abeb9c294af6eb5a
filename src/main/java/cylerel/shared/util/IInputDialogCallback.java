/*
 * A callback for a text-input dialog. Its Wrapper pairs the Dialog with its EditText so both can
 * be passed around as one value.
 */
package cylerel.shared.util;

import android.app.Dialog;
import android.widget.EditText;

public interface IInputDialogCallback {
    public boolean onOK(String str);


    public static class Wrapper {
        public final Dialog m_dialog;
        public final EditText m_textField;

        public Wrapper(Dialog dialog, EditText field) {
            this.m_dialog = dialog;
            this.m_textField = field;
        }

        public Dialog dialog() {
            return m_dialog;
        }

        public EditText textField() {
            return m_textField;
        }
    }
}
