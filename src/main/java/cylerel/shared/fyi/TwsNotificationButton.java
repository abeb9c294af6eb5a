/*
 * Shows on a text view the number of unread notices, the FYI manager's unread messages plus its
 * intro manager's unread intros, and starts the FYI activity named by the class provider when
 * tapped. While the view is attached to a window it keeps a listener registered with the FYI
 * manager and drops it on detach. The listener acts only on unread count changes, posting a
 * refresh that recomputes the total instead of using the count it was given.
 */
package cylerel.shared.fyi;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cylerel.shared.app.BaseClient;
import cylerel.shared.interfaces.SharedFactory;

import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.model.FYINotification;

import fyi.FYIManager;
import fyi.IFYIManagerListener;

import java.util.List;

/**
 * The notifications (FYI) button: shows the count of unread notices and opens the notifications
 * screen when tapped.
 */
public class TwsNotificationButton extends AppCompatTextView {

    public TwsNotificationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor so a button inflated from a layout opens the notifications
        // without further wiring.
        setOnClickListener(this::openNotifications);
    }

    /**
     * Shows the current count of unread notices; no text when there is none.
     */
    public void updateNotificationButton() {
        final int unread = unreadCount();
        // For example 3 unread messages and 1 unread intro show "4"; a total of 0 leaves the text
        // empty.
        setText(unread > 0 ? String.valueOf(unread) : "");
    }

    /** Keeps the count shown while the button is on screen. */
    private final IFYIManagerListener m_fyiListener = new IFYIManagerListener() {
        @Override
        public void updateUnreadCount(int unreadCount) {
            // post runs the refresh on the view's UI thread; the given count is ignored so that
            // unread intros are added in.
            post(() -> updateNotificationButton());
        }

        // These events leave the badge as it is; only updateUnreadCount refreshes it.
        @Override
        public void notificationReceived(List<FYINotification> notifications) {
        }

        @Override
        public void notificationUpdated(FYINotification notification, List<FYIConfiguration> configurations) {
        }

        @Override
        public void activeConfigUpdated(List<FYIConfiguration> configurations) {
        }

        @Override
        public void noMoreNotifications() {
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final BaseClient client = BaseClient.instance();
        if (client != null && client.fyiManager() != null) {
            // The same listener object is registered here and removed on detach, so the pair
            // matches.
            client.fyiManager().addFyiListener(m_fyiListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        final BaseClient client = BaseClient.instance();
        if (client != null && client.fyiManager() != null) {
            // Unregistered before the view finishes detaching, so no refresh is posted afterwards.
            client.fyiManager().removeFyiListener(m_fyiListener);
        }
        super.onDetachedFromWindow();
    }

    private void openNotifications(View view) {
        final Context context = getContext();
        context.startActivity(new Intent(context, SharedFactory.getClassProvider().getFyiActivity()));
    }

    private static int unreadCount() {
        final BaseClient client = BaseClient.instance();
        final FYIManager fyiManager = client != null ? client.fyiManager() : null;
        if (fyiManager == null) {
            return 0;
        }
        // The intro part counts only when an intro manager exists; otherwise the messages alone
        // are the total.
        return fyiManager.m_unreadMessages
                + (fyiManager.m_fyiIntroManager != null ? fyiManager.m_fyiIntroManager.unReadIntrosCount() : 0);
    }
}
