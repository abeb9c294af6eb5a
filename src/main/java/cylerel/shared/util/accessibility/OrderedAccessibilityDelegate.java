package cylerel.shared.util.accessibility;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.List;

/**
 * A screen reader reads the view as one item: the texts (or descriptions) of the children with
 * the ids, in the order given; children not found or empty are skipped.
 */
public class OrderedAccessibilityDelegate extends AccessibilityDelegateCompat {
    private final List<Integer> m_ids;

    public OrderedAccessibilityDelegate(List<Integer> ids) {
        m_ids = ids;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        final StringBuilder text = new StringBuilder();
        for (Integer id : m_ids) {
            final View child = host.findViewById(id);
            if (child == null || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            CharSequence part = child.getContentDescription();
            if (part == null && child instanceof TextView) {
                part = ((TextView) child).getText();
            }
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        info.setContentDescription(text.toString());
    }
}
