/*
 * Starts a stock-scanner screen from a context in one call.
 */
package cylerel.shared.interfaces;

import android.content.Context;

public interface IScannersHelper {
    void startStockScanner(Context ctx);
}
