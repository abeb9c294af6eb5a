package cylerel.shared.activity.root;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * An activity that hosts the root pages as fragments and can switch between them in place.
 */
public interface IRootContainer {

    /**
     * Shows the page of the given fragment class; args become the fragment arguments and may be
     * null.
     */
    void switchPage(Class<? extends Fragment> fragmentClass, Bundle args);
}
