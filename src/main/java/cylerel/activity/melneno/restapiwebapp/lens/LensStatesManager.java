/*
 * Process-wide singleton that tracks a lens user state and a per-account settings state. init
 * subscribes to net-liquidation account data. Each update for an account recomputes the user state
 * and notifies listeners, which are held weakly. cleanup unsubscribes and resets the user state,
 * the listeners and the screen-shown flag. requestSettingsState marks an account REQUESTED, loads
 * its remote settings and then stores PRESENT or ABSENT, or UNKNOWN on failure. The manager also
 * keeps a flag for whether the impact setting screen has been shown.
 */
package cylerel.activity.melneno.restapiwebapp.lens;

import account.AccountAnnotateData;
import account.AccountDataMktWrapper;

import android.content.Context;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import contract.ConidEx;

import control.Control;

import cylerel.shared.persistent.Config;
import cylerel.shared.web.ImpactRemoteAPI;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ICallback;
import utils.NamedLogger;
import utils.NumberUtils;

public class LensStatesManager implements AccountDataMktWrapper.IAccountDataMktListener {
    /**
     * The shared instance returned by getInstance. The field is public and not final.
     */
    public static LensStatesManager s_instance = new LensStatesManager();

    public final AccountDataMktWrapper.AccountDataMktCallback m_accountDataMktCallback;
    /**
     * Weak references do not keep listeners alive. Cleared references are skipped when notifying
     * but stay in the list until cleanup replaces it. The copy-on-write list lets add and remove
     * run while a notification loop is iterating.
     */
    public List<WeakReference<StateChangeListener>> m_stateChangeListeners;
    /**
     * A single state for the whole manager rather than one per account, even though notifications
     * carry the account id.
     */
    public UserState                    m_currentUserState;
    /**
     * Keyed by account code. ConcurrentHashMap rejects null keys, so a null account in
     * currentSettingState or requestSettingsState throws NullPointerException.
     */
    public Map<String, SettingsState>   m_settingsStates;

    public boolean                      m_impactSettingScreenShown;

    public final ILog m_logger = new NamedLogger("ImpactStatesManager");

    public LensStatesManager() {
        m_accountDataMktCallback = new AccountDataMktWrapper.AccountDataMktCallback (
                new ConidEx[]{ AccountDataMktWrapper.NET_LIQUIDATION_2_RAW },
                this);
        m_stateChangeListeners = new CopyOnWriteArrayList<>();
        m_currentUserState = UserState.UNKNOWN;
        m_settingsStates = new ConcurrentHashMap<>();
        m_impactSettingScreenShown = false;
    }

    public SettingsState currentSettingState(String account) {
        SettingsState lensSettingsState = m_settingsStates.get(account);
        // An account that has never been requested reports UNKNOWN.
        return lensSettingsState != null ? lensSettingsState : SettingsState.UNKNOWN;
    }

    public void init() {
        m_accountDataMktCallback.subscribeManaged();
    }

    public void cleanup() {
        m_accountDataMktCallback.unsubscribeManaged();
        m_currentUserState = UserState.UNKNOWN;
        // Replacing the list drops every registration. m_settingsStates is left as it is.
        m_stateChangeListeners = new CopyOnWriteArrayList<>();
        m_impactSettingScreenShown = false;
    }

    public void addListener(StateChangeListener l) {
        // skip listeners that are already registered
        for (WeakReference<StateChangeListener> ref : m_stateChangeListeners) {
            // Compared by identity, so the same object is registered once, while an equal but
            // different object gets its own entry.
            if (l == ref.get()) return;
        }

        m_stateChangeListeners.add(new WeakReference<>(l));
    }

    public void removeListener(StateChangeListener l) {
        WeakReference<StateChangeListener> toRemove = null;
        for (WeakReference<StateChangeListener> ref : m_stateChangeListeners) {
            if (l == ref.get()) {
                toRemove = ref;
                break;
            }
        }

        if (toRemove != null) {
            m_stateChangeListeners.remove(toRemove);
        }
    }

    /**
     * Listeners are called even when prevState equals currState, so they have to filter unchanged
     * states themselves.
     */
    public final void notifyListeners(String accountId, UserState prevState, UserState currState) {
        for (WeakReference<StateChangeListener> ref : m_stateChangeListeners) {
            StateChangeListener l = ref.get();
            if (l != null) {
                l.onStateChanged(accountId, prevState, currState);
            }
        }
    }

