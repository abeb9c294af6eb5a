package cylerel.activity.orders.orderconditions;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The screen that edits the conditions of an order (submit-if or cancel-if). It is started for a
 * result with the order's conditions and rules in its params.
 */
public class OrderConditionsActivity extends BaseActivity<BaseSubscription> {
    public static final String PARAMS_EXTRA = "cylerel.activity.orders.conditions.params";

    public static void startForResult(Context context, ActivityResultLauncher<Intent> launcher,
                                      OrderConditionsFragmentParams params, boolean transparent) {
        Intent intent = new Intent(context, OrderConditionsActivity.class);
        intent.putExtra(PARAMS_EXTRA, params);
        intent.putExtra("cylerel.activity.transparent", transparent);
        launcher.launch(intent);
    }
}
