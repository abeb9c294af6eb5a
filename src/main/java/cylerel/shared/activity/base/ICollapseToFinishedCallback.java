package cylerel.shared.activity.base;

import android.app.Activity;

/**
 * Told by the stack collapser which activity to stop at, and when the collapse is over.
 */
public interface ICollapseToFinishedCallback {

    /**
     * @param newTopActivity the activity left on top
     * @param bFinished true if the collapse reached its target
     */
    void onCollapseDone(Activity newTopActivity, boolean bFinished);

    boolean isFinalTaget(Activity activity);
}
