package cylerel.shared.activity.combo;

import android.app.Activity;
import android.content.Intent;

import contract.SecType;

import cylerel.shared.selectcontract.RedirectTarget;
import cylerel.shared.util.QueryContractStarter;

/**
 * Helpers of the option chain combo screens.
 */
public final class OptionChainComboUtils {

    private OptionChainComboUtils() {
    }

    /**
     * The contract search for the option combo: it looks for an underlying that has options and
     * sends the chosen one on to the option chain screen.
     */
    public static Intent createInlineSearchIntentForOptCombo(Activity activity) {
        return QueryContractStarter.queryContractWithRequiredDerivative(activity, RedirectTarget.OPTIONS, SecType.OPT);
    }
}
