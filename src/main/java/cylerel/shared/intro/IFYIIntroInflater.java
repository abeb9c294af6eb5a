package cylerel.shared.intro;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the view of an intro notice's expanded content, which the app draws itself.
 */
public interface IFYIIntroInflater {
    View inflate(ViewGroup parent);
}
