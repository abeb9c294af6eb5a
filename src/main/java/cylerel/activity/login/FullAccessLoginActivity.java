package cylerel.activity.login;

import android.view.View;

import cylerel.app.R;
import cylerel.shared.activity.login.BaseLoginActLogic;
import cylerel.shared.activity.login.ILoginActProvider;

/**
 * Full access login of the standard build: the current paid user enters the password again to
 * leave read-only mode or to log in live again.
 */
public class FullAccessLoginActivity extends BaseFullAccessLoginActivity<FullAccessLoginActivity.FullAccessLoginLogic> {

    @Override
    public FullAccessLoginLogic provideLoginLogic() {
        return new FullAccessLoginLogic(this);
    }

    @Override
    public int contentLayoutId() {
        return R.layout.login;
    }

    /**
     * The login button starts the paid login with the typed password.
     */
    public static class FullAccessLoginLogic extends BaseLoginActLogic {

        public FullAccessLoginLogic(ILoginActProvider provider) {
            super(provider, R.string.LOG_IN, 0);
            // the session's paper or live choice, as the login screen made it
            setupTradingMode();
        }

        @Override
        public void onLoginClick(View loginButton) {
            m_provider.onPaidLoginClick(null);
        }
    }
}
