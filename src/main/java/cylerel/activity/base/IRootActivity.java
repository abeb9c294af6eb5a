package cylerel.activity.base;

import cylerel.util.RootActivityDescription;

/**
 * Root activity is supposed to be the activity that is used to launch app.
 */
public interface IRootActivity {
    /**
     * Each launching activity supplies its own RootActivityDescription.
     */
    RootActivityDescription description();
}
