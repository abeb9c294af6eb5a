/*
 * Caches the latest order status message for one order and reads its FIX tag values through
 * accessors. subscribe stores a listener and starts a status request through Control. Each
 * accepted message is merged with the cached one, its algo attributes are parsed, and it is stored
 * in m_message before the listener's orderChanged runs. Only one request id is held at a time,
 * because requestOrderStatus removes the previous command before issuing a new one. unsubscribe
 * clears the listener so late callbacks are dropped, and the dominant price falls back from limit
 * price to stop price to a value set from outside.
 */
package orders;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.shared.activity.orders.IExitStrategyParent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.S;
import utils.StringUtils;

public class OrderStatusRecord implements IExitStrategyParent {
  /**
   * Null until the first accepted message; most accessors pass it straight to the tag getter, and
   * only ocaGroupId checks it for null itself.
   */
  public OrderStatusMessage m_message; // last order status message
  public IOrderStatusListener m_listener;
  public String m_requestId;

  /**
   * Starts as the constructor's id and is replaced when an incoming message carries a different
   * ORDER_ID.
   */
  public Long m_orderId;
  /**
   * Holds the last non-null parse result, so a message without algo attributes leaves the earlier
   * map in place.
   */
  public Map m_algoAttributes;
  public String m_calculatedDominantPrice;

  // accessors (first group from the message, and then some extra calculated parameters)
  public String localOrderId() { return FixTags.LOCAL_ORDER_ID.get(m_message); }
  public String parentOrderId() { return FixTags.PARENT_ORDER_ID.get(m_message); }
  public String ocaGroupId() { return m_message == null ? null : FixTags.OCA_GROUP_ID.get(m_message); }
  public String conidex() { return FixTags.CONIDEX.get(m_message); }
  @Override public Character side() { return FixTags.SIDE.get(m_message); }
  public Character optionAcct() { return FixTags.OPTION_ACCT.get(m_message); }
  /**
   * The unit follows isInCash: cash quantity when the CASH_QUANTITY tag is present, otherwise the
   * share size.
   */
  public Number size() { return (isInCash() ? FixTags.CASH_QUANTITY : FixTags.SIZE).get(m_message); }
  @Override public boolean isInCash() { return FixTags.CASH_QUANTITY.get(m_message) != null; }
  public Number totalSize() { return FixTags.TOTAL_SIZE.get(m_message); }
  public Number totalCashSize() { return FixTags.TOTAL_CASH_SIZE.get(m_message); }
  public Number getTotalSizeSharesOrCash() { return (isInCash() ? FixTags.TOTAL_CASH_SIZE : FixTags.TOTAL_SIZE).get(m_message); }
  public Double displaySize() { return S.safeIntToDouble( FixTags.DISPLAY_SIZE.get(m_message) ); }
  @Override public String account() { return FixTags.ACCOUNT.get(m_message); }
  @Override public String orderType() { return FixTags.ORDER_TYPE.get(m_message); }
  public String orderSubtype() { return FixTags.ORDER_SUBTYPE.get(m_message); }
  public String limitPrice() { return FixTags.LIMIT_PRICE_STR.get(m_message); }
  /**
   * Reads the same LIMIT_PRICE_STR tag as limitPrice.
   */
  public String priceCap() { return FixTags.LIMIT_PRICE_STR.get(m_message); }
  public String stopPrice() { return FixTags.STOP_PRICE.get(m_message); }
  public Double offset() { return FixTags.OFFSET_AMOUNT.get(m_message); }
  public Double offsetPct() { return FixTags.OFFSET_PCT.get(m_message); }
  public Double trailing() { return FixTags.TRAILING_AMOUNT.get(m_message); }
  public String trailingUnit() { return FixTags.TRAILING_AMOUNT_UNIT.get(m_message); }
  public Number cumFill() { return FixTags.CUM_FILL.get(m_message); }
  public String sizeAndFills() { return FixTags.SIZE_AND_FILLS.get(m_message); }
  public String orderStatus() { return FixTags.ORDER_STATUS.get(m_message); }
  public String orderStatusDescription() { return FixTags.ORDER_STATUS_DESCRIPTION.get(m_message); }
  @Override public String tif() { return FixTags.TIF.get(m_message); }
  public String startTime() { return FixTags.START_TIME.get(m_message); }
  public String endTime() { return FixTags.END_TIME.get(m_message); }
  public String fgColor() { return FixTags.FG_COLOR.get(m_message); }
  public String bgColor() { return FixTags.BG_COLOR.get(m_message); }
  public Boolean isNotEditable() { return FixTags.ORDER_NOT_EDITABLE.get(m_message); }
  public Boolean cannotCancel() { return FixTags.CANNOT_CANCEL_ORDER.get(m_message); }
  public Boolean isOutsideRth() { return FixTags.OUTSIDE_RTH.get(m_message); }
  public String orderJson() { return FixTags.ORDER_JSON_PAYLOAD.get(m_message); }
  public Boolean isUsePriceManagementAlgo() { return FixTags.USE_PRICE_MANAGEMENT_ALGO.get(m_message); }
  @Override public String secType() { return FixTags.SEC_TYPE.get(m_message); }
  public boolean isEventTrading() { return S.safeUnbox( FixTags.IS_EVENT_TRADING.get(m_message), false); }

