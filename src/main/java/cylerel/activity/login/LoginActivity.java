package cylerel.activity.login;

import cylerel.app.R;

/**
 * The login screen of the standard build, the app's launcher.
 */
public class LoginActivity extends BaseMainLoginActivity<LoginActLogic> {

    @Override
    public LoginActLogic provideLoginLogic() {
        return new LoginActLogic(this);
    }

    @Override
    public int contentLayoutId() {
        return R.layout.login;
    }
}
