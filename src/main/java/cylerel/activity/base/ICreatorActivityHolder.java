/*
 * Reports whether a creator activity is needed and accepts that activity.
 */
package cylerel.activity.base;

import android.app.Activity;

public interface ICreatorActivityHolder {
    boolean requireCreatorActivity();
    void creatorActivity(Activity creatorActivity);
}