  public Boolean orderActive() { return FixTags.ALERT_ACTIVE.get(m_message); }
  public Double limitPriceOffset() { return FixTags.LIMIT_PRICE_OFFSET.get(m_message); }
  public Character workingIndicator() { return FixTags.WORKING_INDICATOR.get(m_message); }
  public Integer attachOrderTypes() { return FixTags.ATTACH_ORDER_TYPES.get(m_message); }
  public Character allocationMethod() { return FixTags.ALLOCATION_METHOD.get(m_message); }
  public Double allocationPctChange() { return FixTags.ALLOCATION_PERCENTAGE.get(m_message); }
  public String forcedEditableFields() { return FixTags.EDITABLE_FIELDS.get(m_message); }
  public Long manualOrderTime() { return FixTags.MANUAL_ORDER_TIME.get(m_message); }
  public Boolean hasUiManualTime() { return FixTags.HAS_MANUAL_ORDER_TIME_UI.get(m_message); }
  public String orderDescription() { return FixTags.ORDER_DESCRIPTION.get(m_message); }
  public String orderDescriptionWithContract() { return FixTags.ORDER_DESCRIPTION_WITH_CONTRACT.get(m_message); }
  public String currency() { return FixTags.CURRENCY.get(m_message); }
  public String decisionMaker() { return FixTags.DECISION_MAKER.get(m_message); }
  public String muniComplianceStr() { return FixTags.MUNI_COMPLIANCE_STR.get(m_message); }
  public String orderOrigin() { return FixTags.ORDER_ORIGIN.get(m_message); }
  public String exitStrategyChartDescription() { return FixTags.EXIT_STRATEGY_CHART_DESCRIPTION.get(m_message); }
  /**
   * A missing tag counts as true here and in allowDuplicateOpposite, while isEventTrading treats a
   * missing tag as false.
   */
  public boolean exitStrategyToolAvailable() { return S.safeUnbox( FixTags.EXIT_STRATEGY_TOOL_AVAILABILITY.get(m_message), true); }
  public boolean allowDuplicateOpposite() { return S.safeUnbox( FixTags.ALLOW_DUPLICATE_OPPOSITE.get(m_message), true); }
  public String algoStrategy() { return FixTags.ALGO_STRATEGY.get(m_message); }
  public String algoStrategyParams() { return FixTags.ALGO_STRATEGY_PARAMATERS.get(m_message); }
  public String tifDuration() { return FixTags.TIF_DURATION.get(m_message); }

  // sum of the order size and the cumulative fill
  public double getTotalSize() {
    Number orderSize = this.size();
    Number cumFill = this.cumFill();
    double size = 0;
    if( orderSize != null) {
      size += orderSize.doubleValue();
    }
    if( cumFill != null) {
      size += cumFill.doubleValue();
    }
    return size;
  }

  /**
   * While nothing has filled (null or 0) this returns the total in shares or cash, otherwise the
   * fill: a total of 500 with no fill gives 500, and 120 filled gives 120.
   */
  @Override public Number getActiveSize(){
    Number cumFill = this.cumFill();
    if( cumFill == null || cumFill.doubleValue() == 0){
      return getTotalSizeSharesOrCash();
    } else{
      return cumFill;
    }
  }

  public OrderStatusRecord( Long orderId) {
    m_orderId = orderId;
  }

  public void subscribe( IOrderStatusListener listener) {
    // Shows warnings and passes -1 as the operation timeout.
    subscribe( listener, true, -1 );
  }

