/*
 * Holds the single shared record of how the app was launched from an external link or
 * notification: the launch URI, its parameters and the StartupMode they select. appOpenParams(uri,
 * params) picks the mode by asking each enum constant in declaration order. Under
 * s_modeChangeSemaphore it then clears any earlier mode, stores the new data and calls the new
 * mode's set hook. Later, proceedInMode runs the mode's action, and m_modeInProgress skips a
 * repeated call for the same mode. resetMode undoes the mode's side effects, clears the shared
 * state and broadcasts the cleared mode's name locally, while onLogout resets the mode unless the
 * logout state belongs to it.
 */
package cylerel.shared.app;

import AlvoVik.IBKey;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.connection.util.BaseError;
import com.connection.util.BaseUtils;
import com.ib.ibkey.model.IbKeyBaseTransactionModel;

import control.AllowedFeatures;
import control.Control;
import control.LogoutState;
import control.ServerErrorReason;

import cylerel.ibkey.model.IBKeyPlatformAccessor;
import cylerel.shared.R;
import cylerel.shared.activity.base.ConfigMigrationState;
import cylerel.shared.auth.token.OauthDeepLinkParams;
import cylerel.shared.auth.token.OauthRegionProvider;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.orderstrades.OrdersTradesUtils;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.util.DirectDebitUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ssoserver.SsoAction;

import utils.NamedLogger;
import utils.S;

/**
 * Keeps parameters saved when application is started
 * by external application for future processing
 */
public class AppStartupParamsMgr {

    /**
     * Single shared instance; the static helpers such as currentMode and resetMode read and write
     * its fields directly.
     */
    public static final AppStartupParamsMgr s_instance = new AppStartupParamsMgr();
    public static final NamedLogger m_logger = new NamedLogger( "AppStartupParamsMgr" );
    /**
     * Launch parameters; replaced by a fresh copy on each appOpenParams call and cleared in place
     * by resetMode, so a caller still holding the map returned by appOpenParams() sees it emptied.
     */
    public Map m_appOpenParams = new HashMap<>();
    public Uri m_action = null;
    /**
     * The mode whose action is running; proceedInMode sets it through getAndSet and resetMode puts
     * it back to null, which lets the same mode run again after a reset.
     */
    public AtomicReference m_modeInProgress = new AtomicReference( null );

    public boolean isImpactMailVerificationOn() {
        return isModeTurnOn(StartupMode.EMAIL_VERIFICATION);
    }

    /**
     * Builds OAuth deep link parameters from the stored "tk" token and "region". A missing or null
     * region falls back to a fixed default region code and the substitution is logged. The token
     * is passed on exactly as stored.
     */
    public OauthDeepLinkParams dhAuthorizationCode() {
        String region = (String) m_appOpenParams.get("region");
        if (BaseUtils.isNull(region)) {
            region = OauthRegionProvider.Companion.getHSBC_UAE_REGION().getRegionCode();
            m_logger.log(String.format("\"%s\" parameter is missing, treat as \"%s\"", "region", region), true);
        }
        return new OauthDeepLinkParams((String) m_appOpenParams.get("tk"), region);
    }

    /**
     * Mode detection runs before the lock. Inside the lock the previous mode is reset first so its
     * reset hook still sees its own state, then the new params and uri are stored. The new mode's
     * set runs last because hooks such as OTHER_SSO_ACTION.set read the params just stored. The
     * nested resetMode takes the same monitor again, which Java allows since monitors are
     * reentrant.
     */
    public void appOpenParams( Uri uri, Map params ) {
        if (!BaseUtils.isNull(params)) {
            m_logger.log(".appOpenParams uri: " + uri + " params: " + params, true);
        }

        StartupMode mode = StartupMode.mode( uri, params );
        synchronized( s_modeChangeSemaphore ) {
            resetMode();
            m_appOpenParams = new HashMap<>( params );
            m_action = uri;
            m_currentMode = mode;
            if (mode != null) {
                mode.set();
            }
        }

        // Non-null params that matched no mode are logged as an error; the shared state has
        // already been replaced, so any previous mode is gone either way.
        if ( !BaseUtils.isNull( params ) && m_currentMode == null ) {
            m_logger.err( "appOpenParams failed: attempt open with wrong application" );
        }
    }

