package cylerel.activity.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.i18n.L;

import utils.NumberUtils;

/**
 * The exit strategy tool: picks profit-taker and stop-loss prices for a position or order, and
 * returns them as "cylerel.activity.exit.strategy.profit.taker.price" and
 * "cylerel.activity.exit.strategy.stop.loss.price". It shows the contract of
 * "cylerel.contractdetails.data" and the side its exit orders take, the other of the one handed.
 */
public class ExitStrategyActivity extends BaseActivity<BaseSubscription> {

    /**
     * @param side the side of the order or position the strategy exits ('B' or 'S')
     */
    public static Intent createIntent(Context context, char side) {
        Intent intent = new Intent(context, ExitStrategyActivity.class);
        intent.putExtra("cylerel.act.contractdetails.orderSide", side);
        return intent;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.exit_strategy);
        setTitle(L.getString(R.string.EXIT_STRATEGY), android.view.View.VISIBLE);
        final ContractSelectedParcelable contract = ContractSelectedParcelable.getFromIntent(getIntent());
        final boolean exitsBuy = getIntent().getCharExtra("cylerel.act.contractdetails.orderSide", 'B') == 'S';
        ((TextView) findViewById(R.id.exit_strategy_contract)).setText(contract != null ? contract.contractInfo().description() : null);
        ((TextView) findViewById(R.id.exit_strategy_side)).setText(L.getString(R.string.EXIT_ORDERS_SIDE, L.getString(exitsBuy ? R.string.BUY : R.string.SELL)));
        findViewById(R.id.exit_strategy_done).setOnClickListener(v -> {
            final Intent result = new Intent();
            putPrice(result, "cylerel.activity.exit.strategy.profit.taker.price", R.id.exit_strategy_profit_taker);
            putPrice(result, "cylerel.activity.exit.strategy.stop.loss.price", R.id.exit_strategy_stop_loss);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    /** A typed price goes into the result; an empty or unreadable one is left out. */
    private void putPrice(Intent result, String key, int editorId) {
        final Double price = NumberUtils.parseDouble(((EditText) findViewById(editorId)).getText().toString());
        if (price != null) {
            result.putExtra(key, price.doubleValue());
        }
    }
}
