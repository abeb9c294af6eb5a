package cylerel.activity.login;

import android.os.Bundle;

import cylerel.app.Client;
import cylerel.app.R;
import cylerel.shared.activity.login.BaseLoginActLogic;

/**
 * The login screen of the standard build, the app's launcher.
 */
public class LoginActivity extends BaseMainLoginActivity<LoginActLogic> {

    /**
     * A launch that asks for it logs in at once (auto-login from the launch extras), unless a
     * start-up mode came with it.
     */
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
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
