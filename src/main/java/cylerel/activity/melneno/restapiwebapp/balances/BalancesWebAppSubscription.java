/*
 * Keeps the balances web app's session with the server. On subscribe it allocates an instance id,
 * builds a WebDrivenCommand of type BALANCES and registers it with Control; on unsubscribe it
 * unsets that same command and signs off. A local broadcast receiver, registered in the
 * constructor and unregistered in cleanup, drops the subscribed flag when the portfolio pages
 * editor closes. Received data is preprocessed as transparent server messages, the handshake takes
 * the server-side path with a version-only payload, and URLs come from BalancesURLLogic, which
 * returns false from each add flag it overrides.
 */
package cylerel.activity.melneno.restapiwebapp.balances;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.melneno.IWebDrivenContextProvider;
import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.app.TwsApp;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import org.json.JSONObject;

import melneno.RestWebAppType;
import melneno.WebDrivenCommand;
import melneno.WebDrivenHandshakePayload;

public class BalancesWebAppSubscription extends RestWebAppSubscription {

    /**
     * Kept so onUnsubscribe can unset the very command that onSubscribeImpl registered.
     */
    public WebDrivenCommand m_command;
    public final BroadcastReceiver m_broadCastsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseUtils.equals(intent.getAction(), "PortfolioPagesEditorClosed")) {
                // Closing the portfolio pages editor drops this subscription's subscribed flag.
                setSubscribed(false);
            }
        }};

    public BalancesWebAppSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppData) {
        super(key, webAppData);
        // Registered for the object's lifetime and removed only in cleanup.
        LocalBroadcastManager.getInstance(TwsApp.instance()).registerReceiver(m_broadCastsReceiver, new IntentFilter("PortfolioPagesEditorClosed"));
    }

    @Override
    public WebDrivenCommand.Type screenType() {
        return WebDrivenCommand.Type.BALANCES;
    }

    @Override
    public void onSubscribeImpl() {
        super.onSubscribeImpl();
        // The instance id must exist before the command is built, since the command is constructed
        // with instanceId().
        initInstanceId();
        WebDrivenCommand command = new WebDrivenCommand(processor(), instanceId(), screenType().type());
        Control.instance().setCommand(command);
        m_command = command;
    }

    @Override
    public void onUnsubscribe() {
        // The command is unset before signing off and before the base teardown runs.
        Control.instance().unsetCommand(m_command);
        signOff();
        super.onUnsubscribe();
    }

    @Override
    public String preProcessReceivedData(JSONObject transparentData) {
        return processTransparentMessageFromIserver(transparentData);
    }

    @Override
    public void doHandshake() {
        iServerHandshakeImpl();
    }

    @Override
    public WebDrivenHandshakePayload handshakePayload() {
        // The payload carries only the web-app version; its second argument is null and no extras
        // are added.
        return new WebDrivenHandshakePayload(webAppVersion(), null) {
            @Override
            public void putExtrasToPayload(JSONObject object) {}
        };
    }

    @Override
    public RestWebAppUrlLogic newLogicInstance() {
        return new BalancesURLLogic(this, RestWebAppType.BALANCES, m_webAppInitData);
    }

    @Override
    public void cleanup(IBaseFragment frag) {
        // Unregistered before the base cleanup, pairing with the registration in the constructor.
        LocalBroadcastManager.getInstance(TwsApp.instance()).unregisterReceiver(m_broadCastsReceiver);
        super.cleanup(frag);
    }

    @Override
    public String loggerName() {
        return "BalancesWebAppSubscription";
    }

    /**
     * Each add flag below returns false, leaving those optional parameters out; demo SSO skipping
     * follows the shared IWebDrivenContextProvider condition.
     */
    public static class BalancesURLLogic extends CombinatorLinkRequesterURLLogic {
        public BalancesURLLogic(IRestWebappProvider provider, RestWebAppType type, RestWebAppDataHolder initialData) {
            super(provider, type, initialData);
        }

        @Override
        public boolean allowSkipWebAppSsoForDemo() {
            return IWebDrivenContextProvider.allowSkipSSOCommonCondition();
        }

        @Override
        public boolean addConvertAndDepositSupport() {
            return false;
        }

        @Override
        public boolean addClientInfo() {
            return false;
        }

        @Override
        public boolean addLanguage() {
            return false;
        }

        @Override
        public boolean addSessionId() {
            return false;
        }

        @Override
        public boolean addTimeZone() {
            return false;
        }

        @Override
        public boolean addEnvironment() {
            return false;
        }

        @Override
        public boolean addTheme() {
            return false;
        }

        @Override
        public boolean addSharingSupports() {
            return false;
        }

        @Override
        public boolean addLeafSupports() {
            return false;
        }
    }
}
