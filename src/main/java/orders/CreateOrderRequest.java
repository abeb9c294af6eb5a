/*
 * Holds the fields of one order to be submitted, together with any attached orders and OCA child
 * orders, and writes itself into an OrderSubmitMessage. Callers build an instance through the
 * constructor or createBasicOrderRequest, fill optional fields through the one-argument setters,
 * then call toMessage. toMessage adds group-level tags, hands the order's own fields to
 * OrderSubmitFields, and then recurses into attached orders and OCA children so they all land in
 * the same message. Each instance owns an OrderRequestPayload that carries the order-conditions
 * string and the cost-report JSON.
 */
package orders;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import messages.tags.FixTags;

import org.json.JSONObject;

/**
 * Final fields are fixed at construction; the rest can change later through setters or direct
 * public access. Most optional values are nullable wrappers, and createBasicOrderRequest passes
 * null for each value it does not supply, so readers must check before unboxing.
 */
public class CreateOrderRequest {
  public String m_account;
  public final String m_conidex;
  public final Character m_side;
  public final Double m_size;
  public final Double m_displaySize;
  public final String m_orderType;
  public final Double m_limitPrice;
  public final Double m_stopPrice;
  public final Double m_offsetAmt;
  public final Double m_offsetPct;
  public final Double m_trailingAmt;
  public final String m_tif;
  public final String m_startTime;
  public final String m_endTime;
  public Long m_orderID;
  public final Boolean m_outsideRTH;
  public final Character m_optionAccount;
  public String m_localOrderId;
  public String m_parentOrderId;
  public String m_toolId;
  public Boolean m_modifyChildren;
  /**
   * Raw list expected to hold CreateOrderRequest elements; it stays null until addAttachedOrder is
   * first called, and toMessage, profitTaker and stopLoss each treat null as having no attached
   * orders.
   */
  public LinkedList m_attachedOrders;
  public final Boolean m_closePosition;
  public final Double m_limitPriceOffset;
  public Character m_allocationMethod;
  public Double m_allocationPctChange;
  public String m_orderOrigin;
  public String m_muniComplianceStr;
  public final String m_trailingAmtUnit;
  public String m_decisionMaker;
  public Boolean m_usePriceManagementAlgo;
  public Double m_cashOrderQuantity;
  public Boolean m_fxConversion;
  public Long m_manualOrderTime;
  public Boolean m_hasUiManualTime;
  public Long m_manualOrderCancelTime;
  public boolean m_onlyLinkChildrenByOca;
  public String m_targetConidEx;
  public final boolean m_useCashQuantity;
  public String m_algoStrategy;
  public String m_algoStrategyParams;
  public Integer m_costsStats;
  /**
   * Created in the constructor and never reassigned, so the conditions and cost-report setters
   * always have an object to write into.
   */
  public final OrderRequestPayload m_orderRequestPayload;
  /**
   * Read only by toMessage and left out of equals and hashCode, so two requests differing only in
   * this flag compare equal.
   */
  public boolean m_includeOrderDescription;
  /**
   * Raw list expected to hold CreateOrderRequest elements; when it is null or empty, toMessage
   * writes no OCA tags and no OCA children.
   */
  public List m_ocaChildOrders;
  /**
   * Written as OCA_GROUP_TYPE only when OCA children exist; like m_includeOrderDescription, it is
   * not part of equals or hashCode.
   */
  public String m_ocaGroupType;

  public CreateOrderRequest(String account, String conidex, Character side, Double size, Double displaySize,
    String orderType, Double limitPrice, Double stopPrice, Double offsetAmt, Double offsetPct, Double trailingAmt,
    String tif, String startTime, String endTime, Long orderID, Boolean outsideRTH, Character optionAccount,
    String localOrderId, String parentOrderId, Boolean closePosition, Double limitPriceOffset, String trailingAmtUnit,
    String decisionMaker, Boolean usePriceManagementAlgo, boolean useCashQuantity) {
    // Because the payload is built first, it exists even when every other argument is null.
    m_orderRequestPayload = new OrderRequestPayload();
    m_account = account;
    m_conidex = conidex;
    m_side = side;
    m_size = size;
    m_displaySize = displaySize;
    m_orderType = orderType;
    m_limitPrice = limitPrice;
    m_stopPrice = stopPrice;
    m_offsetAmt = offsetAmt;
    m_offsetPct = offsetPct;
    m_trailingAmt = trailingAmt;
    m_tif = tif;
    m_startTime = startTime;
    m_endTime = endTime;
    m_orderID = orderID;
    m_outsideRTH = outsideRTH;
    m_optionAccount = optionAccount;
    m_localOrderId = localOrderId;
    m_parentOrderId = parentOrderId;
    m_closePosition = closePosition;
    m_limitPriceOffset = limitPriceOffset;
    m_trailingAmtUnit = trailingAmtUnit;
    m_decisionMaker = decisionMaker;
    m_usePriceManagementAlgo = usePriceManagementAlgo;
    m_useCashQuantity = useCashQuantity;
  }

