package cylerel.shared.persistent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import utils.S;

/**
 * Opens files that the app saved to the device's shared storage in the app the user has for them.
 */
public final class ExternalStorageUtility {

    private ExternalStorageUtility() {
    }

    /** Shows the file in a viewer of its type; a toast says so when there is none. */
    public static void openFile(File file, Activity activity, String mimeType) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(Intent.createChooser(intent, file.getName()));
        } catch (ActivityNotFoundException | SecurityException e) {
            S.err("ExternalStorageUtility: can't open " + file, e);
            Toast.makeText(activity, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }
}
