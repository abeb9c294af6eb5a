package cylerel.activity.main;

import android.app.Activity;
import android.content.Intent;

import cylerel.shared.fyi.NotificationMode;
import cylerel.shared.interfaces.SharedFactory;

/**
 * Handles a tap on the notification control in the title bar: opens the notification screen on
 * the tab of the source the tap is for.
 */
public final class HeaderNotificationMgr {

    private HeaderNotificationMgr() {
    }

    /**
     * Opens the notification screen in the source's mode; false when there is no activity to open
     * it from. A screen that must run its own leave step (IAwayNavigationActivity) opens it from
     * that step.
     */
    public static boolean onHeaderControlClick(Activity activity, ClickSource source) {
        if (activity == null) {
            return false;
        }
        final Intent intent = new Intent(activity, SharedFactory.getClassProvider().getFyiIntentHandlingActivity());
        intent.putExtra("cylerel.fyi.notification_mode", source.mode().codeName());
        if (activity instanceof IAwayNavigationActivity) {
            ((IAwayNavigationActivity) activity).navigateAway(() -> activity.startActivity(intent));
        } else {
            activity.startActivity(intent);
        }
        return true;
    }

    /**
     * What the tap is for: unread TWS push messages, unread bulletins, or FYI notifications.
     */
    public enum ClickSource {
        TwsPush(NotificationMode.TWS_PUSH),
        Bulletin(NotificationMode.BULLETIN),
        Fyi(NotificationMode.FYI);

        private final NotificationMode m_mode;

        ClickSource(NotificationMode mode) {
            m_mode = mode;
        }

        public NotificationMode mode() {
            return m_mode;
        }
    }
}
