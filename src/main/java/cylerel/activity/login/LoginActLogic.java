package cylerel.activity.login;

import android.view.View;

import com.ib.auth.AuthToken;

import control.LoginTelemetryManager;

import cylerel.app.R;
import cylerel.shared.activity.login.BaseLoginActLogic;
import cylerel.shared.activity.login.ILoginActProvider;

import java.util.Map;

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

    /** The second-factor device the user chose last, or null. */
    public static AuthToken lastSecondFactor(String userName) {
        return userName != null ? readUserTokensFromConfig().get(userName) : null;
    }

    /** Remembers the device the user chose, for the user's next login. */
    public static void rememberSecondFactor(String userName, AuthToken token) {
        Map<String, AuthToken> lastTokenPerUser = readUserTokensFromConfig();
        lastTokenPerUser.put(userName, token);
        saveUserTokensToConfig(lastTokenPerUser);
    }

    /** The user asked for another device: the remembered one is dropped. */
    public static void forgetSecondFactor(String userName) {
        clearLastUsedTokenIfNeeded(userName);
    }

    /** Whether the build offers to sign up: not the China build, nor a white-labelled one. */
    public static boolean allowSignUp(boolean cnBuild, boolean whiteLabeled) {
        return !cnBuild && !whiteLabeled;
    }
}
