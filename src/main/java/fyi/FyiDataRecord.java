package fyi;

import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.model.FYINotification;

import java.util.Date;
import java.util.Objects;

/**
 * One FYI notice of the list with what the user's setting of its type says about it: whether its
 * disclaimer was read, whether the type is on and may be turned off.
 */
public class FyiDataRecord {
    private final FYINotification m_notification;
    private final FYIConfiguration m_config;

    /**
     * @param config the user's setting of the notice's type, or null when none is known
     */
    public FyiDataRecord(FYINotification notification, FYIConfiguration config) {
        m_notification = notification;
        m_config = config;
    }

    public FYINotification notification() {
        return m_notification;
    }

    public String id() {
        return m_notification.id();
    }

    public Date date() {
        return m_notification.date();
    }

    public String summary() {
        return m_notification.headline();
    }

    public String expandDetails() {
        return m_notification.content();
    }

    public boolean read() {
        return m_notification.read();
    }

    public void markAsRead() {
        m_notification.read(true);
    }

    /** Without a known setting the notice needs no disclaimer. */
    public boolean disclaimerRead() {
        return m_config == null || m_config.disclaimerRead();
    }

    public boolean subscribed() {
        return m_config == null || m_config.enabled();
    }

    public boolean canDisable() {
        return m_config != null && m_config.canDisable();
    }

    /**
     * Takes the server's version of the notice; true when the shown text or read state changed.
     * An expanded notice stays read.
     */
    public boolean update(FYINotification fromServer, boolean expanded) {
        final boolean changed = m_notification.read() != fromServer.read()
                || !Objects.equals(m_notification.headline(), fromServer.headline())
                || !Objects.equals(m_notification.content(), fromServer.content());
        final boolean read = m_notification.read();
        m_notification.update(fromServer);
        if (expanded && read) {
            m_notification.read(true);
        }
        return changed;
    }
}