  public void subscribe( IOrderStatusListener listener, boolean showWarnings, long operationTimeout) {
    // Set before the request so that every callback reads the current listener through the field;
    // calling subscribe again redirects callbacks to the new listener.
    m_listener = listener;

    requestOrderStatus( m_orderId, showWarnings, operationTimeout, new IOrderStatusProcessor() {
      @Override public void onOrderStatus(OrderStatusMessage message) {
        // Read once so the null check and the later call use the same reference even if
        // unsubscribe clears the field in between.
        final IOrderStatusListener listener = m_listener;
        if (listener == null) return; // unsubscribed

        if( S.extLogEnabled() ) S.log( StringUtils.concatAll( "requestOrderStatus.OK: ", message) );

        // True only when a cached message exists and the new one is a snapshot; a snapshot with
        // nothing cached counts as false and must then be flagged first to be accepted.
        boolean snapshot = m_message != null  && message.isSnapshot();

        if( m_message != null && !message.isSnapshot() ) {
          // for realtime messages, add missing fields from the last message
          List<FixTag> tags = m_message.tags();
          // Tags are looked up by description and only absent ones are copied, so values in the
          // new message always win over cached ones.
          for( FixTag tag: tags) {
            if( message.get( tag.tagDescription() ) == null) message.add( tag);
          }
        } else if( !snapshot && !message.isFirst() ) {
          return; // no earlier message to merge with and not the first one
        }

        Long orderId = FixTags.ORDER_ID.get( message );
        // The server's id is adopted, and the orderId() callback then reports the new value.
        if( orderId != null && !BaseUtils.equals( m_orderId, orderId) ) {
          S.warning( "onOrderStatus: orderId changed " + m_orderId + " -> " + orderId);
          m_orderId = orderId;
        }

        // keep the last received algoAttributes
        updateAlgoAttributes( message);

        // Stored only after merging and attribute parsing, so orderChanged sees the complete
        // message.
        m_message = message;
        listener.orderChanged();
      }

      @Override public void fail( String message) {
        // The failed request is removed even when unsubscribed, so m_requestId is null afterwards.
        removeCommand();
        final IOrderStatusListener listener = m_listener;
        if (listener == null) return; // unsubscribed

        S.err( "requestOrderStatus.fail: " + message);
        listener.fail( message);
      }

      @Override public void failOnTimeout() {
        removeCommand();
        final IOrderStatusListener listener = m_listener;
        if (listener == null) return; // unsubscribed
        listener.failOnTimeout();
      }

      // Reads the field each time, so it reflects an id changed by an incoming message.
      @Override public Long orderId() { return m_orderId; }

      @Override public void submitWarnings(Map warnings, Long orderId, Long parentOrderId, String ocaGroupId, String orderStatus) {
        final IOrderStatusListener listener = m_listener;
        if (listener != null) listener.submitWarnings(warnings, orderId, parentOrderId, ocaGroupId, orderStatus);
      }
    });
  }

  public final void requestOrderStatus( Long orderId, boolean showWarnings, long operationTimeout, IOrderStatusProcessor processor) {
    // Removing first keeps this record to at most one tracked request id.
    removeCommand();
    m_requestId = Control.instance().requestOrderStatus( orderId, showWarnings, operationTimeout, processor);
  }

  /**
   * Does nothing when no request is tracked, so repeated calls are harmless.
   */
  public void removeCommand() {
    if( m_requestId != null ) {
      Control.instance().removeCommand( m_requestId);
      m_requestId = null;
    }
  }

  public void unsubscribe() {
    // Cleared first so pending subscription callbacks return early. A request with a null order id
    // is then issued and its command removed straight away without waiting for a reply.
    m_listener = null;
    requestOrderStatus( null, true, -1, new IOrderStatusProcessor() {
      @Override public void onOrderStatus(OrderStatusMessage message) {
        if( S.extLogEnabled() ) S.log( StringUtils.concatAll( "requestOrderStatus.unsubscribe.OK: ", message) );
      }

      @Override public void fail( String message) {
        removeCommand();

        if( BaseUtils.isNotNull( message) ) S.err( "requestOrderStatus.unsubscribe.fail: " + message);
      }

      @Override public void failOnTimeout() {
        removeCommand();
        if( S.extLogEnabled() ) S.log( "Fail on timeout on unsubscribe");
      }

      @Override public Long orderId() { return m_orderId; }

      @Override public void submitWarnings(Map warnings, Long orderId, Long parentOrderId, String ocaGroupId, String orderStatus) {
        final IOrderStatusListener listener = m_listener;
        if (listener != null) listener.submitWarnings(warnings, orderId, parentOrderId, ocaGroupId, orderStatus);
      }
    });
    removeCommand();
  }

  public final void updateAlgoAttributes( OrderStatusMessage message) {
    Map algoAttribs = getAlgoAttributes( message);
    if( algoAttribs != null) m_algoAttributes = algoAttribs;
  }

  // attributes are separated by \u001e, name and value within an attribute by \u001d
  public final Map getAlgoAttributes( OrderStatusMessage message) {
    String algoAttribs = FixTags.ALGO_ATTRIBS.get( message );
    if( BaseUtils.isNotNull( algoAttribs) ) {
      String[] algoAttribsOneTag = algoAttribs.split( "\u001e" );
      if( algoAttribsOneTag.length > 0 ) {
        Map algoAttribsMap = new LinkedHashMap();

        for (String attribLine : algoAttribsOneTag) {
          String[] attribsBits = attribLine.split( "\u001d" );
          String value = attribsBits.length > 1 ? attribsBits[ 1 ] : "";
          algoAttribsMap.put( attribsBits[ 0 ], value);
        }
        return algoAttribsMap;
      }
    }

    return null;
  }

  /**
   * If the limit price is empty and the stop price is 10.5, the result is "10.5"; when both are
   * missing, the value stored by setCalculatedDominantPrice is returned.
   */
  @Override public String getCalculatedDominantPrice() {
    String limitPrice = limitPrice();
    if( BaseUtils.isNull( limitPrice) ) limitPrice = stopPrice();
    return BaseUtils.isNull( limitPrice) ? m_calculatedDominantPrice : limitPrice;
  }

  public Map algoAttributes() { return m_algoAttributes; }
  public boolean messageNotNull() { return m_message != null; }
  @Override public Long orderId() { return m_orderId; }
  @Override public void setCalculatedDominantPrice(String calculatedDominantPrice) { m_calculatedDominantPrice = calculatedDominantPrice; }
}
