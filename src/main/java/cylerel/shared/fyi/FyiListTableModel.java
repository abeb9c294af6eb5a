package cylerel.shared.fyi;

import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.configuration.IFYIActiveConfigurationResponse;
import feature.fyi.lib.model.FYINotification;
import feature.fyi.lib.model.FYIType;

import fyi.FYIManager;
import fyi.IFYIManagerListener;

import cylerel.shared.app.BaseClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The FYI notices of the list screen, newest first, as FYIManager reports them while the model
 * is subscribed. Listeners are told of every change through fireTableChanged, on the thread that
 * made it.
 */
public class FyiListTableModel implements IFYIManagerListener {

    /**
     * What the list says while it has no notices.
     */
    public enum EmptyStatus {
        LOADING,
        NO_NOTIFICATIONS
    }

    private final Object m_lock = new Object();
    private final List<FYINotification> m_rows = new ArrayList<>();
    private final List<Runnable> m_listeners = new CopyOnWriteArrayList<>();
    private volatile EmptyStatus m_emptyStatus = EmptyStatus.NO_NOTIFICATIONS;
    private volatile int m_unreadCount;
    private volatile boolean m_subscribed;
    private volatile List<FYIConfiguration> m_configs = new ArrayList<>();

    public void setEmptyStatus(EmptyStatus emptyStatus) {
        m_emptyStatus = emptyStatus;
    }

    public EmptyStatus emptyStatus() {
        return m_emptyStatus;
    }

    public void addListener(Runnable listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(Runnable listener) {
        m_listeners.remove(listener);
    }

    public void fireTableChanged() {
        for (Runnable listener : m_listeners) {
            listener.run();
        }
    }

    /**
     * Starts listening to FYIManager, which first hands over the notices it holds, and asks for
     * the first notices if fewer are held.
     */
    public void subscribeData() {
        final FYIManager fyiManager = fyiManager();
        if (fyiManager != null && !m_subscribed) {
            m_subscribed = true;
            fyiManager.getOrRequestActiveFYIConfigurations(new IFYIActiveConfigurationResponse() {
                @Override
                public void process(int reqId, List<FYIConfiguration> configurations) {
                    m_configs = configurations;
                }

                @Override
                public void onOK(int reqId) {
                }

                @Override
                public void error(String errorMessage) {
                }
            });
            fyiManager.addFyiListener(this);
            fyiManager.getInitialNotificationsIfNeeded();
        }
    }

    public void unsubscribeData() {
        final FYIManager fyiManager = fyiManager();
        m_subscribed = false;
        if (fyiManager != null) {
            fyiManager.removeFyiListener(this);
        }
    }

    /**
     * Asks FYIManager for older notices; they arrive through notificationReceived.
     */
    public void loadMore() {
        final FYIManager fyiManager = fyiManager();
        if (fyiManager != null) {
            fyiManager.getMoreNotifications();
        }
    }

    /**
     * True while the server may have older notices than those held.
     */
    public boolean hasMore() {
        final FYIManager fyiManager = fyiManager();
        return fyiManager != null && fyiManager.hasMoreFyi();
    }

    /**
     * A copy of the notices, newest first.
     */
    public List<FYINotification> rows() {
        synchronized (m_lock) {
            return new ArrayList<>(m_rows);
        }
    }

    /**
     * The user's setting of the FYI type, or null when none is known.
     */
    public FYIConfiguration config(FYIType type) {
        for (FYIConfiguration config : m_configs) {
            if (config.type().equals(type)) {
                return config;
            }
        }
        return null;
    }

    public int unreadCount() {
        return m_unreadCount;
    }

    @Override
    public void updateUnreadCount(int unreadCount) {
        m_unreadCount = unreadCount;
        fireTableChanged();
    }

    /**
     * A notice already held under the same id is replaced.
     */
    @Override
    public void notificationReceived(List<FYINotification> notifications) {
        synchronized (m_lock) {
            for (FYINotification notification : notifications) {
                final int index = indexOf(notification.id());
                if (index >= 0) {
                    m_rows.set(index, notification);
                } else {
                    m_rows.add(notification);
                }
            }
            m_rows.sort(Comparator.comparing(FYINotification::date, Comparator.nullsLast(Comparator.reverseOrder())));
        }
        m_emptyStatus = EmptyStatus.NO_NOTIFICATIONS;
        fireTableChanged();
    }

    @Override
    public void notificationUpdated(FYINotification notification, List<FYIConfiguration> configurations) {
        m_configs = configurations;
        synchronized (m_lock) {
            final int index = indexOf(notification.id());
            if (index >= 0) {
                m_rows.get(index).update(notification);
            }
        }
        fireTableChanged();
    }

    @Override
    public void activeConfigUpdated(List<FYIConfiguration> configurations) {
        m_configs = configurations;
        fireTableChanged();
    }

    @Override
    public void noMoreNotifications() {
        fireTableChanged();
    }

    private int indexOf(String id) {
        for (int i = 0; i < m_rows.size(); i++) {
            if (m_rows.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static FYIManager fyiManager() {
        final BaseClient client = BaseClient.instance();
        return client != null ? client.fyiManager() : null;
    }
}
