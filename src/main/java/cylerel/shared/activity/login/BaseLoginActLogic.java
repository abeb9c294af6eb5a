/*
 * Runs the shared login screen. It wires the username and password fields, the login button and
 * the password-reset link found through the provider, tracks whether paper trading is selected,
 * and restyles the button and watermark when that choice changes. Credential validation either
 * reads the fields or reuses tokens carried by the callback, rejects empty input, fills the
 * callback and hands it to the client for token verification. Static helpers decide at startup
 * whether an automatic login (paid by deep-link token, paid by stored token, demo, or Zenith
 * OAuth) replaces the screen, build token-based credentials, and keep a per-user map of last
 * second-factor tokens in config as a separator-delimited string. Nested classes add a third-party
 * keyboard warning dialog and two username input filters.
 */
package cylerel.shared.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.connection.auth2.AuthTokenUtilities;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.LoadedTokenData;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.fix.FixUtils;
import com.connection.util.BaseUtils;
import com.connection.util.BigInteger;
import com.ib.auth.AuthToken;
import com.ib.utils.IbCommonUtils;

import control.AllowedFeatures;
import control.Control;

import cylerel.shared.R;
import cylerel.shared.activity.alerts.AlertsDialogFactory;
import cylerel.shared.activity.launcher.LauncherActLogic;
import cylerel.shared.app.AppStartupParamsMgr;
import cylerel.shared.app.BaseClient;
import cylerel.shared.auth.token.OauthDeepLinkParams;
import cylerel.shared.auth.token.StAccessController;
import cylerel.shared.auth.token.UserCredentialsValidationCallback;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.msg.SuppressibleDialog;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.MiscUrlStorage;
import cylerel.shared.persistent.SharedPersistentStorage;
import cylerel.shared.ui.component.BrowserNavigationHelper;
import cylerel.shared.ui.tooltip.Tooltip;
import cylerel.shared.ui.tooltip.TooltipFactory;
import cylerel.shared.ui.tooltip.TooltipType;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.FAQUtils;
import cylerel.shared.util.LinksUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lang.CL;

import login.LoginProcessor;
import login.UserCredentials;

import utils.AesHmacCrypt;
import utils.S;
import utils.StringUtils;

/**
 * Subclasses supply onLoginClick, which the constructor attaches to the login button. The
 * provider's layout must contain the username, password, login button, watermark and
 * forget-password views, because the constructor casts and uses them directly.
 */
public abstract class BaseLoginActLogic {

    /**
     * Set through demoAutoLoginRequestTime. attemptAutoLogin treats a demo login as requested
     * while fewer than 200 ms have passed since this time, then resets it to 0. With 0 the
     * difference is the whole current epoch time, so that check fails.
     */
    private static long s_demoAutoLoginRequestTime;
    protected final ILoginActProvider m_provider;

    protected final View m_watermarkSubPanel;
    private final Button m_loginButton;
    private final int m_loginButtonPaperTextId;
    private final int m_loginButtonPaperBgColorId;
    /**
     * Read once from the launching intent's boolean extra; it stays false when there is no
     * activity or intent.
     */
    private final boolean m_autoApprovalRelogin;
    private final View m_resetPasswordBtn;

    /**
     * Whether the user may switch between live and paper; the show*ConfigItem methods answer from
     * it.
     */
    protected boolean m_isLoginModeChooseable;

    /**
     * Local paper choice: seeded by setupTradingMode and changed by selectPaperTradingMode, which
     * also pushes it to the shared login subscription.
     */
    private boolean m_paperSelected;
    protected EditText m_userNameField;
    protected EditText m_pwdField;
    private Bundle m_lastSavedInstanceState;

