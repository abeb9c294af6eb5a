package cylerel.activity.performancedetails;

import android.view.View;

import cylerel.shared.ui.OrderEntryExpandableHeader;

/**
 * The performance details section of the order ticket; its content is the performance details
 * web app.
 */
public class PerformanceDetailsExpandableHeader extends OrderEntryExpandableHeader {
    public PerformanceDetailsExpandableHeader(View root, int containerId, int focusId, String headerText, boolean expanded) {
        super(root, containerId, focusId, headerText, expanded);
    }
}
