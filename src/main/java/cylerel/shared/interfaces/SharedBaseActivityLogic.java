/*
 * Builds shared dialogs for activities by numeric id and holds two static slots: the last activity
 * class and the top-most activity. onCreateDialog maps each known id to a dialog factory in
 * another class and returns null for any other id. This lets a caller try the shared dialogs first
 * and fall back to its own. The static slots are set and read through plain accessors and are also
 * reachable directly, since they are public.
 */
package cylerel.shared.interfaces;

import account.AllocationDataHolder;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import cylerel.shared.R;
import cylerel.shared.activity.contractdetails.SnapshotDialog;
import cylerel.shared.activity.alerts.AlertsUtility;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.login.ReadOnlyAccessDialogFactory;
import cylerel.shared.activity.quotes.FutureRollDialog;
import cylerel.shared.log.Uploader;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.util.BaseUIUtil;

import utils.AdvErrorDialogData;

public abstract class SharedBaseActivityLogic {
    /**
     * Null until lastActivity(Class) or a direct assignment sets it; each later set overwrites it.
     */
    public static Class s_lastActivity;
    /**
     * Null until set; each later set replaces it, and passing null clears it.
     */
    public static Activity s_topMostActivity;

    /**
     * Creates the shared dialogs by id. An activity context must be provided to the method.
     *
     * @param id id
     * @param args args
     * @param activity activity
     * @return a dialogue instance, or null for an unknown id
     */
    public Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        // The ids are bare integers, so a caller must pass the exact number of a case. For
        // example, 9 gives the upload dialog and 10 gives its progress variant.
        switch (id) {
            case 122:
                return SnapshotDialog.createDialog(activity, args);
            case 9:
                return Uploader.createDialog(activity);
            case 10:
                return Uploader.createProgressDialog(activity);
            // Reads the allocation id from args under the key cylerel.act.order.account, so args
            // must be non-null for this id or getString throws. The account found for that id is
            // passed to the alert email dialog.
            case 26: {
                return AlertsUtility.createAlertEmailDialog(activity,
                        AllocationDataHolder.findAccountByAllocId(args.getString("cylerel.act.order.account")));
            }
            case 45:
                return ReadOnlyAccessDialogFactory.createROKeyRequestProgressDialog(activity);
            case 46:
                return ReadOnlyAccessDialogFactory.createROKeyRequestFailDialog(activity);
            case 48:
                return AssoAuthenticator.createAccountManagementOpenFailDialog(activity);
            case 206:
                return AssoAuthenticator.createEventTraderOpenFailDialog(activity);
            case 60: {
                return FutureRollDialog.create(activity);
            }
            case 76: {
                // The message comes from the last failed URL that StatefullSubscription recorded,
                // so the dialog shows whichever failure was stored most recently.
                AdvErrorDialogData data = StatefullSubscription.lastFailedUrl();
                // The dismiss listener removes dialog 76 from the activity. A later showDialog(76)
                // then calls onCreateDialog again and rereads the latest failure instead of
                // reusing the cached dialog.
                return BaseUIUtil.createDialogBuilder(activity).setTitle(R.string.FAILED_TO_OPEN_LINK)
                        .setMessage(data.msg()).setPositiveButton(R.string.OK, null)
                        .setOnDismissListener(dialog -> activity.removeDialog(76)).create();
            }
        }

        // Reached for any id without a case, such as 11, meaning the shared logic has no dialog
        // for it.
        return null;
    }


    public static boolean isPageConfigurable(Activity activity) {
        // True only when the activity implements IPageConfigurable and reports config items
        // present. A non-implementing activity short-circuits to false before the cast, so the
        // cast never fails.
        return activity instanceof IPageConfigurable && ((IPageConfigurable) activity).configItemsPresent();
    }

    public static Class lastActivity() {
        return s_lastActivity;
    }

    public static void lastActivity(Class lastActivityClass) {
        s_lastActivity = lastActivityClass;
    }

    public static Activity topMostActivity() {
        return s_topMostActivity;
    }

    public static void topMostActivity(Activity activity) {
        s_topMostActivity = activity;
    }

}