    /**
     * loginButtonPaperTextId becomes the button title in paper mode. A loginButtonPaperBgColorId
     * of 0 turns off all background tinting in updateLoginButton.
     */
    protected BaseLoginActLogic(ILoginActProvider parent, int loginButtonPaperTextId, int loginButtonPaperBgColorId) {
        m_provider = parent;

        m_watermarkSubPanel = parent.findViewById(R.id.watermark_sub_panel);
        m_userNameField = (EditText) parent.findViewById(R.id.edit_username);
        m_pwdField = (EditText) parent.findViewById(R.id.edit_password);
        m_loginButton = (Button) parent.findViewById(R.id.loginButton);
        m_loginButtonPaperTextId = loginButtonPaperTextId;
        m_loginButtonPaperBgColorId = loginButtonPaperBgColorId;
        m_loginButton.setOnClickListener(this::onLoginClick);
        // When the provider reports isFullAccessLogin, the reset link is hidden and the live/paper
        // chooser is disabled.
        boolean isDemoEntry = m_provider.isFullAccessLogin();
        boolean isIbk = AllowedFeatures.impactBuild();
        m_resetPasswordBtn = m_provider.findViewById(R.id.forget_password);
        if (isDemoEntry) {
            // Impact builds remove the link from layout with GONE; other builds use INVISIBLE,
            // which keeps its space.
            m_resetPasswordBtn.setVisibility(isIbk? View.GONE: View.INVISIBLE);
        } else {
            String passwordResetUrl = SharedPersistentStorage.instance().passwordResetUrl();
            if (BaseUtils.isNotNull(passwordResetUrl)) {
                m_resetPasswordBtn.setVisibility(View.VISIBLE);
                // The URL is captured when the screen is built, so the listener keeps opening that
                // value even if storage changes later.
                m_resetPasswordBtn.setOnClickListener(view -> BaseClient.instance().openUrl(passwordResetUrl, false));
            } else {
                m_resetPasswordBtn.setVisibility(isIbk? View.GONE: View.INVISIBLE);
                S.err("Reset password url is not available at Login screen.");
            }
        }

        // Computed once here; the no-argument isLoginModeChoosable recomputes it on demand.
        m_isLoginModeChooseable = isLoginModeChoosable(isDemoEntry);
        boolean autoApprovalRelogin = false;
        final Activity activity = parent.getFragmentActivity();
        if (activity != null && activity.getIntent() != null) {
            autoApprovalRelogin = activity.getIntent().getBooleanExtra("cylerel.app.auto.approval.relogin", false);
        }
        m_autoApprovalRelogin = autoApprovalRelogin;
    }

    protected boolean isLoginModeChoosable() {
        return isLoginModeChoosable(m_provider.isFullAccessLogin());
    }

    protected boolean isLoginModeChoosable(boolean isDemoEntry) {
        // Traces: demo entry gives false. Otherwise, no current mode gives true, a mode with
        // customizeLoginScreen false gives true, and a customizing mode returns its
        // loginModeChooserEnabled.
        return isDemoEntry ? false : (AppStartupParamsMgr.currentMode() != null && AppStartupParamsMgr.currentMode().customizeLoginScreen() ? AppStartupParamsMgr.currentMode().loginModeChooserEnabled() : true);
    }

    /**
     * Null or empty names pass; validatePaidUserCredentials is where empty input is rejected. Any
     * name containing '@' fails, so "abc" gives true and "a@b" gives false.
     */
    protected boolean isUsernameValid(CharSequence username) {
        return BaseUtils.isNull(username) || !username.toString().contains("@");
    }

    protected void onTradingModeChanged() {
        // Uses isPaperTrading rather than m_paperSelected, so a logged-in prod-like paper account
        // also shows the watermark and the paper title.
        boolean isPaper = isPaperTrading();
        BaseUIUtil.visibleOrInvisible(m_watermarkSubPanel, isPaper);
        updateLoginButton(m_loginButton, isPaper);
    }

