package orders;

import account.AllocationDataHolder;

import cylerel.shared.orders.OrderStatus;

/**
 * The values of one order as the order screens read them, whatever holds them: the order's live
 * status, or a copy made to place the same order again.
 */
public abstract class AbstractOrderData {

    /**
     * Whether the values are there to be read; a status that has not arrived yet has none.
     */
    public abstract boolean dataAvailable();

    /**
     * The side as text: "B" or "S".
     */
    public abstract String getAction();

    public abstract Number getQuantity();

    public abstract String getOrderType();

    public abstract String getLimitPrice();

    public abstract String getStopPrice();

    public abstract String getTif();

    public abstract Boolean getOutsideRTH();

    /**
     * The order's account, or null: an account.Account for a live order, the account or allocation
     * id (a String) for a copied one (OrderDataParcelable).
     */
    public abstract Object getAccount();

    /**
     * The status id (see OrderStatus), or null.
     */
    public abstract Object getOrderStatus();

    public abstract String getOrderStatusDescription();

    public abstract String getStatusSizeFills();

    public abstract String orderDescription();

    public abstract String orderDescriptionWithContract();

    public abstract String algoStrategy();

    /** The server's id of the order, or null for an order not sent yet. */
    public Long orderId() {
        return null;
    }

    /** The order's conditions as the server keeps them (JSON), or null for none. */
    public Object orderJson() {
        return null;
    }

    /** Whether the user may still change the order. */
    public boolean isEditable() {
        return !cannotCancel();
    }

    /** Whether the order can no longer be cancelled (it is over). */
    public boolean cannotCancel() {
        final Object status = getOrderStatus();
        return status != null && !OrderStatus.cancellationAllowed(status.toString());
    }

    /** Whether a stop or touch price of the order was reached. */
    public boolean isOrderTriggered() {
        return false;
    }

    /** Whether the order is on an event contract. */
    public boolean isEventTrading() {
        return false;
    }

    /** The contract a swap order goes to, or null for any other order. */
    public String getTargetConidEx() {
        return null;
    }

    /** True for an order sized in cash, false for one in shares, null when not known. */
    public Boolean isInCash() {
        return null;
    }

    /** Whether the order uses the price management algo; null when not known. */
    public Boolean getUsePriceManagementAlgo() {
        return null;
    }

    /** The id of the order this one is attached to, or null for a main order. */
    public String getParentOrderId() {
        return null;
    }

    /**
     * Whether the order still works: it has a status and is neither filled nor cancelled.
     */
    public boolean isActive() {
        Object status = getOrderStatus();
        return status != null && !OrderStatus.doneOrCancelled(status.toString());
    }

    /**
     * The values of an order's live status record; the rules are those of its contract and side,
     * or null when not known.
     */
    public static class StatusRecordOrderData extends AbstractOrderData {
        private final OrderStatusRecord m_record;
        private OrderRulesResponse m_rules;

        /** The rules of the order's contract, once they come. */
        public void rules(OrderRulesResponse rules) {
            m_rules = rules;
        }

        public StatusRecordOrderData(OrderStatusRecord record, OrderRulesResponse rules) {
            m_record = record;
            m_rules = rules;
        }

        @Override
        public Long orderId() {
            return m_record == null ? null : m_record.orderId();
        }

        public OrderStatusRecord orderStatusRecord() {
            return m_record;
        }

        @Override
        public Boolean isInCash() {
            return dataAvailable() ? m_record.isInCash() : null;
        }

        @Override
        public boolean isEventTrading() {
            return dataAvailable() && m_record.isEventTrading();
        }

        @Override
        public String getParentOrderId() {
            return dataAvailable() ? m_record.parentOrderId() : null;
        }

        public OrderRulesResponse rules() {
            return m_rules;
        }

        @Override
        public boolean dataAvailable() {
            return m_record != null && m_record.messageNotNull();
        }

        @Override
        public String getAction() {
            Character side = m_record.side();
            return side == null ? null : side.toString();
        }

        @Override
        public Number getQuantity() {
            return m_record.size();
        }

        @Override
        public String getOrderType() {
            return m_record.orderType();
        }

        @Override
        public String getLimitPrice() {
            return m_record.limitPrice();
        }

        @Override
        public String getStopPrice() {
            return m_record.stopPrice();
        }

        @Override
        public String getTif() {
            return m_record.tif();
        }

        @Override
        public Boolean getOutsideRTH() {
            return m_record.isOutsideRth();
        }

        @Override
        public Object getAccount() {
            return AllocationDataHolder.findAccountByAllocId(m_record.account());
        }

        @Override
        public Object getOrderStatus() {
            // None until the order's status has come.
            return dataAvailable() ? m_record.orderStatus() : null;
        }

        @Override
        public String getOrderStatusDescription() {
            return m_record.orderStatusDescription();
        }

        @Override
        public String getStatusSizeFills() {
            return m_record.sizeAndFills();
        }

        @Override
        public String orderDescription() {
            return m_record.orderDescription();
        }

        @Override
        public String orderDescriptionWithContract() {
            return m_record.orderDescriptionWithContract();
        }

        @Override
        public String algoStrategy() {
            return m_record.algoStrategy();
        }

        @Override
        public String toString() {
            return "StatusRecordOrderData[orderId=" + (m_record == null ? null : m_record.orderId()) + "]";
        }
    }

    /**
     * A new order as the contract's order rules propose it: their default order type, price and
     * time in force, the given size (else the rules' default), the side, the account and where
     * the order comes from.
     */
    public static class OrderRulesData extends AbstractOrderData {
        private final OrderRulesResponse m_rules;
        private final Double m_size;
        private final char m_side;
        private final boolean m_closePosition;
        private final account.Account m_account;
        private final String m_orderOrigin;
        private account.AllocationMethods m_allocationMethod;
        private Double m_allocationPctChange;

        public OrderRulesData(OrderRulesResponse rules, Double size, char side, boolean closePosition,
                              account.Account account, String orderOrigin) {
            m_rules = rules;
            m_size = size;
            m_side = side;
            m_closePosition = closePosition;
            m_account = account;
            m_orderOrigin = orderOrigin;
        }

        public void allocationMethod(account.AllocationMethods method) {
            m_allocationMethod = method;
        }

        public account.AllocationMethods allocationMethod() {
            return m_allocationMethod;
        }

        public void allocationPctChange(Double pct) {
            m_allocationPctChange = pct;
        }

        public Double allocationPctChange() {
            return m_allocationPctChange;
        }

        public boolean closePosition() {
            return m_closePosition;
        }

        public String orderOrigin() {
            return m_orderOrigin;
        }

        public OrderRulesResponse rules() {
            return m_rules;
        }

        @Override
        public boolean dataAvailable() {
            return m_rules != null;
        }

        @Override
        public String getAction() {
            return String.valueOf(m_side);
        }

        @Override
        public Number getQuantity() {
            return m_size != null ? m_size : m_rules != null ? m_rules.defaultSize() : null;
        }

        @Override
        public String getOrderType() {
            return m_rules != null ? m_rules.defaultOrderType() : null;
        }

        @Override
        public String getLimitPrice() {
            return m_rules != null ? m_rules.defaultPrice() : null;
        }

        @Override
        public String getStopPrice() {
            return null;
        }

        @Override
        public String getTif() {
            return m_rules != null ? m_rules.defaultTif() : null;
        }

        @Override
        public Boolean getOutsideRTH() {
            return null;
        }

        @Override
        public Object getAccount() {
            return m_account;
        }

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
    }
}
