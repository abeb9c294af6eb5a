package cylerel.activity.main;

/**
 * A screen that must run its own step (such as a confirmation) before the user is taken away from
 * it; the navigation goes on only when that step calls the action back.
 */
public interface IAwayNavigationActivity {

    /**
     * Runs this screen's leave step, then the action that opens the other screen.
     */
    void navigateAway(Runnable action);
}