    private void updateLoginButton(Button loginButton, boolean isPaper) {
        boolean impactBuild = AllowedFeatures.impactBuild();
        ColorStateList csl = null;
        // The live title is IMPACT_LOGIN in every build; only the paper title comes from the
        // subclass.
        int buttonTitleResId = isPaper ? m_loginButtonPaperTextId : R.string.IMPACT_LOGIN;
        // Tinting runs only when a paper color was supplied. Live mode then restores a theme
        // color: colorPrimary in impact builds, colorButtonNormal otherwise.
        if (m_loginButtonPaperBgColorId != 0) {
            if (isPaper) {
                csl = ResourcesCompat.getColorStateList(loginButton.getResources(), m_loginButtonPaperBgColorId,
                        loginButton.getContext().getTheme());
            } else {
                int cslId = impactBuild? R.attr.colorPrimary: R.attr.colorButtonNormal;
                csl = BaseUIUtil.getColorStateListFromTheme(loginButton.getContext(), cslId);
            }

        }
        loginButton.setText(buttonTitleResId);
        if (m_loginButtonPaperBgColorId != 0) {
            ViewCompat.setBackgroundTintList(loginButton, csl);
        }
    }

    public void selectPaperTradingMode(boolean isPaperTrading) {
        m_paperSelected = isPaperTrading;

        // The order is: store locally, publish to the shared subscription, then refresh the
        // watermark and button.
        SharedFactory.getClient().loginSubscription().sharedLoginSubscription().paperTradingSelection(isPaperTrading);

        onTradingModeChanged();
    }

    public abstract void onLoginClick(View loginButton);

    protected void setupTradingMode() {
        boolean sharedLoginValue = false;
        AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.currentMode();
        // With no startup mode the chooser counts as enabled. When a mode disables it, the stored
        // selection is ignored and live (false) is used. This method does not refresh the UI;
        // onTradingModeChanged does that.
        boolean modeChooserEnabled = startupMode == null || startupMode.loginModeChooserEnabled();
        if (modeChooserEnabled) {
            sharedLoginValue = BaseClient.instance().loginSubscription().sharedLoginSubscription().paperTradingSelection();
        }
        m_paperSelected = sharedLoginValue;
    }

