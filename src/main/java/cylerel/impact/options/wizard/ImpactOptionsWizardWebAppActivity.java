/*
 * Impact version of the option wizard, with the standard title bar. When the wizard hands over,
 * the base class preloads the underlying with the fields from optionChainFlags. It then opens the
 * Impact option chain in regular mode, through the shared options helper.
 */
package cylerel.impact.options.wizard;

import android.content.Context;
import android.content.Intent;

import control.Record;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.options.OptionsUtils;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

/**
 * The Impact option wizard; it hands over to the Impact option chain.
 */
public class ImpactOptionsWizardWebAppActivity extends OptionWizardWebAppActivity {

    /**
     * @param conidex the underlying ("conid@exchange")
     */
    public static Intent getStartActivityIntent(Context context, String conidex) {
        final Intent intent = new Intent(context, ImpactOptionsWizardWebAppActivity.class);
        intent.putExtra(CONIDEX_EXTRA, conidex);
        return intent;
    }

    @Override
    public ToolbarHolder toolbarHolder() {
        return new ToolbarHolder(getTwsToolbar(), this);
    }

    @Override
    public FlagsHolder optionChainFlags() {
        // Only the symbol and sec type are preloaded before the option chain intent is built.
        return new FlagsHolder(MktDataField.SYMBOL, MktDataField.SEC_TYPE);
    }

    @Override
    public Intent optionChainIntent(Record record) {
        return SharedFactory.getOptionsHelper().getOptionChainIntent(this,
                OptionsUtils.SSOptionChainStartParams.prepareParamsRegularMode(record, false));
    }
}
