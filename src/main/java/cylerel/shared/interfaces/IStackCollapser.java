package cylerel.shared.interfaces;

import android.app.Activity;

import cylerel.shared.activity.base.ICollapseToFinishedCallback;

import utils.ICriteria;

public interface IStackCollapser {

    /**
     * Collapses the activity stack down to the given activity class.
     *
     * @param callerActivity the calling activity
     * @param byClass class identifier
     * @param callback Callback that's called once collapsing is done
     */
    void collapseTo(Activity callerActivity, Class byClass, ICollapseToFinishedCallback callback);

    /**
     * Same as the class overload, but stops at the activity matched by criteria; callback runs
     * once collapsing is done.
     */
    void collapseTo(Activity callerActivity, ICriteria criteria, ICollapseToFinishedCallback callback);
}