    public boolean isPaperTrading() {
        // Because && binds tighter than ||, this is true when the login is done and the account is
        // prod-like paper, or whenever paper was selected locally.
        return BaseClient.instance().isLoginDone() && Control.instance().userAccountTypes().isProdLikePaperAccount()
                || m_paperSelected;
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onResumeGuarded() {
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onStop() {

    }

    public void openContactUs(Context context) {
        BrowserNavigationHelper.openURL(context, "ibkey://auto_help.html");
    }

    public boolean showPaperLoginConfigItem() {
        // When the mode is choosable, exactly one of the paper and live items shows; when it is
        // not, neither does.
        return m_isLoginModeChooseable && !paperSelected();
    }

    public boolean showLiveLoginConfigItem() {
        return m_isLoginModeChooseable && paperSelected();
    }

    public boolean showPaperFaqConfigItem() {
        // The FAQ build criterion is tested with a null argument.
        return m_isLoginModeChooseable && paperSelected() &&
                FAQUtils.s_showFAQBuildCriteria.test(null);
    }

    public void openPaperLoginFAQ() {
        FAQUtils.openFaq(AllowedFeatures.impactBuild() ? "impact_paper_trading" : "mobile_paper_trading",
                L.getString(R.string.IMPACT_LIVEVSPAPER_TITLE));
    }

    public void validatePaidUserCredentials(final UserCredentialsValidationCallback validationCallback) {
        // This wrapper goes to the two-argument overload. It is built around the outer callback
        // through the superclass constructor, and only forwards credentials that pass the checks
        // below.
        final UserCredentialsValidationCallback splittingCallback = new UserCredentialsValidationCallback(validationCallback) {
            @Override
            public void onUserCredentialsValidated(UserCredentials credentials) {
                // Null credentials end here without calling fail or onUserCredentialsValidated on
                // the outer callback.
                if (UserCredentials.isNull(credentials)) {
                    return;
                }

                // A token login can arrive without a login name. The user then comes from any
                // loaded token, and with no token the outer callback fails.
                if (BaseUtils.isNull(credentials.loginName())) {
                    final LoadedTokenData data = credentials.tokenData() == null ? null : credentials.tokenData().getAny();
                    if (data == null) {
                        validationCallback.fail();
                        return;
                    }
                    // replace credentials reusing tokens
                    credentials = new UserCredentials(data.user(), credentials.password(), credentials.tokenData(), credentials.isSimulatedTradingSelected());
                }

                // The stored map is read here only to log it when secret logging is on; the
                // credentials passed on are unchanged.
                Map<String, AuthToken> lastTokenPerUser = readUserTokensFromConfig();

                if (!BaseUtils.isNull(lastTokenPerUser) && AuthenticationHandler.logAuthSecrets()) {
                    S.log(String.format("LoginActLogic.validateUserCredentials: has read last 2-nd Auth tokens '%s'", lastTokenPerUser));
                }

                validationCallback.onUserCredentialsValidated(credentials);
            }
        };

        validatePaidUserCredentials(splittingCallback, false);
    }

    public void validatePaidUserCredentials(final UserCredentialsValidationCallback validationCallback, boolean isPrompt) {
        // When the callback already carries tokens, the fields are ignored: the name is null, the
        // password is empty, and the emptiness check below is skipped.
        boolean reuseTokens = !BaseUtils.isNull(validationCallback.tokensToValidate());
        final String userName = reuseTokens ? null : m_userNameField.getText().toString().trim();
        final String password = reuseTokens ? "" : m_pwdField.getText().toString().trim();
        boolean isNullName = BaseUtils.isNull(userName);
        boolean isNullPassword = BaseUtils.isNull(password);

        // Example: name "" and password "x" show ENTER_USERNAME, focus the username field and
        // fail. A name with an empty password shows ENTER_PASSWORD and focuses the password field.
        if (!reuseTokens && (isNullName || isNullPassword) ) {
            S.err("Credentials are empty!");
            Toast.makeText(m_provider.getActivity(), isNullName ? R.string.ENTER_USERNAME : R.string.ENTER_PASSWORD, Toast.LENGTH_SHORT).show();
            if( isNullName ) {
                m_userNameField.requestFocus();
            } else if( isNullPassword ) {
                m_pwdField.requestFocus();
            }

            validationCallback.fail();
            return;
        }
        // Hide virtual keyboard before attempting login
        BaseUIUtil.hideVK(m_provider.getActivity(), m_pwdField.getWindowToken());

        // set up login and password fields etc in callback
        validationCallback.login(userName);
        validationCallback.pwd(password);
        // Passes the local selection, not isPaperTrading, as the simulated-trading flag.
        validationCallback.simTradingSelected(paperSelected());

        // The result reaches the caller through the callback's methods, not through a return
        // value.
        BaseClient.instance().verifyUserTokensIfNeeded(validationCallback);
    }

    protected boolean startDemoLoginEmailIfReasonable() {
        // Default hook that starts nothing; subclasses may override it.
        return false;
    }

    /**
     * Maps the dialog ids 87, 100, 68 and 199 to dialogs; any other id yields null. Id 199 is the
     * one TPartySoftKbAlertDialog shows and passes to its superclass.
     */
    public Dialog onCreateDialog(int dialogId, Bundle args) {
        Dialog dlg = null;
        switch(dialogId) {
            case 87: // express login
                dlg = BaseUIUtil.createMessageDialog(m_provider.getActivity(), CL.applyWhiteLabeledTags(CL.get( CL.EXPRESS_LOGIN_BODY_ACTIVE), "${mobileTws}"), null);
                break;
            case 100: // register free trial account
                Runnable openSignUpAction = new Runnable() {
                    @Override
                    public void run() {
                        LinksUtils.openIbSignUpWebPage();
                    }
                };
                dlg = AlertsDialogFactory.createRegisterFreeTrialAccountDialog(m_provider.getActivity(), openSignUpAction, dialogId);
                break;
            case 68: // use SSL help
                dlg = BaseUIUtil.createMessageDialog(m_provider.getActivity(), R.string.USE_SSL_HELP, null);
                break;
            case 199: // third party software keyboard warning
                // args must be the bundle from createDialogArgs, because createDialog reads the
                // input method id from it.
                dlg = TPartySoftKbAlertDialog.createDialog(m_provider.getFragmentActivity(), args);
                break;
        }
        return dlg;
    }

    /**
     * Creates the paper/live login tooltip, or returns null if none is available.
     */
    public Tooltip createProdPaperInvalidLoginTooltip(Runnable dismissRunnable) {
        // The dismiss runnable is attached only when the factory returns a tooltip; the caller
        // must handle null.
        Tooltip tooltip = TooltipFactory.instance().getTooltipByType(m_provider.getActivity(), TooltipType.LOGIN_PAPER_LIVE, Gravity.TOP|Gravity.END);
        if (tooltip != null) {
            tooltip.dismissRunnable(dismissRunnable);
        }
        return tooltip;
    }

    public void showProdPaperInvalidLoginTooltip(Tooltip tooltip) {
        // Anchored to the vertical ellipsis icon, where the paper/live menu items live.
        m_provider.showTooltip(tooltip, m_provider.findViewById(R.id.vertical_ellipsis_icon_id));
    }

    public void showThirdPartySoftwareKeyboardWarning() {
        FragmentActivity activity = m_provider.getFragmentActivity();
        // Finds the enabled input method whose id matches the default from secure settings. The
        // warning shows only when that method's app lacks FLAG_SYSTEM. If nothing matches, nothing
        // shows, and the loop stops at the first match.
        InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodInfoList = inputMethodManager.getEnabledInputMethodList();
        String selectedInputMethodId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        for (InputMethodInfo imInfo: inputMethodInfoList) {
            if (imInfo.getId().equals(selectedInputMethodId)) {
                boolean isSystemInputMethod = (imInfo.getServiceInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!isSystemInputMethod) {
                    TPartySoftKbAlertDialog.showDialogOnce(activity, selectedInputMethodId);
                }
                break;
            }
        }
    }

    /**
     * Stamped before the login screen starts; attemptAutoLogin compares against it.
     */
    protected static void demoAutoLoginRequestTime(long demoAutoLoginRequestTime) {
        s_demoAutoLoginRequestTime = demoAutoLoginRequestTime;
    }

    /**
     * Returns true when a login was started and the caller may close the login screen. The
     * branches are tried in order and only the first match runs.
     */
    public static boolean attemptAutoLogin(Bundle savedState, boolean askConfirmation, Intent launchIntent) {
        boolean destroy = false;
        if (askConfirmation && savedState == null && !AppStartupParamsMgr.startupModePresent()) { // ignore auto login if start up mode is specified
            final StAccessController stAccessController = BaseClient.instance().stAccessController();
            Bundle deepLinkExtras = launchIntent != null ? launchIntent.getExtras(): null;
            // Compares the unboxed extra with Boolean.TRUE; an absent key reads as false.
            boolean paidAutoLogin = deepLinkExtras != null && BaseUtils.equals(deepLinkExtras.getBoolean("cylerel.paid.auto.login"), Boolean.TRUE);
            String paidUserNameCode = deepLinkExtras != null ? deepLinkExtras.getString("cylerel.paid.auto.login.credentials"): null;
            String paidUserToken = deepLinkExtras != null ? deepLinkExtras.getString("cylerel.paid.auto.login.token"): null;
            Long paidUserTokenSubTypeFlags = deepLinkExtras != null ? deepLinkExtras.getLong("cylerel.paid.auto.login.token.type.flag"): null;
            // The flag mask is mapped to a token type; a null type rules out the first branch.
            XYZSessionTokenType paidUserTokenType = paidUserTokenSubTypeFlags != null ? XYZSessionTokenType.byXyzMaskId(paidUserTokenSubTypeFlags): null;
            // The first branch needs all three extras. The encrypted name code and token are
            // decrypted inside createUserCredentials.
            if (paidAutoLogin && BaseUtils.isNotNull(paidUserNameCode) && BaseUtils.isNotNull(paidUserToken) && paidUserTokenType != null) {
                boolean isPaper = Config.INSTANCE.isPaperTrading();
                UserCredentials credentials = createUserCredentials(paidUserNameCode, paidUserToken, paidUserTokenType, isPaper);
                // The name is decrypted again only so the log line can show it masked.
                String userName = IbCommonUtils.maskUserSensitiveData(StringUtils.decryptWithMac(paidUserNameCode));
                S.log(String.format("Auto-login after free trial registration -> RW access for %s", userName), true);
                SharedFactory.doPaidLogin(credentials);
                destroy = true;
            } else if (paidAutoLogin && stAccessController.hasValidToken()) {
                String userName = Config.INSTANCE.username();
                LoadedTokenDataList tokens = new LoadedTokenDataList(BaseClient.instance().loadAllAvailableTokens());
                boolean isPaper = Config.INSTANCE.isPaperTrading();
                UserCredentials credentials = new UserCredentials(userName, "", tokens, isPaper);
                S.log(String.format("Restoring RW access for %s", IbCommonUtils.maskUserSensitiveData(userName)), true);
                SharedFactory.doPaidLogin(credentials);
                destroy = true;
            } else if (LauncherActLogic.isDemoAutoLogin(launchIntent)
                    || (System.currentTimeMillis() - s_demoAutoLoginRequestTime) < 200) {
                S.log("DEMO auto login " + IbCommonUtils.maskUserSensitiveData(Config.INSTANCE.username()), true);
                SharedFactory.getClient().loginSubscription().doDemoLogin(UserCredentials.EDEMO);
                demoAutoLoginRequestTime(0L);
                destroy = true;
            } else if (BaseUtils.equals(paidUserTokenType, XYZSessionTokenType.ZENITH_KEY)) {
                OauthDeepLinkParams deepLinkParams = deepLinkExtras.containsKey("cylerel.paid.auto.login.dh.auth_code") ? (OauthDeepLinkParams) deepLinkExtras.getSerializable("cylerel.paid.auto.login.dh.auth_code"): null;
                if (deepLinkParams != null && deepLinkParams.hasAuthCode()) {
                    SharedFactory.getClient().loginSubscription().doIbrokerDhLogin(deepLinkParams);
                    destroy = true;
                    S.log("BaseLoginActLogic-> Zenith REST auth started", true);
                }
            }
        }
        return destroy;
    }

    public static UserCredentials createUserCredentials(String paidUserNameCode, String paidUserToken, XYZSessionTokenType paidUserTokenType, boolean isPaper) {
        return createUserCredentials(paidUserNameCode, paidUserToken, paidUserTokenType, isPaper, null);
    }

    /**
     * Both strings are decrypted with their MAC. The token text is parsed as base-16, and its
     * bytes become PC_READY token data with a short hash. The password is empty, so the login
     * relies on the token alone.
     */
    public static UserCredentials createUserCredentials(String paidUserNameCode, String paidUserToken, XYZSessionTokenType paidUserTokenType, boolean isPaper, String softDollarTierName) {
        String userName = StringUtils.decryptWithMac(paidUserNameCode);
        String decryptedAuthToken = StringUtils.decryptWithMac(paidUserToken);
        BigInteger tokenNum = new BigInteger(decryptedAuthToken, 16);
        LoadedTokenData tokenData = new LoadedTokenData(
                userName,
                new TokenByteData(tokenNum.toByteArray(), TokenByteData.ENCRYPTION.PC_READY),
                paidUserTokenType, 0L, 16L, AuthTokenUtilities.computeShortTokenHash(tokenNum), softDollarTierName);
        LoadedTokenDataList tokens = new LoadedTokenDataList(tokenData);
        return new UserCredentials(
                userName,
                "",
                tokens,
                isPaper
        );
    }

    protected static void saveUserTokensToConfig(Map<String, AuthToken> lastTokenPerUser) {
        final StringBuilder sb = new StringBuilder();
        if (!BaseUtils.isNull(lastTokenPerUser)) {
            for (String userName : lastTokenPerUser.keySet()) {
                try {
                    final byte[] obfuscated = StringUtils.obfuscate(userName.getBytes());
                    sb.append(new String(AesHmacCrypt.encodeToBase64Only(obfuscated), "UTF-8"));
                    sb.append(FixUtils.FLD_SEP);
                } catch (Exception e) {
                    S.err(e);
                }
                final AuthToken token = lastTokenPerUser.get(userName);
                if (token != null) {
                    sb.append(token.encode());
                }
                sb.append(FixUtils.GRP_SEP);
            }
        }
        Config.INSTANCE.userLastSecondFactorMap(sb.toString());
    }

    /**
     * Rewrites the whole stored map without this user. A null or empty name, or a user who is not
     * stored, leaves config untouched.
     */
    protected static void clearLastUsedTokenIfNeeded(String userName) {
        if (BaseUtils.isNull(userName)) {
            return;
        }
        Map<String, AuthToken> lastTokenPerUser = readUserTokensFromConfig();
        if (!BaseUtils.isNull(lastTokenPerUser) && lastTokenPerUser.containsKey(userName)) {
            lastTokenPerUser.remove(userName);
            saveUserTokensToConfig(lastTokenPerUser);
        }
    }

    /**
     * Reverses saveUserTokensToConfig and never returns null; an empty config gives an empty map.
     * When names repeat, the later line overwrites the earlier one.
     */
    protected static Map<String, AuthToken> readUserTokensFromConfig() {
        Map<String, AuthToken> ret = new HashMap<String, AuthToken>();
        String tokens = Config.INSTANCE.userLastSecondFactorMap();
        if (BaseUtils.isNull(tokens)) {
            return ret;
        }
        final String[] split = tokens.split(FixUtils.GRP_SEP);
        for (String line : split) {
            String userName = null;
            final String[] lineSplit = line.split(FixUtils.FLD_SEP);
            final String tokenName = lineSplit.length > 0 ? lineSplit[0] : null;
            String authToken = lineSplit.length > 1 ? lineSplit[1] : null;

            // Lines missing either field, such as an empty trailing split, are logged and skipped.
            if (!BaseUtils.isNotNull(tokenName) || !BaseUtils.isNotNull(authToken)) {
                S.err(String.format("LoginActLogic.readUserTokensFromConfig : failed to read from '%s'", line));
                continue;
            }
            AuthToken token = null;
            try {
                token = AuthToken.parseToken(authToken, LoginProcessor.getOrCreateAuthTokenNamesMap());
            } catch (Exception e) {
                S.err("LoginActLogic.readUserTokensFromConfig", e);
                continue;
            }
            // Tokens that parse to AuthToken.NONE are dropped so they never stand in for a real
            // second factor.
            if (BaseUtils.equals(AuthToken.NONE, token)) {
                S.err(String.format("LoginActLogic.readUserTokensFromConfig: ignoring empty token '%s(%s)'", token, line));
                continue;
            }
            try {
                final byte[] bytes = AesHmacCrypt.decodeFromBase64Only(tokenName).getBytes("UTF-8");
                userName = new String(StringUtils.obfuscate(bytes));
            } catch (Exception e) {
                S.err("LoginActLogic.readUserTokensFromConfig", e);
            }
            if (BaseUtils.isNotNull(userName)) {
                ret.put(userName, token);
            }
        }

        return ret;
    }

    protected static void logConnectivity(Context context) {
        NetworkInfo info = BaseUtils.getNetworkInfo(context);
        // Logs the network state or its absence, alongside the auto-login decisions logged
        // elsewhere.
        S.log(String.format("NetworkInfo %s", info != null ? "=" + info.toString() : " is NOT available"), true);
    }

    public boolean paperSelected() {
        return m_paperSelected;
    }

    /**
     * m_isShownOnce is static and set in onStart. After the first display, showDialogOnce does
     * nothing for any keyboard while the flag stays set. getSuppressId appends the input method
     * id, so user suppression is tracked per keyboard.
     */
    public static class TPartySoftKbAlertDialog extends SuppressibleDialog {
        private final String m_inputMethodId;
        private static boolean m_isShownOnce;

        static void showDialogOnce(Activity activity, String inputMethodId) {
            if (!m_isShownOnce) {
                activity.showDialog(199, createDialogArgs(inputMethodId));
            }
        }

        private static Bundle createDialogArgs(String inputMethodId) {
            Bundle args = new Bundle();
            args.putString("TPartySoftKbAlertDialog.inputMethodId", inputMethodId);
            return args;
        }

        static TPartySoftKbAlertDialog createDialog(Activity activity, Bundle args) {
            String inputMethodId = args.getString("TPartySoftKbAlertDialog.inputMethodId");
            TPartySoftKbAlertDialog dialog = new TPartySoftKbAlertDialog(activity, inputMethodId);
            dialog.setTitle(R.string.THIRD_PARTY_SOFTWARE_KEYBOARD_WARNING_TITLE);
            dialog.setMessage(R.string.THIRD_PARTY_SOFTWARE_KEYBOARD_WARNING_MESSAGE);
            dialog.setPositiveButton(L.getString(R.string.OK), null);
            // The Settings button opens the system input method settings, but only while an owner
            // activity exists and some activity resolves the intent.
            dialog.setNegativeButton(L.getString(R.string.SETTINGS), dialog::openSystemInputMethodSettings);
            return dialog;
        }

        protected TPartySoftKbAlertDialog(Activity ownerActivity, String inputMethodId) {
            super(ownerActivity, 199);
            m_inputMethodId = inputMethodId;
        }

        @Override
        public void onStart() {
            super.onStart();

            m_isShownOnce = true;
        }

        @Override
        public String getSuppressId() {
            return super.getSuppressId() + m_inputMethodId;
        }

        private void openSystemInputMethodSettings() {
            Activity activity = getOwnerActivity();
            if (activity != null) {
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Returning null keeps the typed text when the range has no uppercase. Otherwise the whole
     * inserted range is lowercased and spans are copied when the source is Spanned. Example: "aB"
     * becomes "ab".
     */
    public static class AllLowerCase implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            
            for (int i = start; i < end; i++) {
                if (Character.isUpperCase(source.charAt(i))) {
                    char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String s = new String(v).toLowerCase();

                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(s);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    } else {
                        return s;
                    }
                }
            }
            
            return null; // keep original
        }
    }

    /**
     * With both demo email and long names off, only alphanumeric characters pass. When either is
     * on, isAllowedUsernameCharacter alone decides. Trace: flags off and 'a' gives true; flags on
     * and c gives isAllowedUsernameCharacter(c).
     */
    public static class UserNameFilter extends LoginFilter.UsernameFilterGeneric {
        @Override
        public boolean isAllowed(char c) {
            boolean isDemoUserNameEmail = MiscUrlStorage.isDemoUserEmailEnabled() || MiscUrlStorage.isLongNamesSupported();
            if (!isDemoUserNameEmail && !UserCredentials.isAlphaNumericUserName(String.valueOf(c))) {
                return false;
            }
            return !isDemoUserNameEmail || UserCredentials.isAllowedUsernameCharacter(c);
        }
    }

    /**
     * Fixed at construction from the intent extra.
     */
    public boolean autoApprovalRelogin() {
        return m_autoApprovalRelogin;
    }

    public Bundle lastSavedInstanceState() {
        return m_lastSavedInstanceState;
    }

    /**
     * Holds the bundle for later reads through lastSavedInstanceState(); null until set.
     */
    public void lastSavedInstanceState(Bundle lastSavedInstanceState) {
        m_lastSavedInstanceState = lastSavedInstanceState;
    }
}
