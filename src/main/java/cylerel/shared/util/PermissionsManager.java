package cylerel.shared.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks the user for the device permissions the app needs, when it lacks them.
 */
public final class PermissionsManager {
    /** The request code of the storage permission request. */
    public static final int EXTERNAL_STORAGE_REQUEST_CODE = 301;

    private PermissionsManager() {
    }

    /**
     * @return true when the permission to write to shared storage was asked for (the answer comes
     * later), false when the app may write already (always from Android 10 on, where the public
     * folders take the app's own files)
     */
    public static boolean requestExternalStoragePermissionsIfNeeded(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQUEST_CODE);
        return true;
    }
}
