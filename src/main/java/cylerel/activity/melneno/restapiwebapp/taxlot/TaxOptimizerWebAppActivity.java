package cylerel.activity.melneno.restapiwebapp.taxlot;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen of the tax optimizer web app for one contract (the RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data"). Only opened by other screens here; it shows nothing of its
 * own.
 */
public class TaxOptimizerWebAppActivity extends BaseFragmentActivity {

    /**
     * The tax optimizer for a trade of the contract (conid; null: the user picks the contract)
     * in the account.
     */
    public static android.content.Intent getStartIntent(android.app.Activity activity, Integer conid, String symbol,
            String companyName, String tradeExecId, String accountAllocationId) {
        cylerel.shared.interfaces.ITaxOptimizerHelper helper = cylerel.shared.interfaces.SharedFactory.getTaxOptimizerHelper();
        return conid != null
                ? helper.getStartIntent(activity, conid, symbol, companyName, tradeExecId, accountAllocationId)
                : helper.getIntentForQueryContract(activity);
    }
}
