package cylerel.shared.app;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Base of the app's own dialogs that the activity manages by id: an AppCompat alert dialog over
 * the activity, whose subclass sets its view.
 */
public class AppCompatBaseDialog extends AlertDialog {

    public AppCompatBaseDialog(Activity activity) {
        super(activity);
    }
}
