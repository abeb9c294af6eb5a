/*
 * Holds the static helpers for the direct-debit flow: choosing which screen to open, showing an
 * in-app notification, building the refresh message for the web app, reporting analytics and
 * checking whether the feature is allowed. Incoming data is turned into DDTransactionsData from a
 * Map or a Bundle, and createBundle writes it back under the same "dd_transaction_data" key that
 * getTransactionData(Bundle) reads. entryPointByUri classifies a link, and both
 * showInAppNotification and reportEntryPoint branch on its result. openDirectDebitScreen passes
 * data to an already open direct-debit activity or starts a new one, and sendInvalidateBroadcast
 * asks listeners in the same process to refresh.
 */
package cylerel.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.ib.ibkey.model.IbKeyBaseTransactionModel;
import com.ib.ibkey.model.IbKeyRecoveryMigrateManager;

import control.AllowedFeatures;
import control.Control;

import cylerel.activity.base.ISharedBaseActivity;
import cylerel.ibkey.DirectDebitNotificationBottomSheetDialogFragment;
import cylerel.ibkey.DirectDebitNotificationType;
import cylerel.ibkey.model.IBKeyPlatformAccessor;
import cylerel.shared.R;
import cylerel.shared.app.Analytics;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.IIbKeyHelper;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.orderstrades.OrdersTradesUtils;
import cylerel.shared.persistent.Config;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BaseLinkUtil;
import utils.FeaturesHelper;
import utils.TripleData;

/**
 * Class for encapsulate common logic in DD.
 * Feature specific functions are collected here.
 */
public abstract class DirectDebitUtils {

    /**
     * Routes by two conditions. With no data, an open direct-debit activity is reused, given null
     * and told to refresh through the broadcast. Otherwise a logged-in user goes to the
     * DIRECT_DEBITS page of orders/trades, and a logged-out user gets the plain start intent. With
     * data, an open direct-debit activity receives it directly; otherwise a new one is started for
     * a result under DIRECT_DEBIT_REQ_AUTH.
     */
    public static void openDirectDebitScreen(Activity activity, DDTransactionsData ddTransData) {

        // The login state is only consulted on the path with no data.
        boolean isLogged = Control.instance().isLoggedIn();
        IIbKeyHelper ibKeyHelper = SharedFactory.getIbKeyHelper();

        if (ddTransData == null) {
            if( ibKeyHelper.isDDActivity(activity)) {
                ibKeyHelper.handleIncomeTransData(activity, null);
                sendInvalidateBroadcast();
            } else if (isLogged) {
               OrdersTradesUtils.ScreenOpenResult res = OrdersTradesUtils.tryOpenOrdersTradesScreen(activity, OrdersTradesPageType.DIRECT_DEBITS, false);
               // The refresh broadcast is sent only when the page was opened or reconfigured as a
               // leaf; any other ScreenOpenResult sends nothing.
               if (res == OrdersTradesUtils.ScreenOpenResult.OPENED_AS_LEAF || res == OrdersTradesUtils.ScreenOpenResult.LEAF_RECONFIGURED) {
                   sendInvalidateBroadcast();
               }
            } else {
                activity.startActivity(SharedFactory.getIbKeyHelper().createDdStartIntent(activity));
            }
        } else {
            if( ibKeyHelper.isDDActivity(activity)) {
                ibKeyHelper.handleIncomeTransData(activity, ddTransData);
            } else {
                activity.startActivityForResult(ibKeyHelper.createDdStartIntent(activity, ddTransData), ActivityRequestCodes.DIRECT_DEBIT_REQ_AUTH);
            }
        }
    }

    /**
     * Goes through LocalBroadcastManager on the application context, so only receivers in this
     * process that are registered for "INVALIDATE_IBKEY_PAGES" get it.
     */
    public static void sendInvalidateBroadcast() {
        LocalBroadcastManager.getInstance(SharedFactory.getTwsApp().instance().getApplicationContext())
                .sendBroadcast(new Intent("INVALIDATE_IBKEY_PAGES"));
    }


    /**
     * The return value says whether the link was handled here. It is true when the review bottom
     * sheet was shown, or when direct debit is not allowed and the snackbar was shown instead. It
     * is false when direct debit is allowed but the URI is not a PUSH_MSG entry or the activity is
     * not a FragmentActivity. For example, an allowed deep link returns false and leaves the link
     * to the caller.
     */
    public static boolean showInAppNotification(Activity activity, Uri uri, DDTransactionsData nTData, ILog log) {
        if (allowDirectDebit()) {
            if (entryPointByUri(uri) == AppFuncEntryPoints.PUSH_MSG &&
                    activity instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                // Other bottom sheets are dismissed first so the review sheet is not stacked over
                // them.
                closeBottomSheetsIfNeeded(fragmentManager);
                Bundle bundle = createBundle(nTData);
                DirectDebitNotificationBottomSheetDialogFragment.show(fragmentManager,
                            DirectDebitNotificationType.REVIEW_DIRECT_DEBITS, bundle);
                return true;
            } else {
                return false;
            }
        } else {
            showDdNotAvailableSnackbar(activity, log);
            return true;
        }
    }


