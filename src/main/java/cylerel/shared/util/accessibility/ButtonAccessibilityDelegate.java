/*
 * Gives a view's accessibility node the Button class name, so screen readers announce the view as
 * a button.
 */
package cylerel.shared.util.accessibility;

import android.view.View;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/** Makes a screen reader announce the view as a button. */
public class ButtonAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // Calling super first keeps the node's default text and state; only the class name is
        // replaced.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(Button.class.getName());
    }
}
