package fyi;

import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.model.FYINotification;

import java.util.List;

/**
 * Told by FYIManager about the notices, the unread count and the user's FYI settings; each but the
 * notices received may be left out.
 */
public interface IFYIManagerListener {

    /**
     * @param unreadCount unread notices plus unread intros
     */
    default void updateUnreadCount(int unreadCount) {
    }

    /**
     * New notices, or on registering all notices held.
     */
    void notificationReceived(List<FYINotification> notifications);

    default void notificationUpdated(FYINotification notification, List<FYIConfiguration> configurations) {
    }

    default void activeConfigUpdated(List<FYIConfiguration> configurations) {
    }

    default void noMoreNotifications() {
    }
}
