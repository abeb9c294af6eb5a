package cylerel.shared.util.accessibility;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/** A screen reader reads the view's content description alone, without its tooltip. */
public class NoTooltipContentDescriptionAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setTooltipText(null);
        info.setContentDescription(host.getContentDescription());
    }
}
