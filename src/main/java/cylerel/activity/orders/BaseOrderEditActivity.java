/*
 * Abstract base for order-edit activities. Both startActivity overloads stamp outgoing intents
 * with this activity's subscription counter. Search always runs a full search with no signed
 * request. Overnight-trading calls are forwarded to the fragment when one exists. Theming is
 * turned on, and SMS-to-IbKey ads are turned off.
 */
package cylerel.activity.orders;

import android.content.Intent;

import control.Side;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.BaseOrderEditFragment;
import cylerel.shared.activity.orders.ICanEnableOvernightTrading;

public abstract class BaseOrderEditActivity<T extends BaseSubscription, U extends BaseOrderEditFragment> extends BaseWitchChildOrdersActivity<T, U> implements ICanEnableOvernightTrading {

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        insertMineSubscriptionId(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        insertMineSubscriptionId(intent);
        super.startActivityForResult(intent, requestCode);
    }

    // Passes this activity's subscription counter and class name on to the started activity
    public void insertMineSubscriptionId(Intent intent) {
        // The -1 default marks a missing extra, so outgoing intents stay unchanged unless this
        // activity was itself started with a counter.
        int counter = getIntent().getIntExtra("cylerel.intent.counter", -1);
        if (counter != -1) {
            intent.putExtra("cylerel.intent.counter.class.name.delegate", getClass().getName());
            intent.putExtra("cylerel.intent.counter.delegate", counter);
        }
    }

    @Override
    public void startSearch() {
        invokeFullSearch();
    }

    public void invokeFullSearch() {
        invokeFullSearch(null);
    }

    abstract public void invokeFullSearch(String signedRequestStr);
    
    /**
     * The fragment's side is used first. If there is no fragment, the value is 0, and it goes
     * through the same NO_SIDE check as a fragment's side. A side that maps to NO_SIDE is replaced
     * by the intent's order-side extra, and buy ('B') is used when that extra or the intent is
     * absent.
     */
    public char getSide() {
        U f = fragment();

        char side = f != null ? f.side() : 0; // Fragment access

        if (Side.get(side) == Side.NO_SIDE) {
            if (getIntent() != null) {
                side = getIntent().getCharExtra("cylerel.act.contractdetails.orderSide", 'B');
            } else {
                side = 'B';
            }
        }
        return side;
    }

    @Override
    public void switchToOvernightTrading() {
        // Calls on an activity without a fragment do nothing.
        U f = fragment();
        if (f != null) {
            f.switchToOvernightTrading();
        }
    }

    public void hideAndSuppressOvernightTradingAd() {
        U f = fragment();
        if (f != null) {
            f.hideAndSuppressOvernightTradingAd();
        }
    }

    @Override public boolean allowSmsToIbKeyAds() {
        return false;
    }
}
