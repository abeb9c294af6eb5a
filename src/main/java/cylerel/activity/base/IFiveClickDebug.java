package cylerel.activity.base;

import android.view.View;

/**
 * It acts like {@link android.view.View.OnClickListener} but for 5 clicks.
 */
public interface IFiveClickDebug {

    /**
     * Define where the fifth button is and install a plain click listener on it to help simulate 5 clicks
     * @return true if fifth button is found and listener was installed.
     */
    boolean installFifthClick();

    /**
     * Click action for the fifth button which is already properly recognized.
     */
    void onFifthClick();

    /**
     * The view tied to the five-click gesture set up through installFifthClick.
     */
    View fifthClickView();
}
