package cylerel.shared.ui.component;

import android.view.View;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * The vertical ellipsis (three dots) that opens a page's configuration menu.
 */
public final class VerticalEllipsisForConfig {

    private VerticalEllipsisForConfig() {
    }

    /**
     * Shows or hides the ellipsis wherever it is in the given view tree.
     */
    public static void showHidePageConfigurationIcon(View root, boolean show) {
        if (root != null) {
            BaseUIUtil.visibleOrGone(root.findViewById(R.id.vertical_ellipsis_icon_id), show);
        }
    }
}
