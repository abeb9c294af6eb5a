package fyi.intro;

import feature.fyi.lib.model.FYINotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's intro notices and their read state for the FYI list.
 */
public class FYIIntroManager implements IFYIBaseIntroManager {
    private final List<FYINotification> m_intros;

    public FYIIntroManager(List<? extends FYINotification> intros) {
        m_intros = new ArrayList<>(intros);
    }

    @Override
    public synchronized int unReadIntrosCount() {
        int count = 0;
        for (FYINotification intro : m_intros) {
            if (!intro.read()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The intros not yet among the notices.
     */
    @Override
    public synchronized List<FYINotification> introsToInject(List<FYINotification> notifications) {
        final List<FYINotification> out = new ArrayList<>(m_intros);
        out.removeAll(notifications);
        return out;
    }

    @Override
    public synchronized boolean markNotificationRead(String notificationId) {
        for (FYINotification intro : m_intros) {
            if (intro.id().equals(notificationId)) {
                intro.read(true);
                return true;
            }
        }
        return false;
    }
}
