package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

public interface ITaxOptimizerHelper {
    /**
     * responseMessageHandlerClassName is a class name passed as a String.
     */
    Intent getStartIntent(Context context, int reqId, String feature, String tokenId, String originUrl,
                          String responseMessageHandlerClassName);

    Intent getIntentForQueryContract(Context context);
}
