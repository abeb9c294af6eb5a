/*
 * Symbol column for the orders table that sorts by an order-specific contract key when one exists.
 * It indents child orders by resizing a left gap view according to each row's shift level.
 */
package cylerel.activity.liveorders;

import amc.table.BaseTableRow;

import android.view.View;
import android.view.ViewGroup;

import com.connection.util.BaseUtils;

import cylerel.app.R;
import cylerel.shared.activity.liveorders.ChildOrderShiftViewHolder;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.SymbolColumn;
import cylerel.shared.ui.table.ViewHolder;

public class OrdersContractDetailsColumn extends SymbolColumn {
    public static final int WEIGHT = L.getInteger(R.integer.orders_contracct_det_column_weight);
    public OrdersContractDetailsColumn() {
        super("o.sy", WEIGHT);
        cellLayoutId(R.layout.live_orders_contract_and_addinfo_new);
    }

    @Override
    public Object getValueForSort(BaseTableRow row) {
        String ck = ((LiveOrderRow)row).contractSortKey();
        if(BaseUtils.isNotNull(ck)) {
            return ck;
        }
        return super.getValueForSort(row);
    }

    @Override
    public ViewHolder createViewHolder(View v) {
        return new OrdersSymbolViewHolder(v);
    }

    public static final class OrdersSymbolViewHolder extends SymbolViewHolder {
        public final View m_leftGap;

        public OrdersSymbolViewHolder(View v) {
            super(v);
            // The gap view must exist in the live_orders_contract_and_addinfo_new layout. update()
            // uses it without a null check.
            m_leftGap = v.findViewById(R.id.child_order_left_gap);
        }

        @Override
        public void update(int position, BaseTableRow br) {
            super.update(position, br);
            if(br instanceof LiveOrderRow) {
                int shiftLevel = ((LiveOrderRow)br).childShiftLevel();
                // Both branches set visibility, so a holder that earlier showed a child order does
                // not keep its indent for a top-level row. Level 0 hides the gap. Any other level
                // sets its width from calculateShiftGap and shows it.
                if(shiftLevel == 0) {
                    m_leftGap.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams lp = m_leftGap.getLayoutParams();
                    lp.width = ChildOrderShiftViewHolder.calculateShiftGap(shiftLevel);
                    m_leftGap.setLayoutParams(lp);
                    m_leftGap.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
