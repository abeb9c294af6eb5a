package cylerel.shared.app;

import cylerel.shared.bulletin.BulletinsMessageHandler;

/**
 * The notices the server sends on its own during a session, such as bulletins.
 */
public interface IAsyncNotificationManager {

    BulletinsMessageHandler bulletinsMessageHandler();
}