    /**
     * Lock shared by appOpenParams and resetMode so that storing a new mode and clearing the old
     * one do not interleave.
     */
    public static final Object s_modeChangeSemaphore = new Object();

    public Map appOpenParams() {
        return m_appOpenParams;
    }

    public StartupMode m_currentMode;

    /**
     * Compares the stored mode by identity; with no mode stored this is false for any non-null
     * argument.
     */
    public static boolean isModeTurnOn( StartupMode mode ) {
        return mode == instance().m_currentMode;
    }

    public static StartupMode currentMode() {
        return instance().m_currentMode;
    }

    public static boolean startupModePresent() {
        return currentMode() != null;
    }

    /**
     * How much login a mode needs; the base liveModeRequire and rwModeRequire treat only
     * LOGIN_REQUIRED as needing a live, read-write session.
     */
    public enum LoginMode {
        LOGIN_REQUIRED,
        NO_LOGIN_REQUIRED,
        NO_LOGIN_REQUIRED_DROP_TO_WELCOME
    }

    /**
     * Each constant decides from the launch uri and params whether it applies (isModeOn), what to
     * do once the app can act (proceedInModeImpl), and which LogoutState lets it survive a logout.
     * The non-abstract methods supply defaults that individual constants override.
     */
    public static enum StartupMode {
        EMAIL_VERIFICATION {
            /** Whether the complete-application dialog counted as shown before this mode was set. */
            private boolean m_dialogShownBefore;

            @Override public boolean isAvailable() {
               return AllowedFeatures.impactBuild();
            }

            // Matches when available and the "direct" parameter is exactly "email_verification".
            @Override public boolean isModeOn(Uri uri, Map<String, String> params) {
                return super.isModeOn(uri, params) &&
                        BaseUtils.equals( getDirectValue(params), "email_verification" );
            }

            @Override public void proceedInModeImpl(final Activity activity, final Runnable forceLogoutRunnable) {
                // Copies the params so removing "direct" leaves the shared map intact; the
                // remaining entries go as extra parameters on a copy of the email verification SSO
                // action, which is then opened in the browser.
                Map params = new HashMap( AppStartupParamsMgr.instance().appOpenParams() );
                params.remove( "direct" );
                SsoAction ssoAction = SsoAction.EMAIL_VERIFICATION.copy();
                ssoAction.extraParams( params );
                AssoAuthenticator.openBrowser( activity, ssoAction );
            }

            @Override public LogoutState logoutState() {
                return LogoutState.EMAIL_VERIFICATION_STARTUP_MODE;
            }

            @Override public String loginHint() {
                return L.getString( R.string.LOGIN_IN_MODE_HINT );
            }

            @Override public String loginHint2() {
                return L.getString( R.string.LOGIN_EMAIL_VERIFY_HINT2 );
            }

            // Remembers the dialog flag and forces it to true while the mode is set; reset
            // restores the remembered value. Example: the flag is false before, true during the
            // mode, and false again after resetMode.
            @Override public void set() {
                m_dialogShownBefore = Control.instance().isCompleteApplicationDialogShown();
                Control.instance().isCompleteApplicationDialogShown(true);
            }

            @Override public void reset() {
                Control.instance().isCompleteApplicationDialogShown( m_dialogShownBefore );
            }
        },
        DEPOSIT_FUNDS {
            @Override public boolean isAvailable() {
                return true;
            }

            // Matches when the "direct" parameter is exactly "deposit_funds".
            @Override public boolean isModeOn( Uri uri, Map<String, String> params ) {
                return super.isModeOn(uri, params) &&
                        BaseUtils.equals( getDirectValue(params), "deposit_funds" );
            }

            @Override public void proceedInModeImpl(final Activity activity, final Runnable forceLogoutRunnable) {
                // Requests the "account_deposit" URL through the SSO links, then records the deep
                // link deposit event.
                AssoAuthenticator.requestUrlViaLinksAndProcess(activity, "account_deposit");
                Analytics.logEventIfNeeded(Analytics.Event.DEEP_LINK_DEPOSIT_FUNDS);
            }

            @Override public LogoutState logoutState() {
                return LogoutState.DEPOSIT_FUNDS_STARTUP_MODE;
            }

            @Override public String loginHint() {
                return L.getString( R.string.LOGIN_DEPOSIT_FUNDS_HINT2 );
            }
        },
        /**
         * mode() skips this constant, so it is never chosen from a launch uri and runs only where
         * code names it directly.
         */
        FINISH_APPLICATION_NO_SPECIAL_HINTS {
            public boolean isAvailable() {
                return true;
            }

            @Override public boolean customizeLoginScreen() {
                return false;
            }

            // Marks the complete-application dialog as shown, runs FINISH_APPLICATION's action
            // through proceedInMode, then clears the mode. The nested proceedInMode leaves
            // FINISH_APPLICATION as the in-progress marker, which is why the marker is cleared
            // afterwards.
            @Override public void proceedInModeImpl(Activity activity, final Runnable forceLogoutRunnable) {
                Control.instance().isCompleteApplicationDialogShown(true);
                FINISH_APPLICATION.proceedInMode(activity, forceLogoutRunnable);
                resetMode();
                // resetMode() returns early without touching the marker when no mode is stored, so
                // the marker is cleared here as well.
                instance().m_modeInProgress.set( null );
            }

            @Override public boolean resetOnCommonWebappContainerClose() {
                return false;
            }

            // Shares FINISH_APPLICATION's logout state, so a logout with FINISH_APP_STARTUP_MODE
            // keeps this mode too in onLogout.
            @Override public LogoutState logoutState() {
                return FINISH_APPLICATION.logoutState();
            }
        },
        FINISH_APPLICATION {
            public boolean isAvailable() {
                return true;
            }

            @Override public void proceedInModeImpl(final Activity activity, final Runnable forceLogoutRunnable) {
                // Opens the complete-application page via SSO or an https URL, then records the
                // deep link finish-application event.
                AssoAuthenticator.openCompleteApplicationSsoOrHttpsUrl(activity);
                Analytics.logEventIfNeeded(Analytics.Event.DEEP_LINK_FINISH_APPLICATION);
            }

            @Override public LogoutState logoutState() {
                return LogoutState.FINISH_APP_STARTUP_MODE;
            }

            @Override public boolean isModeOn( Uri uri, Map<String, String> params ) {
                // Matches when the "direct" parameter is exactly "finish_application".
                return super.isModeOn(uri, params) &&
                       BaseUtils.equals( getDirectValue(params), "finish_application" );
            }

            @Override public String loginHint() {
                return L.getString( R.string.LOGIN_IN_MODE_HINT );
            }
        },
        OTHER_SSO_ACTION {
            // SSO action built from the link in set and dropped in reset; null means there is
            // nothing to open.
            private SsoAction m_ssoAction;

            @Override public boolean isAvailable() {
                return true;
            }

            // Only the presence of the "otherSSOAction" key is checked, not its value.
            @Override public boolean isModeOn( Uri uri, Map<String, String> params ) {
                return super.isModeOn( uri, params ) &&
                        params.containsKey( "otherSSOAction" );
            }

            @Override public void proceedInModeImpl(final Activity activity, final Runnable forceLogoutRunnable) {
                // Null when set has not run for this mode or reset has run since; the error is
                // logged and no browser opens.
                if ( m_ssoAction != null ) {
                    AssoAuthenticator.openBrowser( activity, m_ssoAction);
                } else {
                    m_logger.err( "AppStartupParamsMgr." + OTHER_SSO_ACTION + ".proceedInMode SSO action is null" );
                }
            }

            @Override public LogoutState logoutState() {
                return LogoutState.OTHER_SSO_ACTION_STARTUP_MODE;
            }

            @Override public String loginHint() {
                return L.getString( R.string.COMMON_LOGIN_HINT );
            }

            @Override public String loginHint2() {
                return L.getString( R.string.IMPACT_LOGIN_DESCRIPTION );
            }

            // Runs when appOpenParams selects this mode, after the new params are stored, so the
            // "otherSSOAction" value read here belongs to the current launch.
            @Override public void set() {
                // the link's action, run through the account management service
                setSsoAction(new SsoAction((String) instance().appOpenParams().get("otherSSOAction"), "AM.LOGIN", true, null));
            }

            @Override public void reset() {
                m_ssoAction = null;
            }

            @Override public void setSsoAction(SsoAction ssoAction) {
                m_ssoAction = ssoAction;
            }
        },
        OPTION_EXPIRATION {
            @Override public boolean isAvailable() {
                return AllowedFeatures.impactBuild();
            }

            // Matches when the "direct" parameter is exactly "option_expiration".
            @Override public boolean isModeOn( Uri uri, Map<String, String> params ) {
                return super.isModeOn(uri, params) &&
                        BaseUtils.equals( getDirectValue(params), "option_expiration" );
            }

            @Override public void proceedInModeImpl(final Activity activity, final Runnable forceLogoutRunnable) {
                // Starts the option-expiration screen class supplied by the shared factory; the
                // mode is not reset here.
                activity.startActivity( new Intent( activity, SharedFactory.getClassProvider().getImpactOptionExpirationActivity() ) );
            }

            @Override public LogoutState logoutState() {
                return LogoutState.OPTION_EXPIRATION_STARTUP_MODE;
            }

            @Override public String loginHint() {
                return L.getString( R.string.LOGIN_IN_TO_SEE_OPTIONS );
            }
        },
        PROMOTION_NOTIFICATION {
            @Override public boolean isAvailable() {
                // Reuses the promo check with a null push type, so the warnings in the connected,
                // user-settings and activation branches are not logged.
                return isPromoNotificationAllowed(null);
            }

            // Needs no login and drops to the welcome screen, so the base liveModeRequire and
            // rwModeRequire both return false for this mode.
            @Override public LoginMode loginMode() {
                return LoginMode.NO_LOGIN_REQUIRED_DROP_TO_WELCOME;
            }

            @Override public boolean isModeOn( Uri uri, Map<String, String> params ) {
                return super.isModeOn(uri, params) &&
                        params.containsKey( "pushPromoAction" );
            }

            // Reads push_type and campaign_params only for logging. It then runs the forced logout
            // when one is given, records the tap and clears the mode.
            @Override public void proceedInModeImpl(final Activity activity, final Runnable forceLogoutRunnable) {
                Map params = AppStartupParamsMgr.instance().appOpenParams();

                String promotionType = (String)params.get("push_type");
                String promotionParams = (String)params.get("campaign_params");

                m_logger.log( this + "->proceedInMode-> promotionType=" + promotionType + ";promotionParams=" + promotionParams, true);

                // The one-argument proceedInMode passes null here, so that path skips the logout.
                if (forceLogoutRunnable != null) {
                    forceLogoutRunnable.run();
                }

                Analytics.logEventIfNeeded(Analytics.Event.PROMOTION_NOTIFICATION_TAPPED);

                resetMode();
            }

            @Override public LogoutState logoutState() {
                return LogoutState.PROMOTION_NOTIFICATION;
            }

            @Override public boolean resetOnCommonWebappContainerClose() {
                return false;
            }
        },
        FYI_NOTIFICATION() {
            // Overrides the base false, so this mode permits automatic login.
            @Override public boolean autoLoginAllowed() {
                return true;
            }

            @Override public boolean isAvailable() {
                return true;
            }

            @Override public boolean isModeOn( Uri uri, Map<String, String> params ) {
                return super.isModeOn(uri, params) &&
                        params.containsKey( "pushFyiAction" );
            }

            @Override public void proceedInModeImpl(final Activity activity, final Runnable forceLogoutRunnable) {
                // The log id is read from the shared params before resetMode clears them, and it
                // is passed to the FYI screen under the same key.
                Map params = instance().appOpenParams();
                String fyiLogId = (String)params.get("cylerel.fyi.log_id");

                m_logger.log( this + "->proceedInMode-> FYI_NOTIFICATION, fyiLogId = " + fyiLogId );
                
                Intent intent = new Intent(activity, SharedFactory.getClassProvider().getFyiActivity());
                intent.putExtra("cylerel.fyi.log_id", fyiLogId);
                activity.startActivity( intent );

                resetMode();
            }

            // A null state matches no non-null LogoutState in onLogout, so any logout with a
            // non-null state resets this mode.
            @Override public LogoutState logoutState() {
                return null;
            }
        },
        DH_AUTHENTICATION {
            @Override
            public boolean isAvailable() {
                return AllowedFeatures.zenithAuthRequired();
            }

            @Override
            public void proceedInModeImpl(Activity activity, Runnable forceLogoutRunnable) {
            }

            @Override
            public boolean isModeOn(Uri uri, Map<String, String> params) {
                // Requires the "tk" key with a non-null value; dhAuthorizationCode later reads
                // that same token.
                return super.isModeOn(uri, params) && params.containsKey( "tk" ) && BaseUtils.isNotNull(params.get("tk"));
            }

            @Override public boolean customizeLoginScreen() {
                return false;
            }

            @Override
            public boolean logoutOnDuplicateRun() {
                return true;
            }

            @Override
            public LogoutState logoutState() {
                return null; // don't propagate mode to trader
            }
        },
        DIRECT_DEBIT {
            @Override public boolean isAvailable() {
                return DirectDebitUtils.isAllowedForBuild();
            }

            @Override public LoginMode loginMode() {
                return LoginMode.NO_LOGIN_REQUIRED;
            }

            // Applies when available and DirectDebitUtils maps the uri to an entry point; the
            // params are not consulted.
            @Override public boolean isModeOn( Uri uri, Map<String, String> params ) {
                if ( !super.isModeOn(uri, params) ) {
                    return false;
                }

                return DirectDebitUtils.entryPointByUri( uri ) != null;
            }

            @Override public void proceedInModeImpl( final Activity activity, final Runnable forceLogoutRunnable ) {
                AppStartupParamsMgr asp = AppStartupParamsMgr.instance();
                // The uri is read before resetMode, because the reset sets m_action to null.
                Uri uri = asp.m_action;
                Map params = new HashMap<>( asp.m_appOpenParams ); // kept locally since resetMode() below clears them
                resetMode();

                // Tries the in-app notification first; the direct debit screen opens only when
                // that returns false. The entry point is reported in either case.
                if ( !showInAppNotification( activity, uri, params ) ) {
                    DirectDebitUtils.openDirectDebitScreen( activity, DirectDebitUtils.getTransactionData(params) );
                }

                DirectDebitUtils.reportEntryPoint( uri, m_logger );
            }

            @Override public boolean showInAppNotification( Activity activity, Uri uri, Map<String, String> params ) {
                // Delegates with transaction data taken from the params; the base version always
                // returns false.
                return DirectDebitUtils.showInAppNotification( activity, uri, DirectDebitUtils.getTransactionData( params ), m_logger );
            }

            @Override public LogoutState logoutState() {
                return null; // don't propagate mode to trader
            }

            @Override public boolean handlesSystemNotificationInForeground() {
                return false;
            }

            @Override public boolean loginModeChooserEnabled() {
                return true;
            }

            @Override public boolean handlesInAppNotification() {
                return true;
            }
        },
        TRADES {
            @Override public boolean isAvailable() {
                return true;
            }

            // Applies when available and OrdersTradesUtils maps the uri to an entry point.
            @Override public boolean isModeOn( Uri uri, Map<String, String> params ) {
                if ( !super.isModeOn(uri, params) ) {
                    return false;
                }

                return OrdersTradesUtils.entryPointByUri( uri ) != null;
            }

            @Override public void proceedInModeImpl(final Activity activity, final Runnable forceLogoutRunnable) {
                // Clears the mode first, then tries to open the trades page without further state
                // from the launch.
                resetMode();
                OrdersTradesUtils.tryOpenOrdersTradesScreen( activity, OrdersTradesPageType.TRADES, false );
            }

            @Override public LogoutState logoutState() {
                return LogoutState.TRADES_STARTUP_MODE;
            }

            @Override public boolean handlesSystemNotificationInForeground() {
                return false;
            }

            // Overrides only the read-write requirement; liveModeRequire stays true because
            // loginMode is still LOGIN_REQUIRED.
            @Override public boolean rwModeRequire() {
                return false;
            }
        },
        ;

