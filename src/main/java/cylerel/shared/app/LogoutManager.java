package cylerel.shared.app;

import android.content.Context;
import android.content.Intent;

import control.Control;
import control.LogoutState;
import cylerel.app.LoginSubscription;
import cylerel.app.TwsApp;
import cylerel.shared.interfaces.SharedFactory;
import login.LoginMessage;
import utils.S;

/**
 * Ends the session: tells the server, closes the connection and shows the login screen again.
 */
public final class LogoutManager {

    private LogoutManager() {
    }

    /**
     * Logs the user out for the given reason.
     */
    public static void applicationLogOut(LogoutState state) {
        S.log("LogoutManager: logout, " + state, true);
        AutoLogoutMgr.loggingOut(true);
        try {
            final Control control = Control.instance();
            control.sendMessage(LoginMessage.createClientDisconnectRequest());
            control.disconnect("logout: " + state, false);
            SharedFactory.getClient().onLoggedOut();
            // A logout by the user ends the kept session token and the start-up mode.
            BaseClient.instance().stAccessController().clearTokenData();
            AppStartupParamsMgr.onLogout(state);
        } finally {
            AutoLogoutMgr.loggingOut(false);
        }
        final Context context = TwsApp.instance();
        context.startActivity(new Intent(context, LoginSubscription.loginActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
