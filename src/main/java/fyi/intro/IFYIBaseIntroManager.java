package fyi.intro;

import feature.fyi.lib.model.FYINotification;

import java.util.List;

/**
 * Intro notices the app shows among the FYI notices (they come from the app, not the server),
 * with their own read state.
 */
public interface IFYIBaseIntroManager {

    int unReadIntrosCount();

    /**
     * The intros to show with these notices.
     */
    List<FYINotification> introsToInject(List<FYINotification> notifications);

    /**
     * Marks the intro with this id read.
     *
     * @return false when the id is not an intro's
     */
    boolean markNotificationRead(String notificationId);
}