        /**
         * Base check gates every mode on isAvailable; the overrides call it first and add their
         * own parameter conditions.
         */
        public boolean isModeOn( Uri uri, Map<String, String> params ) {
            return isAvailable();
        }

        public abstract void proceedInModeImpl(final Activity activity, final Runnable forceLogoutRunnable);

        public abstract LogoutState logoutState();

        public abstract boolean isAvailable();

        public String loginHint() {
            return null;
        }

        public String loginHint2() {
            return null;
        }

        public void set() {
        }

        public void reset() {
        }

        public void setSsoAction(SsoAction ssoAction) {
        }

        public final void proceedInMode( final Activity activity ) {
            // Passes no logout runnable, so modes that would force a logout skip it.
            proceedInMode( activity, null );
        }

        public final void proceedInMode( final Activity activity, final Runnable forceLogoutRunnable ) {
            // getAndSet records this mode and returns the previous one in one atomic step. The
            // first call sees null and runs; a repeat sees this and returns. A different mode in
            // progress is overwritten and this one runs. The marker stays until resetMode or an
            // explicit clear.
            Object prevMode = instance().m_modeInProgress.getAndSet( this );

            // skip if this mode is already being proceeded
            if ( prevMode == this ) {
                return ;
            }

            proceedInModeImpl(activity, forceLogoutRunnable);
        }

