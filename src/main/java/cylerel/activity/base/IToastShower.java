package cylerel.activity.base;

import androidx.core.util.Pair;

import notify.AsyncToastMessage;

/**
 * So far generic interface for any way we want to use to display a toast and have access to it in case it would matter
 */
public interface IToastShower {

    /**
     * By default the bottom sheet is allowed for any message.
     */
    default boolean allowToShowBottomSheet(AsyncToastMessage asyncToastMessage) {
        return true;
    }

    /**
     * Convenience overload that passes no removal action and 0 as the show duration to the
     * five-argument form.
     */
    default void showSnackBar(final String title, final String text, final Pair<String, Runnable> buttonIntroAction) {
        showSnackBar(title,  text, buttonIntroAction, null, 0);
    }
    void showBottomSheet(AsyncToastMessage asyncToastMessage);
    void showSnackBar(final String title, final String text, final Pair<String, Runnable> buttonIntroAction, final Runnable actionToRemove, int showSnackBarFor);
}
