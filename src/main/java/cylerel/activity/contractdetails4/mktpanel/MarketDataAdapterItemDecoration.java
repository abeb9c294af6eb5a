/*
 * Gives each cell of the market data panel's list a gap above and below, GAP_DP scaled by
 * BaseUIUtil.density().
 */
package cylerel.activity.contractdetails4.mktpanel;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cylerel.shared.util.BaseUIUtil;

/**
 * Spaces the market data panel's cells apart.
 */
public class MarketDataAdapterItemDecoration extends RecyclerView.ItemDecoration {
    private static final int GAP_DP = 4;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int gap = (int) (GAP_DP * BaseUIUtil.density());
        // No side offsets are set, so two neighbouring cells sit two gaps apart: with a density of
        // 2.5 each gap is 10 px, leaving 20 px between cells.
        outRect.set(0, gap, 0, gap);
    }
}