        public boolean customizeLoginScreen() {
            return true;
        }

        public boolean logoutOnDuplicateRun() {
            return false;
        }

        public LoginMode loginMode() {
            return LoginMode.LOGIN_REQUIRED;
        }

        public boolean liveModeRequire() {
            return loginMode() == LoginMode.LOGIN_REQUIRED;
        }

        public boolean rwModeRequire() {
            return loginMode() == LoginMode.LOGIN_REQUIRED;
        }

        public String loginErrorMsg( final BaseError error ) {
            // Gives generic failure text for a null error, a startup-mode message for a prod/paper
            // invalid login, and otherwise the server's error text.
            return error == null ?
                    L.getString( R.string.LOGIN_FAILED ) :
                    (  ServerErrorReason.isProdPaperInvalidLogin( error ) ?
                            L.getString( R.string.LIVE_LOGIN_ERROR_IN_STARTUP_MODE ) :
                            error.text() );
        }

        public boolean userNameRelatedError( final BaseError error ) {
            return ServerErrorReason.isProdPaperInvalidLogin( error );
        }

        public boolean autoLoginAllowed() {
            return false;
        }


        public boolean restartLoginActivity() {
            return true;
        }

        public boolean resetOnCommonWebappContainerClose() {
            return true;
        }

        public boolean handlesSystemNotificationInForeground() {
            return true;
        }

