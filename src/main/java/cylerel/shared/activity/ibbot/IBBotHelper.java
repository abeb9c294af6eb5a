package cylerel.shared.activity.ibbot;

import android.app.Activity;
import android.content.Intent;

import cylerel.shared.interfaces.SharedFactory;

/**
 * Opens the IBot screen.
 */
public final class IBBotHelper {

    private IBBotHelper() {
    }

    /**
     * Opens IBot in its FYI mode, where it talks about the user's FYI notifications.
     */
    public static void openIBotInFYIMode(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SharedFactory.getClassProvider().getIBBotActivity());
        intent.putExtra("cylerel.bot.intent.id", "fyi2");
        intent.putExtra("fyi_bot_start", true);
        activity.startActivity(intent);
    }
}
