package cylerel.shared.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a spinning progress bar and an optional message, kept as a fragment so that it
 * can be found again by its tag after the screen is made again.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String MESSAGE = "message";

    /**
     * @param cancelable whether back or a tap outside closes the dialog
     * @param message the text beside the progress bar, or null for none
     */
    public void init(boolean cancelable, String message) {
        setCancelable(cancelable);
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(requireContext()));
        String message = getArguments() != null ? getArguments().getString(MESSAGE) : null;
        if (message != null) {
            TextView text = new TextView(requireContext());
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            content.addView(text);
        }
        return new AlertDialog.Builder(requireContext()).setView(content).create();
    }
}