        public boolean handlesInAppNotification() {
            return false;
        }

        public boolean showLoginLabel() {
            return false;
        }

        public boolean showLoginDescription() {
            return false;
        }

        public String getDirectValue( Map<String, String> params ) {
            return params.get("direct");
        }

        public boolean showInAppNotification( Activity activity, Uri uri, Map<String , String> params ) {
            return false;
        }

        public boolean loginModeChooserEnabled() {
            return false;
        }

        public static StartupMode mode( Uri uri, Map<String, String> params ) {
            // Returns the first constant in declaration order whose isModeOn matches, so earlier
            // constants win. For example, params with both "pushPromoAction" and "pushFyiAction"
            // select PROMOTION_NOTIFICATION whenever it is available.
            StartupMode[] modes = StartupMode.values();
            for ( StartupMode mode: modes ) {
                if ( mode == FINISH_APPLICATION_NO_SPECIAL_HINTS ) {
                    continue;
                }

                if ( mode.isModeOn( uri, params ) ) {
                    return mode;
                }
            }

            return null;
        }
    }

    public static boolean resetMode() {
        StartupMode cmode = currentMode();
        // With nothing stored there is no hook to run and no broadcast is sent; false tells the
        // caller no reset happened.
        if (cmode == null) {
            return false;
        }
        return resetMode( cmode );
    }

