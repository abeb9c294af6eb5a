package cylerel.activity.contractdetails;

import android.content.Context;
import android.content.Intent;

import cylerel.shared.activity.base.ActivityStateMask;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.RoRwSwitchLogic;

/**
 * A contract details screen as the order, option chain and exit strategy actions of
 * ContractDetailsActUtils see it: where to start the next screen from, and its state.
 */
public interface IContractDetails {

    /**
     * The context to start screens from; null when the screen is gone.
     */
    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    /**
     * Marks that the screen opens a child screen of its own, so leaving for it is no navigation
     * away.
     */
    void childNavigation(boolean childNavigation);

    /**
     * Starts screens that need a read-write session, asking for the full login first if needed.
     */
    RoRwSwitchLogic roRwSwitchLogic();

    ActivityStateMask states();

    /**
     * The key of the screen's subscription, which child screens are tied to.
     */
    BaseSubscription.SubscriptionKey createSubscriptionKey();
}
