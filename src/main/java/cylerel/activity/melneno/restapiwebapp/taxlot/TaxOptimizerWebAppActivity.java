package cylerel.activity.melneno.restapiwebapp.taxlot;

import cylerel.activity.melneno.restapiwebapp.WebAppOfTypeActivity;

import melneno.RestWebAppType;

/**
 * Screen of the tax optimizer web app (TAX_OPTIMIZER) for one contract: the RestWebAppDataHolder
 * under "cylerel.activity.webapp.url.data" gives its conid, title (symbol), company name and the
 * trade's execution and allocation ids.
 */
public class TaxOptimizerWebAppActivity extends WebAppOfTypeActivity {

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

    @Override
    public RestWebAppType webAppType() {
        return RestWebAppType.TAX_OPTIMIZER;
    }
}
