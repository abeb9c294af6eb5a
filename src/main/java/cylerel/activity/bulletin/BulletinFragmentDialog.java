/*
 * Builds an alert dialog from the bulletins that the login subscription's notification manager
 * reports as unread. Their texts are joined by blank lines, or a no-bulletins text is shown when
 * there are none. OK marks exactly the listed bulletins as read, by key.
 */
package cylerel.activity.bulletin;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cylerel.shared.R;
import cylerel.shared.app.ILoginSubscription;
import cylerel.shared.bulletin.BulletinsMessageHandler;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;

import java.util.List;
import java.util.Map;

/**
 * Shows the unread server bulletins, one after the other; OK marks the shown ones read.
 */
public class BulletinFragmentDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BulletinsMessageHandler handler = bulletinsMessageHandler();
        // Without a login subscription the list is empty, so the dialog shows the no-bulletins
        // text. The OK loop then has nothing to iterate and never touches the null handler.
        final List<Map.Entry<String, String>> bulletins = handler != null ? handler.unreadBulletins() : List.of();
        final StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> bulletin : bulletins) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(bulletin.getValue());
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(L.getString(R.string.BULLETINS))
                .setMessage(text.length() > 0 ? text : L.getString(R.string.NO_BULLETINS))
                .setPositiveButton(L.getString(R.string.OK), (dialog, which) -> {
                    // This loops over the list captured when the dialog was built, so a bulletin
                    // that arrives while the dialog is open stays unread.
                    for (Map.Entry<String, String> bulletin : bulletins) {
                        handler.markAsRead(bulletin.getKey());
                    }
                })
                .create();
    }

    private static BulletinsMessageHandler bulletinsMessageHandler() {
        final ILoginSubscription loginSubscription = SharedFactory.getClient().loginSubscription();
        return loginSubscription != null ? loginSubscription.asyncNotificationManager().bulletinsMessageHandler() : null;
    }
}