    @Override public void onUpdate(ConidEx conidEx, String displayValue, String netLiq, String account, AccountAnnotateData data) {
        // Updates without an account are ignored and leave the state as it was.
        if (BaseUtils.isNull(account)) {
            return;
        }

        if (AccountDataMktWrapper.NET_LIQUIDATION_2_RAW.equals(conidEx)) {
            UserState prevUserState = m_currentUserState;

            // Precedence is applicant, then paper, then zero net liquidation. If none applies, the
            // state is reset to UNKNOWN.
            if (Control.instance().allowedFeatures().isApplicant()) {
                m_currentUserState = UserState.APPLICANT;
            } else if (Config.INSTANCE.isPaperTrading()) {
                m_currentUserState = UserState.PAPER;
            } else if (NumberUtils.isZero(netLiq)) {
                m_currentUserState = UserState.NOT_FUNDED;
            } else {
                m_currentUserState = UserState.UNKNOWN;
            }
            notifyListeners(account, prevUserState, m_currentUserState);
        }
    }

    public void requestSettingsState(Context context, final String account) {
        // REQUESTED is stored before the asynchronous call, so currentSettingState shows the load
        // as in progress until a callback overwrites it.
        m_settingsStates.put(account, SettingsState.REQUESTED);

        ImpactRemoteAPI.loadUserSettings(context, account, new ICallback() {
            @Override public void done(Object result) {
                // Casts the result to JSONObject and hands it to the overload below. Any other
                // result type throws ClassCastException.
                done((JSONObject) result);
            }

            @Override public void fail(String err) {
                m_settingsStates.put(account, SettingsState.UNKNOWN);

                m_logger.err(".requestSettingsState. Failed to request settings for account " + account + ". Reason:" + err);
            }

            public void done(JSONObject result) {
                SettingsState lensSettingsState;

                // PRESENT needs an "sv" object with a non-empty "watch" array. A missing "sv", a
                // missing "watch" or an empty one such as {"sv":{"watch":[]}} gives ABSENT.
                JSONObject settings = result.optJSONObject("sv");
                if (settings != null) {
                    JSONArray watch = settings.optJSONArray("watch");
                    lensSettingsState = (watch != null && watch.length() > 0) ? SettingsState.PRESENT : SettingsState.ABSENT;
                } else {
                    lensSettingsState = SettingsState.ABSENT;
                }

                m_settingsStates.put(account, lensSettingsState);

                m_logger.log(".requestSettingsState. Settings for account " + account + " obtained. Settings are : " + lensSettingsState.codeName());
            }
        });
    }

    public static LensStatesManager getInstance() {
        return s_instance;
    }

    public UserState currentUserState() {
        return m_currentUserState;
    }

    public void impactSettingScreenShown(boolean status) { m_impactSettingScreenShown = status; }

    public boolean impactSettingScreenShown() { return m_impactSettingScreenShown; }

    public static interface StateChangeListener {
        public abstract void onStateChanged(String accountId, UserState oldState, UserState newState);
    }

    public static enum SettingsState {
        ABSENT  ("absent"),
        PRESENT ("present") {
            // PRESENT is the only constant that returns false here.
            @Override public boolean allowedToShowSettingOnStartup() { return false; }
        },
        REQUESTED ("requested"),
        UNKNOWN ("unknown");

        private String m_codeName;

        SettingsState(String codeName) {
            m_codeName = codeName;
        }

        public boolean allowedToShowSettingOnStartup() { return true; }
        public String codeName() { return m_codeName; }
    }

    public static enum UserState {
        PAPER ("paper"),
        APPLICANT ("applicant"),
        NOT_FUNDED ("notFunded"),
        UNKNOWN ("unknown");

        private String m_codeName;

        UserState(String codeName) {
            m_codeName = codeName;
        }

        /**
         * True for every state except null and UNKNOWN.
         */
        public static boolean defined(UserState userState) {
            return (userState != null) && (UserState.UNKNOWN != userState);
        }

        public String codeName() { return m_codeName; }
    }
}