    /**
     * Clears the shared state regardless of which mode is current; cmode supplies only the reset
     * hook and the broadcast name. The broadcast is sent outside the lock.
     */
    public static boolean resetMode( StartupMode cmode ) {
        m_logger.log(".resetMode: " + cmode, true);
        synchronized ( s_modeChangeSemaphore ) {
            cmode.reset();
            s_instance.m_modeInProgress.set( null );

            s_instance.m_appOpenParams.clear();
            s_instance.m_action = null;
            s_instance.m_currentMode = null;
        }

        // Local broadcast carrying the mode name; isModeResetNotification turns it back into the
        // constant.
        Intent intent = new Intent( INTENT_RESET_STARTUP_MODE );
        intent.putExtra( INTENT_RESET_STARTUP_MODE_NAME, cmode.name() );
        LocalBroadcastManager.getInstance( SharedFactory.getTwsApp().instance() ).sendBroadcast(intent);

        return true;
    }

    private static final String INTENT_RESET_STARTUP_MODE = "cylerel.startup-mode.removed";
    private static final String INTENT_RESET_STARTUP_MODE_NAME = "cylerel.startup-mode.name";

    public static StartupMode isModeResetNotification( Intent intent ) {
        // Yields the reset mode only for this class's reset action, and null for a null intent or
        // any other action.
        return intent != null && INTENT_RESET_STARTUP_MODE.equals( intent.getAction() ) ? findMode( intent ) : null;
    }

