package cylerel.activity.completelogin;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The screen with the CQE messages shown to a user when the login completes.
 */
public class CompleteLoginCQEMessagesActivity extends BaseActivity<BaseSubscription> {

    /** Extra with the name of the user the messages are for. */
    public static final String USER_NAME = "cylerel.activity.completelogin.userName";

    /**
     * Starts the screen for the given user name from the supplied context.
     */
    public static void startActivity(Context context, String userName) {
        final Intent intent = new Intent(context, CompleteLoginCQEMessagesActivity.class);
        intent.putExtra(USER_NAME, userName);
        context.startActivity(intent);
    }
}
