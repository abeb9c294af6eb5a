/*
 * Collects optional settings for the orders and trades screen through chained setters and turns
 * them into extras. The extras go either into a caller's Bundle or into an explicit Intent for the
 * activity class supplied by SharedFactory. Only values that have been set are written, so a
 * reader finds no key for anything left at its default. buildForNavMenu is the preset for opening
 * from navigation, with no destination tab and root placement taken from the user's saved bottom
 * navigation.
 */
package cylerel.shared.orderstrades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.connection.util.BaseUtils;

import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;

import utils.S;

public class OrdersTradesIntentBuilder {
    public String m_conIdEx;
    public ContractSelectedParcelable m_contractDetails;
    public boolean m_openInRoot;
    public boolean m_transparent;
    public String m_symbol;
    public String m_secType;
    public long m_orderId;
    public final OrdersTradesPageType m_destinationScreen;
    public final Class m_activityClassToStart;

    /**
     * The activity class is resolved once, here at construction. A null destination means no tab
     * extra is written.
     */
    public OrdersTradesIntentBuilder(OrdersTradesPageType destinationScreen) {
        m_activityClassToStart = SharedFactory.getClassProvider().getOrdersTradesActivity();
        m_destinationScreen = destinationScreen;
    }

    /**
     * Keys already in the given bundle are kept and are overwritten only by values set on this
     * builder. Booleans are added only when true, so a reader that defaults to false sees the same
     * result either way.
     */
    public Bundle build(Bundle intentExtras) {
        if (intentExtras == null) {
            intentExtras = new Bundle();
        }

        if (m_destinationScreen != null) {
            intentExtras.putString("cylerel.activity.orderstrades.destination.tab", m_destinationScreen.codeName());
        }
        if (m_openInRoot) {
            intentExtras.putBoolean("open_in_root", true);
        }
        if (BaseUtils.isNotNull(m_conIdEx)) {
            intentExtras.putString("cylerel.activity.conidExchange", m_conIdEx);
        }
        if (m_contractDetails != null) {
            intentExtras.putParcelable("cylerel.contractdetails.data", m_contractDetails);
        }
        if (BaseUtils.isNotNull(m_symbol)) {
            intentExtras.putString("cylerel.activity.symbol", m_symbol);
        }
        if (BaseUtils.isNotNull(m_secType)) {
            intentExtras.putString("cylerel.activity.secType", m_secType);
        }
        // The order id is written only when S.isNull does not flag it as unset. The field stays 0
        // until orderId() is called.
        if (!S.isNull(m_orderId)) {
            intentExtras.putLong("cylerel.act.order.orderId", m_orderId);
        }
        if (m_transparent) {
            intentExtras.putBoolean("cylerel.activity.transparent", m_transparent);
        }

        return intentExtras;
    }

    /**
     * Always builds an explicit intent, with extras taken from a fresh bundle.
     */
    public Intent build(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, m_activityClassToStart);

        // The cast selects the Bundle overload. A bare null would match both build methods and
        // would not compile.
        intent.putExtras(build((Bundle) null));

        return intent;
    }

    public static Intent buildForNavMenu(Context context) {
        final IUserPersistentStorage userPersistentStorage = UserPersistentStorage.instance();

        // When there is no user storage yet, the screen opens outside the root.
        boolean bottomNavMenuHasTransactions = userPersistentStorage != null ? userPersistentStorage.bottomNavMenuHasTransactions() : false;

        return new OrdersTradesIntentBuilder(null)
                .openInRoot(bottomNavMenuHasTransactions)
                .build(context);
    }

    /**
     * Each setter returns this so that calls can be chained before build.
     */
    public OrdersTradesIntentBuilder conIdEx(String conIdEx) {
        m_conIdEx = conIdEx;
        return this;
    }

    public OrdersTradesIntentBuilder contractDetails(ContractSelectedParcelable contractDetails) {
        m_contractDetails = contractDetails;
        return this;
    }

    public OrdersTradesIntentBuilder openInRoot(boolean openInRoot) {
        m_openInRoot = openInRoot;
        return this;
    }

    public OrdersTradesIntentBuilder transparent(boolean transparent) {
        m_transparent = transparent;
        return this;
    }

    public OrdersTradesIntentBuilder symbol(String symbol) {
        m_symbol = symbol;
        return this;
    }

    public OrdersTradesIntentBuilder secType(String secType) {
        m_secType = secType;
        return this;
    }

    public OrdersTradesIntentBuilder orderId(long orderId) {
        m_orderId = orderId;
        return this;
    }
}