    /**
     * Picks the message from the activation state, then tries the activity's own snackbar
     * container. If the activity does not implement ISharedBaseActivity, the cast throws
     * ClassCastException; if it returns no view, the result is null. Both cases fall back to a
     * long Toast with the same text.
     */
    public static void  showDdNotAvailableSnackbar(Activity activity, ILog log) {
        boolean isIbKeyNotActivated = !IbKeyBaseTransactionModel.isIbKeyActivated();

        String msg = isIbKeyNotActivated ? L.getWhiteLabeledString( R.string.IBKEY_DIRECTDEBIT_DEEPLINK_IBKEY_NOTACTIVATED_2, "${keyApp}" )
                : L.getString( R.string.IBKEY_DIRECTDEBIT_DEEPLINK_DD_NOTAVAILABLE );

        try {
            ViewGroup viewGroup = ((ISharedBaseActivity) activity).snackBarView();
            if (viewGroup != null) {
                Snackbar snackbar = Snackbar.make(viewGroup, msg, Snackbar.LENGTH_LONG);

                if (isIbKeyNotActivated) {
                    // The activate action appears only when isIbKeyActivated() is false. The
                    // uuid-changed and recovery flags are read inside the lambda, so they reflect
                    // the state at the moment of the click.
                    snackbar.setAction(L.getWhiteLabeledString(R.string.NAVMENU_TWOFACTOR_ACTION_ACTIVATE, "${keyApp}") , v ->
                        SharedFactory.getIbKeyHelper().startIbKeyRegistration(
                                v.getContext(),
                                Config.INSTANCE.isUuidChanged(),
                                IbKeyRecoveryMigrateManager.isRecoveryPossible()
                        ));
                }

                snackbar.show();
            } else {
                log.err("DirectDebitUtils.showDdNotAvailableSnackbar(...) - Activity doesn't provide View for Snackbar. Falling back to Toast.");
                showToast(activity, msg);
            }
        } catch (ClassCastException ignored) {
            log.err("DirectDebitUtils.showDdNotAvailableSnackbar(...) - Activity doesn't provide View for Snackbar. Falling back to Toast.");
            showToast(activity, msg);
        }
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Dismisses every BottomSheetDialogFragment except those tagged
     * "DirectDebitNotificationBottomSheetDialogFragment", so a direct-debit sheet that is already
     * open stays open.
     */
    public static void closeBottomSheetsIfNeeded(FragmentManager fragmentManager) {
        fragmentManager
                .getFragments()
                .stream()
                .filter(fragment -> fragment instanceof BottomSheetDialogFragment)
                .filter(fragment -> !"DirectDebitNotificationBottomSheetDialogFragment".equals(fragment.getTag()))
                .forEach(fragment -> ((BottomSheetDialogFragment) fragment).dismiss());
    }


    /**
     * For requestId "42" this produces an object with action "refresh" and data holding request_id
     * "42" and type "ibkey/dd". A null or absent request id, or a JSONException, gives only
     * {"action":"refresh"}.
     */
    public static String composeCallBackMessageForWebApp(String requestId, ILog log) {
        if (BaseUtils.isNotNull(requestId)) {
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("request_id", requestId);
                jsonData.put("type", "ibkey/dd");
                JSONObject json = new JSONObject();
                json.put("action", "refresh");
                json.put("data", jsonData);
                // The JSON serializer escapes '/' as "\/", so "ibkey/dd" would come out as
                // "ibkey\/dd". The replace undoes this in the whole string, including inside the
                // request id.
                return json.toString().replace("\\/", "/");
            } catch (JSONException e) {
                log.err("DirectDebitUtils.composeCallBackMessageForWebApp can't create JSON Object", e);
                return "{\"action\":\"refresh\"}";
            }
        } else {
            return "{\"action\":\"refresh\"}";
        }
    }


    /**
     * All three keys must pass BaseUtils.isNotNull, or the result is null. A value that is not a
     * String throws ClassCastException at the cast. Note that the constructor order is requestId,
     * type, account, which differs from the order the keys are read.
     */
    public static DDTransactionsData getTransactionData(Map address) {
        if (address == null) return null;

        String requestId = (String) address.get("request_id");
        String account = (String) address.get("account");
        String type = (String) address.get("type");

        return (BaseUtils.isNotNull(requestId) && BaseUtils.isNotNull(account) && BaseUtils.isNotNull(type)) ?
                new DDTransactionsData(requestId, type, account) : null;
    }


