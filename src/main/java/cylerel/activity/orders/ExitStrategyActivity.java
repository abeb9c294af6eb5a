package cylerel.activity.orders;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The exit strategy tool: picks profit-taker and stop-loss prices for a position or order, and
 * returns them as "cylerel.activity.exit.strategy.profit.taker.price" and
 * "cylerel.activity.exit.strategy.stop.loss.price".
 */
public class ExitStrategyActivity extends BaseActivity<BaseSubscription> {

    /**
     * @param side the side of the order the strategy exits with ('B' or 'S')
     */
    public static Intent createIntent(Context context, char side) {
        Intent intent = new Intent(context, ExitStrategyActivity.class);
        intent.putExtra("cylerel.act.contractdetails.orderSide", side);
        return intent;
    }
}
