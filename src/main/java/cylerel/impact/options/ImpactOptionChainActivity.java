package cylerel.impact.options;

import android.content.Context;
import android.content.Intent;

import contract.SecType;

import control.Control;

import cylerel.activity.combo.webapp.WebAppComboActivity;
import cylerel.shared.options.OptionsUtils;

/**
 * The Impact option chain screen: the OPTION_CHAINS web app of WebAppComboActivity for the
 * underlying of its SSOptionChainStartParams, in their mode (regular, or rollover of a held
 * contract); the underlying's sec type is that of its record, or the one given.
 */
public class ImpactOptionChainActivity extends WebAppComboActivity {

    public static final String START_PARAMS_EXTRA = "cylerel.optionchain.start_params";

    public static Intent getStartActivityIntent(Context context, OptionsUtils.SSOptionChainStartParams params) {
        return getStartActivityIntent(context, params, Control.instance().getRecord(params.underlyingConidEx(), null).secTypeObj());
    }

    /** The same, for an underlying of the sec type given. */
    public static Intent getStartActivityIntent(Context context, OptionsUtils.SSOptionChainStartParams params, SecType underlyingSecType) {
        OptionsUtils.ComboWebAppStartParams comboParams = new OptionsUtils.ComboWebAppStartParams(params.startupMode(),
                params.underlyingConidEx(), params.underlyingSymbol(), underlyingSecType, null, params.contractToRoll(), false);
        final Intent intent = WebAppComboActivity.getStartActivityIntent(context, comboParams, false);
        intent.setClass(context, ImpactOptionChainActivity.class);
        intent.putExtra(START_PARAMS_EXTRA, params);
        return intent;
    }
}
