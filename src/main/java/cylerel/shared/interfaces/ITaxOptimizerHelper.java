/*
 * Builds tax-optimizer Intents. One is for a specific trade, identified by conid, symbol, company
 * name, execution id and allocation id, and the other is for querying a contract.
 */
package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

public interface ITaxOptimizerHelper {
    Intent getStartIntent(Context context, int conid, String symbol, String companyName, String tradeExecId,
                          String accountAllocationId);

    Intent getIntentForQueryContract(Context context);
}
