package cylerel.impact.options;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.options.OptionsUtils;

/**
 * The Impact option chain screen, started with its SSOptionChainStartParams. Its content is not
 * part of this slice; it opens empty.
 */
public class ImpactOptionChainActivity extends BaseActivity<BaseSubscription> {

    public static final String START_PARAMS_EXTRA = "cylerel.optionchain.start_params";

    public static Intent getStartActivityIntent(Context context, OptionsUtils.SSOptionChainStartParams params) {
        final Intent intent = new Intent(context, ImpactOptionChainActivity.class);
        intent.putExtra(START_PARAMS_EXTRA, params);
        return intent;
    }
}
