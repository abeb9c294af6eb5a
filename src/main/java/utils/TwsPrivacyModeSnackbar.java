package utils;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import cylerel.shared.R;
import cylerel.shared.ui.component.IPrivacyModeHolder;

/** Tells the user, in a snackbar, that privacy mode hides the amounts on the screen. */
public class TwsPrivacyModeSnackbar {

    /** Shows the snackbar when the fragment's activity is in privacy mode; returns whether it did. */
    public boolean showIfNeeded(Fragment fragment, View view) {
        return showIfNeeded(fragment, view, null);
    }

    /**
     * @param callback told when the snackbar is dismissed, or null
     * @return whether the snackbar was shown; when not, the callback is never called
     */
    public boolean showIfNeeded(Fragment fragment, View view, BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
        return showIfNeeded(fragment.getActivity(), view, callback);
    }

    /** Shows the snackbar when the activity is in privacy mode; returns whether it did. */
    public boolean showIfNeeded(Activity activity, View view) {
        return showIfNeeded(activity, view, null);
    }

    private boolean showIfNeeded(Activity activity, View view, BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
        if (view == null || !(activity instanceof IPrivacyModeHolder) || !((IPrivacyModeHolder) activity).privacyMode()) {
            return false;
        }
        Snackbar snackbar = Snackbar.make(view, R.string.PRIVACY_MODE_ENABLED, Snackbar.LENGTH_LONG);
        if (callback != null) {
            snackbar.addCallback(callback);
        }
        snackbar.show();
        return true;
    }
}
