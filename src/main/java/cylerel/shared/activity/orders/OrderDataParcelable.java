package cylerel.shared.activity.orders;

import account.Account;

import android.os.Parcel;
import android.os.Parcelable;

import orders.AbstractOrderData;
import orders.OrderStatusRecord;

/**
 * The values of an order copied to start the order screen with (to duplicate an order, say); it
 * travels in the start intent.
 */
public class OrderDataParcelable extends AbstractOrderData implements Parcelable {
    private String m_action;
    private final Double m_quantity;
    private final String m_orderType;
    private final String m_limitPrice;
    private final String m_stopPrice;
    private final String m_tif;
    private final Boolean m_outsideRth;
    private String m_accountId;
    private String m_allocationMethod;
    private String m_allocationPctChange;

    private OrderDataParcelable(String action, Double quantity, String orderType, String limitPrice, String stopPrice,
                                String tif, Boolean outsideRth, String accountId, String allocationMethod,
                                String allocationPctChange) {
        m_action = action;
        m_quantity = quantity;
        m_orderType = orderType;
        m_limitPrice = limitPrice;
        m_stopPrice = stopPrice;
        m_tif = tif;
        m_outsideRth = outsideRth;
        m_accountId = accountId;
        m_allocationMethod = allocationMethod;
        m_allocationPctChange = allocationPctChange;
    }

    /**
     * Copies the order's side, size, type, prices, time in force, outside-hours flag and account,
     * and the allocation settings where the data has them.
     */
    public static OrderDataParcelable create(AbstractOrderData data) {
        Number quantity = data.getQuantity();
        Object account = data.getAccount();
        String accountId = account instanceof Account ? ((Account) account).accountOrAllocId() : (String) account;
        String allocationMethod = null;
        String allocationPctChange = null;
        if (data instanceof OrderDataParcelable) {
            allocationMethod = ((OrderDataParcelable) data).allocationMethod();
            allocationPctChange = ((OrderDataParcelable) data).allocationPctChange();
        } else if (data instanceof StatusRecordOrderData) {
            OrderStatusRecord record = ((StatusRecordOrderData) data).orderStatusRecord();
            allocationMethod = record.allocationMethod() == null ? null : record.allocationMethod().toString();
            allocationPctChange = record.allocationPctChange() == null ? null : record.allocationPctChange().toString();
        }
        return new OrderDataParcelable(data.getAction(), quantity == null ? null : quantity.doubleValue(),
                data.getOrderType(), data.getLimitPrice(), data.getStopPrice(), data.getTif(), data.getOutsideRTH(),
                accountId, allocationMethod, allocationPctChange);
    }

    @Override
    public String getAction() {
        return m_action;
    }

    /**
     * Sets the side ("B" or "S"), as for an order on the opposite side.
     */
    public void action(String action) {
        m_action = action;
    }

    @Override
    public boolean dataAvailable() {
        return true;
    }

    @Override
    public Number getQuantity() {
        return m_quantity;
    }

    @Override
    public String getOrderType() {
        return m_orderType;
    }

    @Override
    public String getLimitPrice() {
        return m_limitPrice;
    }

    @Override
    public String getStopPrice() {
        return m_stopPrice;
    }

    @Override
    public String getTif() {
        return m_tif;
    }

    @Override
    public Boolean getOutsideRTH() {
        return m_outsideRth;
    }

    /**
     * The account or allocation id of the order (Account.accountOrAllocId()), or null.
     */
    @Override
    public String getAccount() {
        return m_accountId;
    }

    /**
     * Sets the account or allocation id, as when an OCA group's account changes.
     */
    public void account(String accountId) {
        m_accountId = accountId;
    }

    /**
     * The allocation method code, or null.
     */
    public String allocationMethod() {
        return m_allocationMethod;
    }

    public void allocationMethod(String allocationMethod) {
        m_allocationMethod = allocationMethod;
    }

