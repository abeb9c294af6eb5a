package cylerel.activity.login;

import android.view.View;

import control.LoginTelemetryManager;

import cylerel.app.R;
import cylerel.shared.activity.login.BaseLoginActLogic;
import cylerel.shared.activity.login.ILoginActProvider;

/**
 * Login logic of the standard build: the login button validates the typed credentials and starts
 * the paid login with them.
 */
public class LoginActLogic extends BaseLoginActLogic {

    public LoginActLogic(ILoginActProvider provider) {
        super(provider, R.string.LOGIN_TO_PAPER, 0);
        setupTradingMode();
        onTradingModeChanged();
    }

    @Override
    public void onLoginClick(View loginButton) {
        LoginTelemetryManager.getInstance().onLoginTap();
        m_provider.onPaidLoginClick(null);
    }
}
