/*
 * URL logic for lens web apps. It reads the current account's allocation id when constructed and
 * always adds the account to the URL. The init data's all-accounts value serves both the
 * all-accounts and the non-account case. When built with supportsLensStatesChanges, it registers
 * with LensStatesManager in subscribe and unregisters in destroy. On a real user-state change it
 * then reloads the web app on the UI thread.
 */
package cylerel.activity.melneno.restapiwebapp.lens;

import account.Account;

import android.app.Activity;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

public abstract class LensWebAppUrlLogic extends CombinatorLinkRequesterURLLogic implements LensStatesManager.StateChangeListener {
    public String m_currentAccountCode;
    public final boolean  m_supportsLensStatesChanges;

    public LensWebAppUrlLogic(RestWebAppUrlLogic.IRestWebappProvider webappProvider, RestWebAppType webAppType, boolean supportsLensStatesChanges, RestWebAppDataHolder webAppInitData) {
        super(webappProvider, webAppType, webAppInitData);
        Account account = Control.instance().account();

        if (account != null) {
            // Without a current account the code stays null. It is read once here and not updated
            // later.
            m_currentAccountCode = account.allocationId();
        }

        m_supportsLensStatesChanges = supportsLensStatesChanges;
    }

    @Override public String accountCodeForAllAccounts(Account account) {
        // Returns an empty string when there is no init data, otherwise the all-accounts value
        // passed through BaseUtils.notNull.
        return m_webAppInitData != null ? BaseUtils.notNull(m_webAppInitData.valueForAllAccounts()) : "";
    }

    @Override public String accountCodeForNonAccounts(Account account) {
        return accountCodeForAllAccounts(account);
    }

    @Override public void subscribe() {
        // The superclass subscription runs first. destroy below does the reverse, unregistering
        // before the superclass teardown.
        super.subscribe();

        if (m_supportsLensStatesChanges) {
            LensStatesManager.getInstance().addListener(this);
        }
    }

    @Override public void destroy() {
        if (m_supportsLensStatesChanges) {
            LensStatesManager.getInstance().removeListener(this);
        }

        super.destroy();
    }

    @Override public boolean addAccount() { return true; }

    @Override public void onStateChanged(String accountId, LensStatesManager.UserState oldState, LensStatesManager.UserState newState) {
        // The manager notifies on every net-liquidation update, even when the state is unchanged.
        // This check limits reloads to actual changes. The account id is not used.
        if (oldState != newState) {
            final Activity activity = m_webappProvider.activity();
            if (activity != null) {
                // Listener calls can come from any thread, so the reload is posted to the UI
                // thread. Without an activity the reload is skipped.
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        loadWebappIfReady(true);
                    }
                });
            }
        }
    }
}