    /**
     * The allocation percentage change as text, or null.
     */
    public String allocationPctChange() {
        return m_allocationPctChange;
    }

    public void allocationPctChange(String allocationPctChange) {
        m_allocationPctChange = allocationPctChange;
    }

    /**
     * A copy has no status: the order it starts is a new one.
     */
    @Override
    public Object getOrderStatus() {
        return null;
    }

    @Override
    public String getOrderStatusDescription() {
        return null;
    }

    @Override
    public String getStatusSizeFills() {
        return null;
    }

    @Override
    public String orderDescription() {
        return null;
    }

    @Override
    public String orderDescriptionWithContract() {
        return null;
    }

    @Override
    public String algoStrategy() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_action);
        dest.writeValue(m_quantity);
        dest.writeString(m_orderType);
        dest.writeString(m_limitPrice);
        dest.writeString(m_stopPrice);
        dest.writeString(m_tif);
        dest.writeValue(m_outsideRth);
        dest.writeString(m_accountId);
        dest.writeString(m_allocationMethod);
        dest.writeString(m_allocationPctChange);
        dest.writeString(m_profitTaker);
        dest.writeString(m_stopLoss);
    }

    public static final Creator<OrderDataParcelable> CREATOR = new Creator<OrderDataParcelable>() {
        @Override
        public OrderDataParcelable createFromParcel(Parcel in) {
            ClassLoader loader = OrderDataParcelable.class.getClassLoader();
            OrderDataParcelable data = new OrderDataParcelable(in.readString(), (Double) in.readValue(loader), in.readString(),
                    in.readString(), in.readString(), in.readString(), (Boolean) in.readValue(loader), in.readString(),
                    in.readString(), in.readString());
            data.m_profitTaker = in.readString();
            data.m_stopLoss = in.readString();
            return data;
        }

        @Override
        public OrderDataParcelable[] newArray(int size) {
            return new OrderDataParcelable[size];
        }
    };

    @Override
    public String toString() {
        return "OrderDataParcelable[" + m_action + " " + m_quantity + " " + m_orderType + " lmt=" + m_limitPrice
                + " stp=" + m_stopPrice + " " + m_tif + "]";
    }

    /** What an order's data is copied for. */
    public enum ParcelableContext {
        /** To keep the ticket's order over a re-creation. */
        SAVE_STATE
    }

    private String m_profitTaker;
    private String m_stopLoss;

    /** How the order's profit taker is shown (an AttachOrderDisplayStatus name), or null. */
    public String getProfitTaker() {
        return m_profitTaker;
    }

    public void profitTaker(String status) {
        m_profitTaker = status;
    }

    /** How the order's stop loss is shown (an AttachOrderDisplayStatus name), or null. */
    public String getStopLoss() {
        return m_stopLoss;
    }

    public void stopLoss(String status) {
        m_stopLoss = status;
    }

    /** A copy that changes apart from the original; null for null. */
    public static OrderDataParcelable getOrderDataCopy(OrderDataParcelable data) {
        if (data == null) {
            return null;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            data.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The form's own values (side, size, order type, prices, TIF) over the account of the order's data. */
    public static OrderDataParcelable create(AbstractOrderData data, char side, Double quantity, String orderType, Double limitPrice,
                                             Double stopPrice, String tif, Boolean outsideRth) {
        final OrderDataParcelable base = create(data);
        final OrderDataParcelable form = new OrderDataParcelable(String.valueOf(side), quantity, orderType,
                limitPrice != null ? limitPrice.toString() : null, stopPrice != null ? stopPrice.toString() : null, tif, outsideRth,
                base.m_accountId, base.m_allocationMethod, base.m_allocationPctChange);
        if (data instanceof OrderDataParcelable) {
            form.m_profitTaker = ((OrderDataParcelable) data).m_profitTaker;
            form.m_stopLoss = ((OrderDataParcelable) data).m_stopLoss;
        }
        return form;
    }
}
