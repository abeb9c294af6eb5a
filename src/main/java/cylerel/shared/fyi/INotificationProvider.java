package cylerel.shared.fyi;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

/**
 * Opens the notification screens (FYI, bulletins, TWS push messages) and refreshes the
 * notification counters shown by activities.
 */
public interface INotificationProvider {

    void updateFyiCount(Activity context);

    void updateInNutshellFyiCount(Activity context);

    void openIBot(Activity context);

    /**
     * Handles a tap on the toolbar notification button by opening the source with unread items.
     */
    boolean onNotificationButtonClick();

    void openFyiScreen(Activity context, boolean expandLatestMessage);

    void openBulletinScreen(Activity context, int orderId);

    void openTwsPushMessages(Activity context, boolean expandLatestUnread);

    DialogFragment getBulletinFragmentDialog();
}
