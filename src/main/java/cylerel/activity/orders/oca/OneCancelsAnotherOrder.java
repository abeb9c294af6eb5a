/*
 * One order in a one-cancels-another group: final identity and order data, plus volatile display
 * strings filled in later. The two factories decide the parent flag and whether a previous
 * contract is held. equals and hashCode use only the id, contract, order data, request and parent
 * flag, so changing descriptions never changes how the data manager matches or stages an order.
 */
package cylerel.activity.orders.oca;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cylerel.shared.activity.orders.OrderDataParcelable;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

import java.util.Objects;

import orders.CreateOrderRequest;

public class OneCancelsAnotherOrder {

    /**
     * Key under which the data manager stores and looks up this order.
     */
    @NonNull
    private final String m_localOrderId;
    @NonNull
    private final ContractSelectedParcelable m_contractData;
    @NonNull
    private final OrderDataParcelable m_orderData;
    @NonNull
    private final CreateOrderRequest m_createOrderRequest;
    /**
     * Always null for a group parent; a child receives it from createChildOrder.
     */
    @Nullable
    private final ContractSelectedParcelable m_previousContractData;
    private final boolean m_isGroupParent;

    /**
     * Volatile, so a write from one thread is seen by reads on others; each field is set
     * separately, with no lock tying them together.
     */
    private volatile String m_description;
    private volatile String m_descriptionRequestId;

    private volatile String m_priceDesc;
    private volatile String m_slPriceDesc;
    private volatile String m_ptPriceDesc;

    private volatile String m_stopLossDescription;
    private volatile String m_profitTakerDescription;

    /**
     * Builds the group head: no previous contract and the parent flag set, which addChildOrder
     * rejects.
     */
    public static OneCancelsAnotherOrder createGroupParentOrder(String localOrderId,
                                                                @NonNull ContractSelectedParcelable contractData,
                                                                @NonNull OrderDataParcelable orderData,
                                                                @NonNull CreateOrderRequest createOrderRequest) {
        return new OneCancelsAnotherOrder(localOrderId, contractData, null, orderData, createOrderRequest, true);
    }

    /**
     * Builds a group member with the contract it had before, and the parent flag cleared.
     */
    public static OneCancelsAnotherOrder createChildOrder(String localOrderId,
                                                          ContractSelectedParcelable contractData,
                                                          @NonNull ContractSelectedParcelable previousContractData,
                                                          @NonNull OrderDataParcelable orderData,
                                                          @NonNull CreateOrderRequest createOrderRequest) {
        return new OneCancelsAnotherOrder(localOrderId, contractData, previousContractData, orderData, createOrderRequest, false);
    }

    /**
     * Private, so every instance comes from one of the two factories.
     */
    private OneCancelsAnotherOrder(String localOrderId,
                                   ContractSelectedParcelable contractData,
                                   @Nullable ContractSelectedParcelable previousContractData,
                                   @NonNull OrderDataParcelable orderData,
                                   @NonNull CreateOrderRequest createOrderRequest,
                                   boolean isGroupParent) {
        m_localOrderId = localOrderId;
        m_contractData = contractData;
        m_previousContractData = previousContractData;
        m_orderData = orderData;
        m_createOrderRequest = createOrderRequest;
        m_isGroupParent = isGroupParent;
    }

    public ContractSelectedParcelable contractData() {
        return m_contractData;
    }

    public CreateOrderRequest createOrderRequest() {
        return m_createOrderRequest;
    }

    public String description() {
        return m_description;
    }

    public void description(String description) {
        m_description = description;
    }

    public String descriptionRequestId() {
        return m_descriptionRequestId;
    }

    public void descriptionRequestId(String descriptionRequestId) {
        m_descriptionRequestId = descriptionRequestId;
    }

    public boolean isGroupParent() {
        return m_isGroupParent;
    }

    public String localOrderId() {
        return m_localOrderId;
    }

    public OrderDataParcelable orderData() {
        return m_orderData;
    }

    public ContractSelectedParcelable previousContractData() {
        return m_previousContractData;
    }

    public String priceDesc() {
        return m_priceDesc;
    }

    public void priceDesc(String priceDesc) {
        m_priceDesc = priceDesc;
    }

    public String profitTakerDescription() {
        return m_profitTakerDescription;
    }

    public void profitTakerDescription(String profitTakerDescription) {
        m_profitTakerDescription = profitTakerDescription;
    }

    public String ptPriceDesc() {
        return m_ptPriceDesc;
    }

    public void ptPriceDesc(String ptPriceDesc) {
        m_ptPriceDesc = ptPriceDesc;
    }

    public String slPriceDesc() {
        return m_slPriceDesc;
    }

    public void slPriceDesc(String slPriceDesc) {
        m_slPriceDesc = slPriceDesc;
    }

    public String stopLossDescription() {
        return m_stopLossDescription;
    }

    public void stopLossDescription(String stopLossDescription) {
        m_stopLossDescription = stopLossDescription;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        OneCancelsAnotherOrder that = (OneCancelsAnotherOrder) o;
        return m_isGroupParent == that.m_isGroupParent
                && Objects.equals(m_localOrderId, that.m_localOrderId)
                && Objects.equals(m_contractData, that.m_contractData)
                && Objects.equals(m_orderData, that.m_orderData)
                && Objects.equals(m_createOrderRequest, that.m_createOrderRequest);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_localOrderId, m_contractData, m_orderData, m_createOrderRequest, m_isGroupParent);
    }
}
