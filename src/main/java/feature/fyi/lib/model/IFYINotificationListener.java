package feature.fyi.lib.model;

import java.util.List;

/**
 * Told by the FYI engine about notices and the unread count.
 */
public interface IFYINotificationListener {

    /**
     * Why the unread count changed.
     */
    enum CountUpdateType {
        /** The count the server gave on subscribing. */
        TOTAL,
        /** New notices arrived. */
        NEW,
        /** A notice was marked read or unread. */
        READ
    }

    /**
     * What brought the notices: a request for more of them, or the subscription itself.
     */
    enum NotficationTypeUpdate {
        MORE,
        SUBSCRIPTION
    }

    /**
     * @param id the request id, or 0 for a count the server pushed
     */
    void updateUnreadCount(CountUpdateType countUpdateType, NotficationTypeUpdate notficationTypeUpdate, int id, int totalUnread);

    void notificationUpdated(NotficationTypeUpdate updateType, FYINotification notification);

    void notificationsReceived(NotficationTypeUpdate updateType, List<FYINotification> notifications);
}
