/*
 * Context-based UI queries: whether the screen is currently in portrait, and a market text color
 * resolved from a color name.
 */
package cylerel.shared.interfaces;

import android.content.Context;

public interface IUIUtil {
    boolean inPortraitNow(Context context);

    int getMarketTextColor(String colorName, Context context);
}
