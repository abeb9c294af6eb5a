package cylerel.activity.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import control.Control;

import cylerel.app.R;
import cylerel.shared.app.AppStartupParamsMgr;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;

/**
 * The welcome screen shown before login (standard build), where a start-up mode that needs no
 * login lands (a promotion link): the mode runs here, and Log In opens the login screen.
 */
public class WelcomeActivity extends BaseStartupActivity {

    /**
     * @param newTask start the welcome screen as the root of a new task, dropping the screens
     *                that were open (as after a logout)
     */
    public static Intent createStartIntent(Context context, boolean newTask) {
        final Intent intent = new Intent(context, WelcomeActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final FrameLayout root = new FrameLayout(this);
        final Button logIn = new Button(this);
        logIn.setId(R.id.log_in_button);
        logIn.setText(L.getString(R.string.LOG_IN));
        logIn.setOnClickListener(v -> {
            Config.INSTANCE.welcomeSecreen(true);
            startLoginActivity(this, false);
        });
        root.addView(logIn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setContentView(root);

        final AppStartupParamsMgr.StartupMode mode = AppStartupParamsMgr.currentMode();
        if (mode != null && mode.loginMode() != AppStartupParamsMgr.LoginMode.LOGIN_REQUIRED && !Control.instance().isLoggedIn()) {
            mode.proceedInMode(this);
        }
    }
}
