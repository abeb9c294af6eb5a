package cylerel.shared.util.accessibility;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

/** A table's header cell that sorts on a click: a heading whose click action is "sort". */
public class ColumnSortAccessibilityDelegate extends ColumnAccessibilityDelegate {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                AccessibilityNodeInfoCompat.ACTION_CLICK, L.getString(R.string.SORT_COLUMN_ACTION)));
    }
}
