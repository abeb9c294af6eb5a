/*
 * Builds Intents for an options wizard and an option chain, and also exposes the Class of each of
 * those screens.
 */
package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.options.OptionsUtils;
import cylerel.shared.options.OptionsWizardParams;

public interface IOptionsHelper {

    Intent getOptionWizardIntent(Context context, OptionsWizardParams params);

    /**
     * The option chain has three overloads, one per start-parameter type:
     * SSOptionChainStartParams, a ContractSelectedParcelable with an animation string, or
     * ComboWebAppStartParams.
     */
    Intent getOptionChainIntent(Context context, OptionsUtils.SSOptionChainStartParams params);

    Intent getOptionChainIntent(Context context, ContractSelectedParcelable params, String animation);

    Intent getOptionChainIntent(Context context, OptionsUtils.ComboWebAppStartParams params);

    Class getOptionsWizardActivityClass();

    Class getOptionsActivityClass();
}