    public static DDTransactionsData getTransactionData(Bundle bundle) {
        if( bundle != null) {
            // From API 33 the typed getSerializable overload is used. Older releases use the
            // untyped call and a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return bundle.getSerializable("dd_transaction_data", DDTransactionsData.class);
            } else {
                return (DDTransactionsData) bundle.getSerializable("dd_transaction_data");
            }
        } else {
            return null;
        }
    }

    public static Bundle createBundle(DDTransactionsData ddTransactionsData) {
        return createBundle(new Bundle(), ddTransactionsData);
    }

    /**
     * Returns the same bundle it was given, so calls can be chained. A null ddTransactionsData
     * leaves the bundle unchanged.
     */
    public static Bundle createBundle(Bundle bundle, DDTransactionsData ddTransactionsData) {
        if (ddTransactionsData != null)
            bundle.putSerializable("dd_transaction_data", ddTransactionsData);
        return bundle;
    }

    /**
     *
     * @param uri - link uri
     * @return AppFuncEntryPoints or null if the uri is not a direct debit link
     */
    public static AppFuncEntryPoints entryPointByUri(Uri uri){
        // Two link shapes are recognised. The first is a scheme accepted by BaseLinkUtil.isTwsLink
        // where host plus path equals "ibkey/dd", for example host "ibkey" with path "/dd";
        // AppFuncEntryPoints.getEntryPoint then decides the entry point. The second is any URI
        // whose path is exactly "/ibkr/ibkey/dd", which always maps to DEEP_LINK.
        AppFuncEntryPoints entryPoint = null;
        if(null != uri){
             if(BaseLinkUtil.isTwsLink(uri.getScheme()) && "ibkey/dd".equals(uri.getHost() + uri.getPath())){
                 entryPoint = AppFuncEntryPoints.getEntryPoint(uri);
             } else if ("/ibkr/ibkey/dd".equals(uri.getPath())) {
                 entryPoint = AppFuncEntryPoints.DEEP_LINK;
             }

        }

        return entryPoint;
    }


    /**
     * Report uri deep link entry point.
     * @param uri - uri
     * @param log - log
     */
    public static void reportEntryPoint(Uri uri, ILog log) {
        AppFuncEntryPoints entryPoint = entryPointByUri(uri);
        Analytics.Event event = null;

        if (entryPoint != null) {
            // NOTIFICATION and PUSH_MSG both log DD_PUSH. Any entry point not listed here leaves
            // event null.
            switch (entryPoint) {
                case DEEP_LINK:
                    event = Analytics.Event.DD_LINK;
                    break;
                case NOTIFICATION:
                case PUSH_MSG:
                    event = Analytics.Event.DD_PUSH;
                    break;
                case WEBAPP:
                    event = Analytics.Event.DD_WEBAPP;
                    break;
            }
        }

        // A null URI, an unrecognised URI or an unmapped entry point is logged as an error instead
        // of sent to analytics.
        if(event != null) {
            Analytics.logEvent(event, Boolean.toString(true));
        } else {
            log.err(String.format(".DirectDebitUtils.reportEntryPoint: can't report event. URI = %s]", uri));
        }
    }

    /**
     * Report transaction approve
     * @param approved true if approve or false otherwise
     */
    public static void reportTransactionApprove(boolean approved){
        // The flag is logged as the event value "true" or "false".
        Analytics.logEvent(Analytics.Event.DD_APPROVED, Boolean.toString(approved));
    }

    /**
     * Report transaction deny
     * @param denied true if deny or false otherwise
     */
    public static void reportTransactionDeny(boolean denied){
        Analytics.logEvent(Analytics.Event.DD_DENIED, Boolean.toString(denied));
    }

    /**
     * Report Direct Debit is enabled
     */
    public static void reportDirectDebitEnabled(){
        Analytics.logEvent(Analytics.Event.DD_ENABLED, Boolean.toString(true));
    }

    /**
     * Checks only the build-level banking flag from AllowedFeatures.
     */
    public static boolean isAllowedForBuild() {
        return AllowedFeatures.allowIbKeyBanking();
    }

    /**
     * Utils method to define if app allowed to show Direct Debit
     * @return true - allowed, false - otherwise
     */
    public static boolean allowDirectDebit() {
        // Delegates to AllowedFeatures, passing the moreLogs setting and a platform accessor built
        // over the running app instance.
        return AllowedFeatures.allowIbKeyDirectDebit(IbKeyBaseTransactionModel.moreLogs(), new IBKeyPlatformAccessor(SharedFactory.getTwsApp().instance()));
    }

    public static boolean isWebAppIntegrationAllowed() {
        // Both the build flag and the FeaturesHelper switch for reviewing direct debits must be
        // true.
        return isAllowedForBuild() && FeaturesHelper.instance().allowTransfersReviewDirectDebits();
    }

    /**
     * Class holds all information to open transaction dialog
     */
    public static class DDTransactionsData extends TripleData {
        public DDTransactionsData(String requestId, String type, String account) {
            super(requestId, type, account);
        }

        public String requestId() {
            String requestId = (String) super.valOne();
            // Each accessor throws NullPointerException instead of returning null when its slot is
            // empty.
            Objects.requireNonNull(requestId);
            return requestId;
        }

        public String type() {
            String type = (String) super.valTwo();
            Objects.requireNonNull(type);
            return type;
        }

        public String account() {
            String account = (String) super.valThree();
            Objects.requireNonNull(account);
            return account;
        }
    }
}
