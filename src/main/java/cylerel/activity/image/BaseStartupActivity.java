package cylerel.activity.image;

import android.app.Activity;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.app.Client;
import cylerel.app.LoginSubscription;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Base of the screens shown before login (welcome, login help): they hand on to the login screen.
 */
public abstract class BaseStartupActivity extends BaseActivity<BaseSubscription> {

    /**
     * Whether an OAuth (Zenith/DH) login was authorized and now waits for the provider's answer.
     */
    public static boolean zenithAuthStarted() {
        return Client.instance().loginSubscription().dhAuthorizationStarted();
    }

    /**
     * Opens the login screen of the build's flavour.
     *
     * @param clearTop drop the screens above an open login screen
     */
    public static void startLoginActivity(Activity activity, boolean clearTop) {
        final Intent intent = new Intent(activity, LoginSubscription.loginActivityClass());
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }
}
