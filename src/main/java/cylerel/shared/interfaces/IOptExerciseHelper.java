/*
 * Starts an option-exercise screen for a contract id that is passed as a string.
 */
package cylerel.shared.interfaces;

import android.app.Activity;

public interface IOptExerciseHelper {
    void startActivity(Activity activity, String conid);
}
