/*
 * Builds a single start Intent from a context; the caller launches it.
 */
package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

public interface ITradeWorldwide {
    Intent getStartIntent(Context context);
}
