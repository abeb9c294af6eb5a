package cylerel.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.util.BaseError;
import com.connection.util.BaseUtils;

import control.AllowedFeatures;
import control.Control;
import control.ServerErrorReason;

import cylerel.app.R;
import cylerel.impact.login.HsbcLoginActLogic;
import cylerel.shared.activity.login.BaseLoginActLogic;
import cylerel.shared.activity.login.LanguageManager;
import cylerel.shared.app.AppStartupParamsMgr;
import cylerel.shared.app.BaseClient;
import cylerel.shared.auth.token.OauthDeepLinkParams;
import cylerel.shared.auth.token.UserCredentialsValidationCallback;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.tooltip.Tooltip;
import cylerel.shared.util.BaseUIUtil;

import java.util.HashMap;
import java.util.Map;

import lang.CL;

import login.UserCredentials;

import utils.S;

/**
 * The login screen that starts a session: the user name is remembered, the login button validates
 * the typed credentials (or the given tokens) and starts the paid login, the three-dot menu
 * switches between live and paper login, and start-up modes that need no login run from here.
 *
 * @param <T> type of the login logic
 */
public abstract class BaseMainLoginActivity<T extends BaseLoginActLogic> extends LoginAbstractActivity<T> {

    /** Set while an automatic login started from this screen runs. */
    protected boolean m_autoLoginInProgress;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        readAppOpenLink(getIntent());
        m_logic.lastSavedInstanceState(savedInstanceState);
        if (!supportsAutofill()) {
            contentView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        final View optionsView = findViewById(R.id.vertical_ellipsis_icon_id);
        if (optionsView != null) {
            optionsView.setOnClickListener(this::showLoginOptionsMenu);
        }
        // A launch by a link picks the start-up mode, which runs now or after the login.
        final Uri link = getIntent().getData();
        if (link != null && savedInstanceState == null) {
            final Map<String, String> params = new HashMap<>();
            if (link.isHierarchical()) {
                for (String name : link.getQueryParameterNames()) {
                    params.put(name, link.getQueryParameter(name));
                }
            }
            if (AllowedFeatures.useHsbcUi()) {
                HsbcLoginActLogic.Companion.checkAuthParams(link, params);
            }
            AppStartupParamsMgr.instance().appOpenParams(link, params);
            handleStartupMode();
        }
    }

    /**
     * Sets up the title bar of the layout with the given id: its options icon opens the login
     * options menu.
     */
    public void initToolbar(int toolbarResId) {
        final TwsToolbar toolbar = findViewById(toolbarResId);
        if (toolbar == null) {
            return;
        }
        final View optionsView = toolbar.getOptionsMenuView();
        if (optionsView != null) {
            optionsView.setOnClickListener(this::showLoginOptionsMenu);
        }
    }

    /**
     * The remembered user name goes in the user name field, which takes only user name characters.
     */
    @Override
    public void initUsername() {
        final EditText username = editUsername();
        username.setFilters(new android.text.InputFilter[]{new BaseLoginActLogic.UserNameFilter()});
        final String remembered = Config.INSTANCE.username();
        if (BaseUtils.isNotNull(remembered)) {
            username.setText(remembered);
            editPassword().requestFocus();
        }
    }

    /**
     * Whether the system may offer to fill the user name and password.
     */
    public boolean supportsAutofill() {
        return true;
    }

    /**
     * The paid login: the typed name and password (or the given tokens) are validated, then the
     * login starts with them.
     */
    @Override
    public void onPaidLoginClick(LoadedTokenDataList tokenParams) {
        validatePaidUserCredentials(new UserCredentialsValidationCallback(tokenParams, this) {
            @Override
            public void onUserCredentialsValidated(UserCredentials credentials) {
                if (UserCredentials.isNull(credentials)) {
                    return;
                }
                BaseUIUtil.commitAutofillContext(BaseMainLoginActivity.this);
                S.log("Login screen: paid login started", true);
                SharedFactory.doPaidLogin(credentials);
            }
        });
    }

    /**
     * A failed login: the auto-login is over, the password is cleared, and a login into the wrong
     * one of live and paper points at the menu that switches between them.
     */
    public void onLoginError(BaseError errorReason) {
        m_autoLoginInProgress = false;
        editPassword().setText("");
        if (ServerErrorReason.isProdPaperInvalidLogin(errorReason)) {
            final Tooltip tooltip = m_logic.createProdPaperInvalidLoginTooltip(null);
            if (tooltip != null) {
                m_logic.showProdPaperInvalidLoginTooltip(tooltip);
            }
        }
    }

    /**
     * The sheet shown while the server is down for maintenance; null for none.
     */
    public TwsBottomSheetDialogFragment createMaintenanceBottomSheet() {
        return null;
    }

