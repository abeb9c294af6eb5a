package cylerel.shared.fyi;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cylerel.shared.app.BaseClient;
import cylerel.shared.interfaces.SharedFactory;

import fyi.FYIManager;

/**
 * The notifications (FYI) button: shows the count of unread notices and opens the notifications
 * screen when tapped.
 */
public class TwsNotificationButton extends AppCompatTextView {

    public TwsNotificationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this::openNotifications);
    }

    /**
     * Shows the current count of unread notices; no text when there is none.
     */
    public void updateNotificationButton() {
        final int unread = unreadCount();
        setText(unread > 0 ? String.valueOf(unread) : "");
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
        return fyiManager.m_unreadMessages
                + (fyiManager.m_fyiIntroManager != null ? fyiManager.m_fyiIntroManager.unReadIntrosCount() : 0);
    }
}