  /**
   * Reads the conditions string back from the payload, where the one-argument overload stores it.
   */
  public String conditionsJson() {
    return m_orderRequestPayload.getOrderConditions();
  }

  /**
   * Until this is called, the hasUiManualTime() getter returns null rather than false.
   */
  public void hasUiManualTime(boolean hasUiManualTime) {
    this.m_hasUiManualTime = hasUiManualTime;
  }

  /**
   * Stores the JSON as the payload's cost report; the no-argument orderPayload() returns the
   * payload object itself.
   */
  public void orderPayload(JSONObject payload) {
    m_orderRequestPayload.setCostReport(payload);
  }

  public void conditionsJson(String orderConditionsJson) {
    m_orderRequestPayload.setOrderConditions(orderConditionsJson);
  }

  /**
   * Writes tags in a fixed order: the description flag, then the OCA group tags, then this order's
   * fields, then each attached order, then each OCA child. Every child call repeats the same
   * steps, so nested attachments or OCA lists add their tags as well. For example, a parent with
   * one attached limit order and two OCA children emits the parent's fields, then the limit
   * order's, then the first child's, then the second child's.
   */
  public void toMessage(OrderSubmitMessage message) {
    // Computed once so that the tag block written before the fields and the child loop run after
    // them agree on whether OCA children exist.
    final boolean hasOcaChildOrders = m_ocaChildOrders != null && !m_ocaChildOrders.isEmpty();
    if (m_includeOrderDescription) {
      message.add(FixTags.ORDER_DESC_PREVIEW_INCLUDE_CONTRACT_DESC.mkTag(true));
    }
    if (hasOcaChildOrders) {
      message.add(FixTags.IS_IN_OCA_GROUP.mkTag(true));
      message.add(FixTags.OCA_GROUP_TYPE.mkTag(m_ocaGroupType));
    }
    OrderSubmitFields.toMessage(this, message);
    if (m_attachedOrders != null) {
      // The cast is unchecked, so an element of another type placed in the raw field fails here
      // with a ClassCastException.
      for (CreateOrderRequest attached : (LinkedList<CreateOrderRequest>) m_attachedOrders) {
        attached.toMessage(message);
      }
    }
    if (hasOcaChildOrders) {
      for (CreateOrderRequest ocaChild : (List<CreateOrderRequest>) m_ocaChildOrders) {
        ocaChild.toMessage(message);
      }
    }
  }

  /**
   * Creates the list lazily, so requests without attachments keep a null field. Insertion order is
   * kept and duplicates are allowed, and that order decides the order in which toMessage writes
   * the attached orders.
   */
  public void addAttachedOrder(CreateOrderRequest attached) {
    if (m_attachedOrders == null) {
      m_attachedOrders = new LinkedList<>();
    }
    m_attachedOrders.add(attached);
  }

  /**
   * Returns the first attached order whose type key maps to LIMIT. It returns null when there are
   * no attached orders or none match. A STOP_LIMIT attachment is never chosen here even though
   * isLimit accepts it.
   */
  public CreateOrderRequest profitTaker() {
    return this.m_attachedOrders != null
      ? ((LinkedList<CreateOrderRequest>) m_attachedOrders).stream()
        .filter(attached -> OrderTypeToken.getByKey(attached.orderType()) == OrderTypeToken.LIMIT).findFirst().orElse(null)
      : null;
  }