    /**
     * Runs the current start-up mode from this screen when it needs no login (one that drops to
     * the welcome screen opens it in place of this one), or starts the Zenith (DH) login with the
     * authorization code the mode brought.
     *
     * @return true when the mode took over, and the auto-login must not run
     */
    public boolean handleStartupMode() {
        final AppStartupParamsMgr.StartupMode mode = AppStartupParamsMgr.currentMode();
        if (mode == null) {
            return false;
        }
        if (mode.loginMode() == AppStartupParamsMgr.LoginMode.NO_LOGIN_REQUIRED_DROP_TO_WELCOME) {
            // the welcome screen runs the mode, which is still set
            startActivity(SharedFactory.getClassProvider().getWelcomeActivityIntent(this));
            finish();
            return true;
        }
        if (mode.loginMode() != AppStartupParamsMgr.LoginMode.LOGIN_REQUIRED) {
            mode.proceedInMode(this);
            return true;
        }
        if (mode == AppStartupParamsMgr.StartupMode.DH_AUTHENTICATION) {
            final OauthDeepLinkParams params = AppStartupParamsMgr.instance().dhAuthorizationCode();
            AppStartupParamsMgr.resetMode(mode);
            if (params != null && params.hasAuthCode()) {
                m_autoLoginInProgress = true;
                SharedFactory.getClient().loginSubscription().doIbrokerDhLogin(params);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        super.onNewIntentGuarded(intent);
        setIntent(intent);
        readAppOpenLink(intent);
    }

    /**
     * A link that opened the login screen (ACTION_VIEW): its query parameters, and the token of an
     * HSBC app redirect, become the start-up parameters that handleStartupMode runs.
     */
    private void readAppOpenLink(Intent intent) {
        final Uri uri = intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
        if (uri == null) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        if (AllowedFeatures.useHsbcUi()) {
            HsbcLoginActLogic.Companion.checkAuthParams(uri, params);
        }
        AppStartupParamsMgr.instance().appOpenParams(uri, params);
    }

    /**
     * After a logout that kept the session token, the next paid login of the remembered user
     * reuses it (the validation checks the stored tokens); this only records that it is there.
     */
    public void checkLogoutWithKeepTokens() {
        if (BaseClient.instance().stAccessController().hasValidToken()) {
            S.log("Login screen: a session token was kept for the remembered user", true);
        }
    }

    /**
     * The password never stays on the screen once the screen comes back, unless an auto-login
     * started from it is still running.
     */
    public void clearPasswordIfNeeded() {
        final EditText password = editPassword();
        if (!m_autoLoginInProgress && password != null && password.length() > 0) {
            password.setText("");
        }
    }

    /**
     * The login options: log in to paper or to live trading, the paper trading FAQ, contact us.
     */
    public void showLoginOptionsMenu(View anchor) {
        final PopupMenu popup = new PopupMenu(this, anchor);
        final Menu menu = popup.getMenu();
        if (m_logic.showPaperLoginConfigItem()) {
            menu.add(R.string.LOGIN_TO_PAPER).setOnMenuItemClickListener(item -> {
                m_logic.selectPaperTradingMode(true);
                return true;
            });
        }
        if (m_logic.showLiveLoginConfigItem()) {
            menu.add(R.string.LOGIN_TO_LIVE).setOnMenuItemClickListener(item -> {
                m_logic.selectPaperTradingMode(false);
                return true;
            });
        }
        if (m_logic.showPaperFaqConfigItem()) {
            menu.add(R.string.IMPACT_LIVEVSPAPER_TITLE).setOnMenuItemClickListener(item -> {
                m_logic.openPaperLoginFAQ();
                return true;
            });
        }
        // the login logic's info dialogs: express login (a kept session token logs in), the free
        // trial sign-up, SSL
        if (BaseClient.instance().stAccessController().hasValidToken()) {
            menu.add(R.string.EXPRESS_LOGIN).setOnMenuItemClickListener(item -> showDialog(87, null));
        }
        if (LoginActLogic.allowSignUp(AllowedFeatures.cnBuild(), Control.whiteLabeled())) {
            menu.add(R.string.FREE_TRIAL_ACCOUNT_TITLE).setOnMenuItemClickListener(item -> showDialog(100, null));
        }
        if (Config.INSTANCE.useSsl()) {
            menu.add(R.string.USE_SSL).setOnMenuItemClickListener(item -> showDialog(68, null));
        }
        menu.add(L.getWhiteLabeledString(R.string.IBKEY_APP, CL.KEY_APP_TAG)).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, SharedFactory.getClassProvider().getIbKeyLandingActivity()));
            return true;
        });
        menu.add(R.string.LANGUAGE).setOnMenuItemClickListener(item -> {
            LanguageManager.showLanguageDialog(this);
            return true;
        });
        menu.add(R.string.CONTACT_US).setOnMenuItemClickListener(item -> {
            m_logic.openContactUs(this);
            return true;
        });
        popup.show();
    }
}
