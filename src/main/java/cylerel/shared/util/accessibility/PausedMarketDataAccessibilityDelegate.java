/*
 * Replaces a view's spoken description with one fixed, localized "market data paused" text.
 */
package cylerel.shared.util.accessibility;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

/** A screen reader reads the view's market data as paused. */
public class PausedMarketDataAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // This is set after super, so it overrides the view's own description and text; none of
        // the view's live values are read.
        info.setContentDescription(L.getString(R.string.MARKET_DATA_PAUSED_DESCRIPTION));
    }
}