    public static StartupMode findMode(Intent intent) {
        String name = null;
        if ( intent != null ) {
            name = intent.getStringExtra( INTENT_RESET_STARTUP_MODE_NAME );
        }

        // valueOf throws IllegalArgumentException for a non-empty name that matches no constant.
        return BaseUtils.isNotNull( name ) ? StartupMode.valueOf( name ) : null;
    }

    public static void onLogout(LogoutState logoutState) {
        StartupMode mode = currentMode();
        // Keeps the mode only when the logout state equals the mode's own. For example,
        // EMAIL_VERIFICATION survives an EMAIL_VERIFICATION_STARTUP_MODE logout and is reset by
        // any other.
        if ( mode != null && mode.logoutState() != logoutState ) {
            resetMode( mode );
        }
    }

    /**
     * Checks in order that the promo feature is allowed, the client is not connected, the config
     * holds no user settings and the app activation check is false, and returns false at the first
     * failure. The feature check always logs; the later checks warn only for a non-null pushType.
     */
    public static boolean isPromoNotificationAllowed(String pushType) {
        if ( !AllowedFeatures.allowPromoPush() ) {
            S.log( String.format( "NotificationUtils.postPromotionNotification-> ignore \"%s\" since is not allowed", pushType ), true );
            return false;
        }
        if ( Control.instance().isConnected() ) {
            if ( BaseUtils.isNotNull(pushType) ) {
                S.warning( String.format( "AppStartupParamsMgr-> ignore \"%s\" promo notification since auth in progress", pushType ) );
            }
            return false;
        }

        if ( ConfigMigrationState.hasUserSettings() ) {
            if ( BaseUtils.isNotNull( pushType ) ) {
                S.warning( String.format( "AppStartupParamsMgr-> ignore \"%s\" promo notification since config already contains some user's settings", pushType ) );
            }
            return false;
        }

        Application app = SharedFactory.getTwsApp().instance();
        // Builds a platform accessor around the application instance for the activation check; an
        // already activated app blocks promo notifications.
        if ( IBKey.isAppActivatedLite( IbKeyBaseTransactionModel.moreLogs(), new IBKeyPlatformAccessor( app ) ) ) {
            if ( BaseUtils.isNotNull( pushType ) ) {
                S.warning( String.format( "NotificationUtils.postPromotionNotification-> ignore \"%s\" since IBKey already installed", pushType ) );
            }
            return false;
        }

        return true;
    }

    public static AppStartupParamsMgr instance() {
        return s_instance;
    }
}
