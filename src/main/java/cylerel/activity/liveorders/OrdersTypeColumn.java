/*
 * Table column that shows each live order's type and sorts it as text. The cell prefers the
 * order's subtype string. Otherwise it maps the raw order type to a known token's short display
 * name, and falls back to the raw value when no token matches.
 */
package cylerel.activity.liveorders;

import com.connection.util.BaseUtils;

import cylerel.app.R;
import cylerel.shared.activity.liveorders.BaseOrdersColumn;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.sort.Sorter;

import mktdata.MktDataField;

import orders.OrderTypeToken;

public class OrdersTypeColumn extends BaseOrdersColumn {
    public static final int WEIGHT = L.getInteger(R.integer.orders_type_column_weight);

    @Override
    public String shortTitle() {
        return L.getString(R.string.TYPE);
    }

    @Override
    public Integer[] getMktDataField() {
        return new Integer[]{MktDataField.OI_ORDER_SUBTYPE};
    }

    public OrdersTypeColumn() {
        super("o.ty", WEIGHT, 5, L.getString(R.string.ORDER_TYPE_2));
        sorter(Sorter.STRING_SORTER);
    }


    @Override
    public String getOrderText(LiveOrderRow r)
    {
        String orderTypeStr = r.record().orderSubtype();
        // A non-null subtype wins outright, even over a recognized order type.
        if(BaseUtils.isNotNull(orderTypeStr)) {
            return orderTypeStr;
        }
        orderTypeStr = r.record().orderType();
        OrderTypeToken tkn = OrderTypeToken.getByKey(orderTypeStr);
        // An unknown type key is displayed unchanged. A known key shows the token's short name
        // instead.
        return !OrderTypeToken.isNull(tkn)? tkn.displayShortName() : orderTypeStr;
    }

}