  /**
   * Returns the first attached order that isStop accepts (STOP or STOP_LIMIT), or null. An
   * attached STOP_LIMIT order can therefore be the stop loss but never the profit taker.
   */
  public CreateOrderRequest stopLoss() {
    return this.m_attachedOrders != null
      ? ((LinkedList<CreateOrderRequest>) m_attachedOrders).stream()
        .filter(attached -> isStop(OrderTypeToken.getByKey(attached.orderType()))).findFirst().orElse(null)
      : null;
  }

  /**
   * Compares every field except m_includeOrderDescription and m_ocaGroupType. The attached-order
   * and OCA lists and the payload are compared through their own equals, so the attached
   * LinkedList is compared element by element using this same method.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CreateOrderRequest other = (CreateOrderRequest) o;
    return m_useCashQuantity == other.m_useCashQuantity
      && m_onlyLinkChildrenByOca == other.m_onlyLinkChildrenByOca
      && Objects.equals(m_account, other.m_account)
      && Objects.equals(m_conidex, other.m_conidex)
      && Objects.equals(m_side, other.m_side)
      && Objects.equals(m_size, other.m_size)
      && Objects.equals(m_displaySize, other.m_displaySize)
      && Objects.equals(m_orderType, other.m_orderType)
      && Objects.equals(m_limitPrice, other.m_limitPrice)
      && Objects.equals(m_stopPrice, other.m_stopPrice)
      && Objects.equals(m_offsetAmt, other.m_offsetAmt)
      && Objects.equals(m_offsetPct, other.m_offsetPct)
      && Objects.equals(m_trailingAmt, other.m_trailingAmt)
      && Objects.equals(m_trailingAmtUnit, other.m_trailingAmtUnit)
      && Objects.equals(m_tif, other.m_tif)
      && Objects.equals(m_startTime, other.m_startTime)
      && Objects.equals(m_endTime, other.m_endTime)
      && Objects.equals(m_orderID, other.m_orderID)
      && Objects.equals(m_outsideRTH, other.m_outsideRTH)
      && Objects.equals(m_optionAccount, other.m_optionAccount)
      && Objects.equals(m_localOrderId, other.m_localOrderId)
      && Objects.equals(m_parentOrderId, other.m_parentOrderId)
      && Objects.equals(m_toolId, other.m_toolId)
      && Objects.equals(m_modifyChildren, other.m_modifyChildren)
      && Objects.equals(m_attachedOrders, other.m_attachedOrders)
      && Objects.equals(m_closePosition, other.m_closePosition)
      && Objects.equals(m_limitPriceOffset, other.m_limitPriceOffset)
      && Objects.equals(m_allocationMethod, other.m_allocationMethod)
      && Objects.equals(m_allocationPctChange, other.m_allocationPctChange)
      && Objects.equals(m_orderOrigin, other.m_orderOrigin)
      && Objects.equals(m_muniComplianceStr, other.m_muniComplianceStr)
      && Objects.equals(m_decisionMaker, other.m_decisionMaker)
      && Objects.equals(m_usePriceManagementAlgo, other.m_usePriceManagementAlgo)
      && Objects.equals(m_cashOrderQuantity, other.m_cashOrderQuantity)
      && Objects.equals(m_fxConversion, other.m_fxConversion)
      && Objects.equals(m_manualOrderTime, other.m_manualOrderTime)
      && Objects.equals(m_hasUiManualTime, other.m_hasUiManualTime)
      && Objects.equals(m_manualOrderCancelTime, other.m_manualOrderCancelTime)
      && Objects.equals(m_targetConidEx, other.m_targetConidEx)
      && Objects.equals(m_algoStrategy, other.m_algoStrategy)
      && Objects.equals(m_algoStrategyParams, other.m_algoStrategyParams)
      && Objects.equals(m_costsStats, other.m_costsStats)
      && Objects.equals(m_orderRequestPayload, other.m_orderRequestPayload)
      && Objects.equals(m_ocaChildOrders, other.m_ocaChildOrders);
  }

  /**
   * Hashes the same fields that equals compares, so equal requests get equal hashes. Since most
   * fields are mutable, changing a request while it sits in a hash-based collection changes its
   * hash.
   */
  @Override public int hashCode() {
    return Objects.hash(m_account, m_conidex, m_side, m_size, m_displaySize, m_orderType, m_limitPrice, m_stopPrice,
      m_offsetAmt, m_offsetPct, m_trailingAmt, m_trailingAmtUnit, m_tif, m_startTime, m_endTime, m_orderID,
      m_outsideRTH, m_optionAccount, m_useCashQuantity, m_localOrderId, m_parentOrderId, m_toolId, m_modifyChildren,
      m_attachedOrders, m_closePosition, m_limitPriceOffset, m_allocationMethod, m_allocationPctChange, m_orderOrigin,
      m_muniComplianceStr, m_decisionMaker, m_usePriceManagementAlgo, m_cashOrderQuantity, m_fxConversion,
      m_manualOrderTime, m_hasUiManualTime, m_manualOrderCancelTime, m_onlyLinkChildrenByOca, m_targetConidEx,
      m_algoStrategy, m_algoStrategyParams, m_costsStats, m_orderRequestPayload, m_ocaChildOrders);
  }

