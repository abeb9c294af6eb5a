package cylerel.shared.msg;

import android.app.Activity;

/**
 * A suppressible message dialog made with its title and text at once; a null button text leaves
 * that button out.
 */
public class SuppressibleDialogEx extends SuppressibleDialog {

    public SuppressibleDialogEx(Activity activity, int dialogId, String title, String suppressText, String message) {
        super(activity, dialogId);
        if (title != null) {
            setTitle(title);
        }
        setMessage(message);
    }

    @Override
    public void setPositiveButton(CharSequence text, Runnable action) {
        if (text != null) {
            super.setPositiveButton(text, action);
        }
    }

    @Override
    public void setNegativeButton(CharSequence text, Runnable action) {
        if (text != null) {
            super.setNegativeButton(text, action);
        }
    }
}
