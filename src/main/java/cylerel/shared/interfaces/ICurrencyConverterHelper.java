/*
 * Builds a start Intent for a currency-converter screen from a context; the caller launches it.
 */
package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

public interface ICurrencyConverterHelper {
    Intent getStartIntent(Context context);
}