  /**
   * Builds a request from primitive limit and stop prices, where Double.MAX_VALUE marks an absent
   * price and the order type decides which price is kept. For example, LIMIT with limit 10.5 and
   * stop 9.0 keeps 10.5 and sets the stop to null, because isStop(LIMIT) is false. STOP_LIMIT with
   * the same inputs keeps both prices.
   */
  public static CreateOrderRequest createBasicOrderRequest(String acctid, String conidex, Double shares,
    Character allocationMethod, Double allocationPctChange, String toolId, OrderTypeToken orderType, char side,
    double limit, double stop, String localOrderId, String parentOrderId, String tif, Boolean closePosition,
    Boolean outsideRth, String decisionMaker, Boolean usePriceManagementAlgo, boolean useCashQuantity) {
    // Passes orderType.key() as the type string, which profitTaker and stopLoss later map back
    // through OrderTypeToken.getByKey. Display size, offsets, trailing values, times, orderID,
    // option account, limit offset and trailing unit are all left null.
    CreateOrderRequest out = new CreateOrderRequest(acctid, conidex,
      side, shares, null, orderType.key(),
      limit != Double.MAX_VALUE && isLimit(orderType) ? Double.valueOf(limit) : null,
      stop != Double.MAX_VALUE && isStop(orderType) ? Double.valueOf(stop) : null,
      null, null, null, tif, null, null, null, outsideRth, null, localOrderId, parentOrderId,
      closePosition, null, null, decisionMaker, usePriceManagementAlgo, useCashQuantity);
    // These three values have no constructor parameter, so they are set through setters after
    // construction.
    out.toolId(toolId);
    out.allocationMethod(allocationMethod);
    out.allocationPctChange(allocationPctChange);
    return out;
  }

  /**
   * STOP_LIMIT counts as both a limit and a stop type, so createBasicOrderRequest keeps both
   * prices for it.
   */
  static public boolean isLimit(OrderTypeToken orderType) {
    return orderType == OrderTypeToken.LIMIT || orderType == OrderTypeToken.STOP_LIMIT;
  }
  static public boolean isStop(OrderTypeToken orderType) {
    return orderType == OrderTypeToken.STOP || orderType == OrderTypeToken.STOP_LIMIT;
  }

  public String account() {
    return m_account;
  }

  public void account(String account) {
    m_account = account;
  }

  public String algoStrategy() {
    return m_algoStrategy;
  }

  public void algoStrategy(String algoStrategy) {
    m_algoStrategy = algoStrategy;
  }

  public String algoStrategyParams() {
    return m_algoStrategyParams;
  }

  public void algoStrategyParams(String algoStrategyParams) {
    m_algoStrategyParams = algoStrategyParams;
  }

  public Character allocationMethod() {
    return m_allocationMethod;
  }

  public void allocationMethod(Character allocationMethod) {
    m_allocationMethod = allocationMethod;
  }

  public Double allocationPctChange() {
    return m_allocationPctChange;
  }

  public void allocationPctChange(Double allocationPctChange) {
    m_allocationPctChange = allocationPctChange;
  }

  public Double cashOrderQuantity() {
    return m_cashOrderQuantity;
  }

  public void cashOrderQuantity(Double cashOrderQuantity) {
    m_cashOrderQuantity = cashOrderQuantity;
  }

