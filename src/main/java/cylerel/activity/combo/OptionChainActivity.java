package cylerel.activity.combo;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The legacy option chain screen, used instead of the combo web app when the user chose the
 * legacy option chains.
 */
public class OptionChainActivity extends BaseActivity<BaseSubscription> {

    public static final String UNDERLYING_CONIDEX = "cylerel.optionchain.underlying.conidex";
    public static final String UNDERLYING_SYMBOL = "cylerel.optionchain.underlying.symbol";
    public static final String UNDERLYING_SEC_TYPE = "cylerel.optionchain.underlying.secType";
    public static final String SEC_TYPE = "cylerel.optionchain.secType";
    /** The same key the combo web-app screen keeps its target-activity flag under. */
    public static final String TARGET_ACTIVITY = "cylerel.selectcontract.target.activity";
    public static final String EXPIRY_INDEX = "cylerel.optionchain.expiryIndex";
    public static final String ROLL_OVER = "cylerel.optionchain.rollOver";

    public static Intent getStartActivityIntent(Context context, String underlyingConidEx, String underlyingSymbol,
                                                String underlyingSecType, String secType, boolean targetActivity,
                                                int expiryIndex) {
        return getStartActivityIntent(context, underlyingConidEx, underlyingSymbol, underlyingSecType, secType,
                targetActivity, expiryIndex, false);
    }

    /**
     * The intent for the chain of the underlying (conid with exchange, symbol and sec type) and
     * the sec type of the listed contracts. A negative expiry index leaves the choice to the
     * screen.
     */
    public static Intent getStartActivityIntent(Context context, String underlyingConidEx, String underlyingSymbol,
                                                String underlyingSecType, String secType, boolean targetActivity,
                                                int expiryIndex, boolean rollOver) {
        final Intent intent = new Intent(context, OptionChainActivity.class);
        intent.putExtra(UNDERLYING_CONIDEX, underlyingConidEx);
        intent.putExtra(UNDERLYING_SYMBOL, underlyingSymbol);
        intent.putExtra(UNDERLYING_SEC_TYPE, underlyingSecType);
        intent.putExtra(SEC_TYPE, secType);
        intent.putExtra(TARGET_ACTIVITY, targetActivity);
        intent.putExtra(EXPIRY_INDEX, expiryIndex);
        intent.putExtra(ROLL_OVER, rollOver);
        return intent;
    }
}
