package cylerel.activity.login;

import android.content.Intent;
import android.os.Bundle;

import control.AllowedFeatures;

import cylerel.app.Client;
import cylerel.app.LoginSubscription;
import cylerel.app.R;
import cylerel.shared.activity.login.BaseLoginActLogic;
import cylerel.shared.interfaces.SharedFactory;

/**
 * The login screen of the standard build, the app's launcher (in other flavours it opens their start screen).
 */
public class LoginActivity extends BaseMainLoginActivity<LoginActLogic> {

    /**
     * A launch that asks for it logs in at once (auto-login from the launch extras), unless a
     * start-up mode came with it.
     */
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        if (isFinishing()) {
            // a start-up mode took the launch to another screen
            return;
        }
        if (LoginSubscription.loginActivityClass() != LoginActivity.class) {
            // the launcher of another flavour's build hands on to its start: the Impact welcome, the HSBC login
            final Intent start = AllowedFeatures.useHsbcUi() ? new Intent(this, LoginSubscription.loginActivityClass())
                    : SharedFactory.getClassProvider().getWelcomeActivityIntent(this);
            startActivity(start.setData(getIntent().getData()).putExtras(getIntent()));
            finish();
            return;
        }
        if (!Client.instance().isLoginStarted()
                && BaseLoginActLogic.attemptAutoLogin(savedInstanceState, Client.instance().loginSubscription().allowLogin(), getIntent())) {
            m_autoLoginInProgress = true;
        }
    }

    @Override
    public LoginActLogic provideLoginLogic() {
        return new LoginActLogic(this);
    }

    @Override
    public int contentLayoutId() {
        return R.layout.login;
    }
}