  public Boolean closePosition() {
    return m_closePosition;
  }

  public String conidex() {
    return m_conidex;
  }

  public Integer costsStats() {
    return m_costsStats;
  }

  public void costsStats(Integer costsStats) {
    m_costsStats = costsStats;
  }

  public String decisionMaker() {
    return m_decisionMaker;
  }

  public Double displaySize() {
    return m_displaySize;
  }

  public String endTime() {
    return m_endTime;
  }

  public Boolean fxConversion() {
    return m_fxConversion;
  }

  public void fxConversion(Boolean fxConversion) {
    m_fxConversion = fxConversion;
  }

  public Boolean hasUiManualTime() {
    return m_hasUiManualTime;
  }

  public void includeOrderDescription(boolean includeOrderDescription) {
    m_includeOrderDescription = includeOrderDescription;
  }

  public Double limitPrice() {
    return m_limitPrice;
  }

  public Double limitPriceOffset() {
    return m_limitPriceOffset;
  }

  public String localOrderId() {
    return m_localOrderId;
  }

  public Long manualOrderCancelTime() {
    return m_manualOrderCancelTime;
  }

  public Long manualOrderTime() {
    return m_manualOrderTime;
  }

  public void manualOrderTime(Long manualOrderTime) {
    m_manualOrderTime = manualOrderTime;
  }

  public Boolean modifyChildren() {
    return m_modifyChildren;
  }

  public void modifyChildren(Boolean modifyChildren) {
    m_modifyChildren = modifyChildren;
  }

  public String muniComplianceStr() {
    return m_muniComplianceStr;
  }

  public void muniComplianceStr(String muniComplianceStr) {
    m_muniComplianceStr = muniComplianceStr;
  }

  /**
   * Stores the caller's list reference without copying, so later changes to that list show up in
   * toMessage, equals and hashCode.
   */
  public void ocaChildOrders(List ocaChildOrders) {
    m_ocaChildOrders = ocaChildOrders;
  }

  public void ocaGroupType(String ocaGroupType) {
    this.m_ocaGroupType = ocaGroupType;
  }

  public Double offsetAmount() {
    return m_offsetAmt;
  }

  public Double offsetPercent() {
    return m_offsetPct;
  }

  public void onlyLinkChildrenByOca(boolean onlyLinkChildrenByOca) {
    m_onlyLinkChildrenByOca = onlyLinkChildrenByOca;
  }

  public boolean onlyLinkChildrenByOca() {
    return m_onlyLinkChildrenByOca;
  }

  public Character optionAccount() {
    return m_optionAccount;
  }

  public Long orderID() {
    return m_orderID;
  }

  /**
   * The setter is spelled orderId while the getter is orderID; both refer to m_orderID.
   */
  public void orderId(Long orderId) {
    m_orderID = orderId;
  }

  public String orderOrigin() {
    return m_orderOrigin;
  }

  public void orderOrigin(String orderOrigin) {
    this.m_orderOrigin = orderOrigin;
  }

  public OrderRequestPayload orderPayload() {
    return m_orderRequestPayload;
  }

  public String orderType() {
    return m_orderType;
  }

  public Boolean outsideRTH() {
    return m_outsideRTH;
  }

  public String parentOrderId() {
    return m_parentOrderId;
  }

  public Character side() {
    return m_side;
  }

  public Double size() {
    return m_size;
  }

  public String startTime() {
    return m_startTime;
  }

  public Double stopPrice() {
    return m_stopPrice;
  }

  public String targetConidEx() {
    return m_targetConidEx;
  }

  public void targetConidEx(String targetConidEx) {
    m_targetConidEx = targetConidEx;
  }

  public String tif() {
    return m_tif;
  }

  public String toolId() {
    return m_toolId;
  }

  public void toolId(String toolId) {
    m_toolId = toolId;
  }

  public Double trailingAmount() {
    return m_trailingAmt;
  }

  public String trailingAmountUnit() {
    return m_trailingAmtUnit;
  }

  public boolean useCashQuantity() {
    return m_useCashQuantity;
  }

  public Boolean usePriceManagementAlgo() {
    return m_usePriceManagementAlgo;
  }
}
