package cylerel.shared.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.connect.UserType;

import cylerel.shared.interfaces.SharedFactory;
import login.UserCredentials;

/**
 * The demo login that a pre-login screen offers: it logs in the demo user, under the e-mail
 * address given when there is one.
 */
public final class DemoLoginLogic {

    /** The screen that offers the demo login. */
    public interface UIProvider {
        void showToast(int resId, int length);

        Activity activity();
    }

    private DemoLoginLogic() {
    }

    /**
     * Starts the demo login; email may be null for the anonymous demo user.
     */
    public static void startDemoLogin(String email, UIProvider provider) {
        final UserCredentials credentials = email == null
                ? UserCredentials.EDEMO
                : new UserCredentials(email, "", new LoadedTokenDataList(), false, UserType.DEMO);
        SharedFactory.getClient().loginSubscription().doDemoLogin(credentials);
    }

    /** The demo login shows no dialogs of its own: nothing to prepare. */
    public static void onPrepareDialog(int dialogId, Dialog dialog, Bundle args) {
    }

    /** The demo login shows no dialogs of its own: null lets the screen build the dialog. */
    public static Dialog onCreateDialog(Activity activity, int dialogId, Bundle args) {
        return null;
    }
}
