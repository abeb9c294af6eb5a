/*
 * Opens the orders and trades screen in whichever way the current activity supports, and reads the
 * extras that screen receives. tryOpenOrdersTradesScreen builds the intent with
 * OrdersTradesIntentBuilder. It then switches a root container's page, reconfigures a transactions
 * container in place, or starts a new activity, and reports which through ScreenOpenResult. The
 * Bundle helpers read and clear keys written by that builder or by contract search.
 */
package cylerel.shared.orderstrades;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.shared.activity.root.IRootContainer;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.util.AppFuncEntryPoints;

import utils.BaseLinkUtil;

public abstract class OrdersTradesUtils {
    public enum ScreenOpenResult {
        NOT_OPENED,
        OPENED_AS_LEAF,
        SWITCHED_IN_ROOT_CONTAINER,
        LEAF_RECONFIGURED,
    }

    public static ScreenOpenResult tryOpenOrdersTradesScreen(final Activity activity, final OrdersTradesPageType pageToShowFirst, boolean transparent) {
        // While logged out nothing is opened, and the result is NOT_OPENED.
        boolean canStart = Control.instance().isLoggedIn();
        final IUserPersistentStorage userPersistentStorage = UserPersistentStorage.instance();

        if (canStart) {
            // A root container opens the screen in place only when the saved bottom navigation
            // includes transactions. Otherwise neither flag is set and a new activity starts, even
            // if the activity also implements ITransactionsContainer.
            boolean openInRoot = activity instanceof IRootContainer;
            boolean openInLeaf = false;
            if (openInRoot) {
                openInRoot = userPersistentStorage != null && userPersistentStorage.bottomNavMenuHasTransactions();
            } else {
                openInLeaf = activity instanceof ITransactionsContainer;
            }

            final Intent intent = new OrdersTradesIntentBuilder(pageToShowFirst)
                    .openInRoot(openInRoot)
                    .transparent(transparent).build(activity);
            if (openInRoot) {
                ((IRootContainer) activity).switchPage(SharedFactory.getClassProvider().getOrdersTradesFragment(), intent.getExtras());
                return ScreenOpenResult.SWITCHED_IN_ROOT_CONTAINER;
            } else if (openInLeaf) {
                ((ITransactionsContainer) activity).onReconfigure(intent);
                return ScreenOpenResult.LEAF_RECONFIGURED;
            } else {
                activity.startActivity(intent);
                return ScreenOpenResult.OPENED_AS_LEAF;
            }
        }

        return ScreenOpenResult.NOT_OPENED;
    }

    public static AppFuncEntryPoints entryPointByUri(Uri openUri) {
        if (openUri != null) {
            // A TWS-scheme link with host tds is resolved by AppFuncEntryPoints. Any other link,
            // including other TWS-scheme ones, falls through to the fixed path check, and anything
            // unmatched gives null.
            if (BaseLinkUtil.isTwsLink(openUri.getScheme())
                    && "tds".equals(openUri.getHost())) {
                return AppFuncEntryPoints.getEntryPoint(openUri);
            }
            final String deepLinkUri = openUri.getPath();
            if ("/ibkr/transactions/tds".equals(deepLinkUri)) {
                return AppFuncEntryPoints.DEEP_LINK;
            }
        }

        return null;
    }

    public static boolean isSearchByConIdEx(Bundle arguments) {
        return arguments != null && BaseUtils.isNotNull(arguments.getString("cylerel.activity.conidExchange"));
    }

    public static boolean isSearchBySymbol(Bundle arguments) {
        // OrdersTradesIntentBuilder does not write this key, so it has to come from the caller's
        // bundle.
        return arguments != null && BaseUtils.isNotNull(arguments.getString("cylerel.selectcontract.local_search_text"));
    }

    public static OrdersTradesPageType pageToSwitch(final Bundle arguments) {
        final String destinationTabValue = arguments != null ? arguments.getString("cylerel.activity.orderstrades.destination.tab") : null;
        // Returns null for a missing bundle, a missing key, or a code name that no page has.
        return BaseUtils.isNotNull(destinationTabValue) ? OrdersTradesPageType.byCodeName(destinationTabValue) : null;
    }

    /**
     * Afterwards, isSearchByConIdEx and isSearchBySymbol both report false for the same bundle.
     */
    public static void removeSearchData(final Bundle arguments) {
        if (arguments != null) {
            arguments.remove("cylerel.activity.conidExchange");
            arguments.remove("cylerel.selectcontract.local_search_text");
        }
    }
}
