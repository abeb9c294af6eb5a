/*
 * Shows a message dialog whose content comes only from its argument bundle. createFragmentBundle
 * writes the keys, and onCreateDialog reads them back with requireArguments, so the bundle must be
 * set as the arguments before the dialog is built. Button taps, cancel and dismiss are each passed
 * to the listener along with the id taken from the same arguments. The listener is a plain field
 * and not part of the bundle, so a recreated fragment has none until
 * setOnAlertDialogFragmentListener is called again.
 */
package cylerel.shared.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cylerel.shared.activity.launcher.BaseDialogFragment;

/**
 * A message dialog kept as a fragment (so it outlives a configuration change): id, title, message
 * and up to two buttons come in the arguments of createFragmentBundle; the buttons, a cancel and the
 * dismiss are told to the listener with that id.
 */
public class AlertDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {
    /**
     * These keys are shared by createFragmentBundle, onCreateDialog and id(); changing one use
     * without the others breaks the lookup.
     */
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positiveButton";
    private static final String NEGATIVE = "negativeButton";
    private static final String CANCELABLE = "cancelable";

    /** Told of the dialog's buttons, cancel and dismiss, with the dialog's id. */
    public interface IAlertDialogFragmentListener {
        void onClick(int id, DialogInterface dialog, int which);

        void onCancel(int id, DialogInterface dialog);

        void onDismiss(int id, DialogInterface dialog);
    }

    private IAlertDialogFragmentListener m_listener;

    /**
     * The dialog is cancelable by default.
     */
    public static Bundle createFragmentBundle(int id, String title, String message, String positiveButton, String negativeButton) {
        return createFragmentBundle(id, title, message, positiveButton, negativeButton, true);
    }

    public static Bundle createFragmentBundle(int id, String title, String message, String positiveButton, String negativeButton,
                                              boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putInt(ID, id);
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        bundle.putString(POSITIVE, positiveButton);
        bundle.putString(NEGATIVE, negativeButton);
        bundle.putBoolean(CANCELABLE, cancelable);
        return bundle;
    }

    /**
     * Without a listener, every callback below is dropped silently.
     */
    public void setOnAlertDialogFragmentListener(IAlertDialogFragmentListener listener) {
        m_listener = listener;
    }

    @Override
    public String logPrefix() {
        return "AlertDialogFragment";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Defaults to cancelable when the key is absent, for example when the bundle was not built
        // by createFragmentBundle.
        setCancelable(args.getBoolean(CANCELABLE, true));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A null title or button label leaves that part out; with negativeButton null, the dialog
        // shows only the positive button.
        if (args.getString(TITLE) != null) {
            builder.setTitle(args.getString(TITLE));
        }
        builder.setMessage(args.getString(MESSAGE));
        if (args.getString(POSITIVE) != null) {
            builder.setPositiveButton(args.getString(POSITIVE), this);
        }
        if (args.getString(NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(NEGATIVE), this);
        }
        return builder.create();
    }

    /**
     * Returns 0 when there are no arguments, so an id of 0 looks the same as a missing bundle.
     */
    private int id() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ID) : 0;
    }

    /**
     * Both buttons use this listener, so which is DialogInterface.BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (m_listener != null) {
            m_listener.onClick(id(), dialog, which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The superclass handling runs before the listener is told.
        super.onCancel(dialog);
        if (m_listener != null) {
            m_listener.onCancel(id(), dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (m_listener != null) {
            m_listener.onDismiss(id(), dialog);
        }
    }
}
