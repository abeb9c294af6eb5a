package cylerel.activity.base;

import android.view.View;

/**
 * An activity showing the trade launchpad button, which shrinks and grows back as its page
 * scrolls.
 */
public interface TradeLaunchpadActivity {

    /**
     * The scrolling view moved; the button follows its scroll direction.
     */
    void shrinkExpandFab(View scrollingView);
}
