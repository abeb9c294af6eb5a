/*
 * Runs the shared order-entry flow for order screens as a set of states on a ParentSubscription:
 * warnings after submit, a transmit confirmation dialog, an hourglass while transmitting, plain
 * and CQE-backed error messages, and a cost-report preview. Subclasses supply the order data,
 * account, record and cost request through hooks that return null here, and implement the abstract
 * transmit-lock, failed-order and order-done callbacks. Warning and confirmation setup is queued
 * on AWorker, and CQE replies are posted to the UI thread before they touch dialog state. Ids of
 * submitted order questions are collected so onUnsubscribe can remove their commands from Control.
 */
package cylerel.shared.activity.orders;

import account.Account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.connection.util.BaseUtils;

import control.AbstractRecord;
import control.AllowedFeatures;
import control.Control;
import control.LogoutState;
import control.Record;

import cqe.CQEManager;
import cqe.CqeServiceResponse;

import cylerel.shared.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.ChildSubscription;
import cylerel.shared.activity.base.ParentSubscription;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.app.AWorker;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.app.LogoutManager;
import cylerel.shared.cqe.CqeCallback;
import cylerel.shared.i18n.L;
import cylerel.shared.msg.ButtonMessage;
import cylerel.shared.msg.CqeDialog;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.util.BaseUIUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import messages.InvalidDataException;
import messages.tags.FixTags;

import orders.AbstractOrderData;
import orders.ConfirmOrderRequest;
import orders.CreateOrderRequest;
import orders.OrderFailResponse;
import orders.OrderRulesType;
import orders.OrderSubmitMessage;
import orders.preview.IOrderPreviewDataProcessor;
import orders.preview.OrderPreviewCommand;
import orders.preview.OrderPreviewMessage;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ArString;
import utils.ICallback;
import utils.S;
import utils.StringUtils;

public abstract class BaseOrderSubscription extends ParentSubscription {

  /**
   * The subscription's current state is compared by identity against these instances, as in
   * isOrderProcessState, checkInTransmitState and the preview reply handler.
   */
  public final WarningState m_warningState = new WarningState();
  public final StatefullSubscription.SyncMessageState m_messageState = new StatefullSubscription.SyncMessageState();
  public final OrderCqeMessageState m_orderCqeMessageState = new OrderCqeMessageState();
  public final TransmitConfirmationState m_transmitConfirmation = new TransmitConfirmationState();
  public final StatefullSubscription.HourglassState m_transmitState = new StatefullSubscription.HourglassState(false);
  /**
   * Command ids returned by submitOrderQuestionConfirm. It is a concurrent skip-list set, so
   * adding from dialog listeners and iterating in onUnsubscribe need no external locking, and
   * duplicate ids collapse into one entry.
   */
  public final Set<String> m_orderSubmitRequests = new ConcurrentSkipListSet<String>();
  /**
   * Handed to every ConfirmationDialogData built by TransmitConfirmationState, so confirmation
   * answers are submitted through this one processor.
   */
  public final OrderSubmitProcessor m_orderSubmitProcessor = new OrderSubmitProcessor(this);
  public boolean m_shouldRequestIbkrEuCostReportAfterPermissionsChange;
  /**
   * Set from each preview reply. It is reset to null at the start of reply handling, so it stays
   * null after a failed or empty reply.
   */
  public JSONObject m_lastIbkrCostReport;
  /**
   * The runnable clears this state and redraws. Because onOrderPreviewData checks currentState
   * first, a reply that arrives after the state was cleared this way is dropped.
   */
  public final StatefullSubscription.HourglassState m_ibkrEuCostReportState = new StatefullSubscription.HourglassState(true, new Runnable() {
    @Override public void run() {
      m_ibkrEuCostReportState.clearCurrentState();
      notifyUI();
    }
  });

  public BaseOrderSubscription(BaseSubscription.SubscriptionKey key) {
    super(key);
  }

  public Dialog warningDialog() {
    return m_warningState.dialog();
  }

  public Dialog confirmationDialog() {
    return m_transmitConfirmation.dialog();
  }

  public boolean isCancellableSecondaryRulesState() {
    return true;
  }

  /**
   * Ids that BaseUtils.isNotNull rejects are not stored, so onUnsubscribe only removes real
   * command ids.
   */
  public void addOrderSubmitMsgId(String orderQuestionId) {
    if (BaseUtils.isNotNull(orderQuestionId)) {
      m_orderSubmitRequests.add(orderQuestionId);
    }
  }

  public AbstractOrderData orderData() {
    return null;
  }

  /**
   * Only non-failed orders start their status subscription, with setOrderWasTransmit true, and
   * that happens before the warnings are queued. Failed orders only show warnings, which end in
   * clearFailedOrderState when no OCA group is set.
   */
  public void submitWarningsState(Map<String, OrderSubmitMessage.OrderWarning> warnings, Long localOrderId, Long parentLocalOrderId, String ocaGroup, String orderStatus) {
    if (!OrderStatus.isFailed(orderStatus)) {
      initSubmitStatusSubscription(localOrderId, parentLocalOrderId, true);
    }
    m_warningState.onShowWarning(warnings, localOrderId, parentLocalOrderId, ocaGroup, orderStatus);
  }

  /**
   * Together with record(), this returns null here, which makes cqeResolutionPossible false.
   * Without overrides every failure message therefore takes the plain message path.
   */
  public Account account() {
    return null;
  }

  public Record record() {
    return null;
  }

  public String localOrderId() {
    return null;
  }

  /**
   * Joins the messages with newlines and no trailing separator, so A and B become A, newline, B.
   * An empty list gives an empty text.
   */
  public void setCqeMessageState(List<String> messages, final OrderFailResponse failResponse) {
    StringBuilder sb = new StringBuilder();
    for (String msg : messages) {
      if (sb.length() > 0) {
        sb.append("\n");
      }
      sb.append(msg);
    }

    setCqeMessageState(sb.toString(), failResponse);
  }

  /**
   * With resolution possible, the CQE dialog is shown at once in its loading stage, and the
   * service reply or failure updates it later. Otherwise the text goes to the plain message state.
   */
  public void setCqeMessageState(String msgText, final OrderFailResponse failResponse) {
    Account account = account();
    Record record = record();
    if (cqeResolutionPossible(account, record, failResponse)) {
      m_orderCqeMessageState.showMessage(msgText, failResponse);
      requestCqeMessage(failResponse, account, record, new ICallback<CqeServiceResponse>() {
        @Override public void done(final CqeServiceResponse cqeResponse) {
          // Both outcomes are posted through invokeInUIThread before they change the dialog state.
          BaseTwsPlatform.invokeInUIThread(new Runnable() {
            @Override public void run() {
              m_orderCqeMessageState.updateDialog(cqeResponse);
            }
          });
        }

        @Override public void fail(String error) {
          BaseTwsPlatform.invokeInUIThread(new Runnable() {
            @Override public void run() {
              S.err("CQE request fail: " + error);
              m_orderCqeMessageState.onCqeFailed();
            }
          });
        }
      });
    } else {
      setMessageState(msgText);
    }
  }

  /**
   * All five checks must pass: a fail response, account and record present, a reject reason
   * accepted by isNotNull, and CQEManager reporting that reason as resolvable.
   */
  public boolean cqeResolutionPossible(
      Account account,
      Record record,
      final OrderFailResponse failResponse) {
    return failResponse != null
        && account != null
        && record != null
        && BaseUtils.isNotNull(failResponse.orderRejectReason())
        && CQEManager.getInstance().isPossibleToResolve(failResponse.orderRejectReason());
  }

  public void setMessageState(String msgText) {
    m_messageState.showMessage(msgText);
  }

  public abstract void clearTransmitLock();

  /**
   * Logs and returns when no activity is attached or the reject reason is null. In either case cb
   * is not invoked.
   */
  public void requestCqeMessage(final OrderFailResponse failResponse,
      final Account account,
      final Record record,
      ICallback<CqeServiceResponse> cb
  ) {
    final Activity cqeActivity = activity();
    if(cqeActivity == null){
      logger().err(".requestCqeMessage request failed due activity is null");
      return;
    }

    // The reject reason is passed to requestService as the CQE service id.
    final String requestId = failResponse.orderRejectReason();
    if (BaseUtils.isNull(requestId)) {
      logger().err(".requestCqeMessage request failed due serviceId is null");
      return;
    }
    Map<String, Object> cqeParams = createCqeParams(failResponse.orderId(), account.accountCode(), record);
    CQEManager.getInstance().requestService(cqeActivity,
        requestId,
        cqeParams,
        null,
        failResponse.cqeAdditionalData(),
        cb);
  }

  /**
   * Always puts account_id and conid, the conid as a decimal string. order_id is added only when
   * it is non-null, and sec_type and exchange only when isNotNull accepts them. For example, a
   * null orderId, secType STK and no exchange give account_id, sec_type and conid. record must be
   * non-null, since its methods are called unconditionally.
   */
  public final Map<String, Object> createCqeParams(final String orderId, final String accountId,
      final Record record) {
    final Map<String, Object> cqeParams = new HashMap<String, Object>();
    cqeParams.put("account_id", accountId);
    if (orderId != null) {
      cqeParams.put("order_id", orderId);
    }

    String secType = record.secType();
    if (BaseUtils.isNotNull(secType)) {
      cqeParams.put("sec_type", secType);
    }
    String exchange = record.getExchangeOrListingExchange();
    if (BaseUtils.isNotNull(exchange)) {
      cqeParams.put("exchange", exchange);
    }
    cqeParams.put("conid", String.valueOf(record.conidExchObj().conid()));
    return cqeParams;
  }

  /**
   * The click action first clears the message state and then logs the application out with
   * MESSAGE_TIMEOUT.
   */
  public void setMessageStateAndLogout(String msgText) {
    m_messageState.showMessage(msgText, new Runnable() {
      @Override
      public void run() {
        clearStateSync(m_messageState);
        LogoutManager.applicationLogOut(LogoutState.MESSAGE_TIMEOUT);
      }
    });
  }

  public void setMessageStateAndClose(String msgText) {
    // Same message state, but the click action is the inherited FINISH_ACTIVITY_TASK.
    m_messageState.showMessage(msgText, FINISH_ACTIVITY_TASK);
  }

  public void setTransmitConfirmationState(ConfirmOrderRequest request) {
    m_transmitConfirmation.onShowConfirmation(request);
  }

  public void setInTransmitState() {
    m_transmitState.startAction();
  }

  public abstract void clearFailedOrderState();

  public abstract void initSubmitStatusSubscription(Long localOrderId, Long parentLocalOrderId,
      boolean setOrderWasTransmit);

  public abstract void setOrderDoneState(Long localOrderId, Long parentLocalOrderId, String ocaGroup);

  /**
   * Clears the hourglass state before releasing the transmit lock.
   */
  public void clearTransmitState() {
    clearStateSync(m_transmitState);
    clearTransmitLock();
  }

  /**
   * Deferred to the AWorker queue. It releases the lock only when the current state is anything
   * other than the transmit hourglass.
   */
  public void checkInTransmitState() {
    AWorker.instance().addTask(new Runnable() {
      @Override
      public void run() {
        if (currentState() != m_transmitState) {
          clearTransmitLock();
        }
      }
    });
  }

  /**
   * True while the transmit hourglass, the confirmation dialog or the warning dialog is current.
   * The CQE, plain message and cost-report states do not count.
   */
  public boolean isOrderProcessState() {
    StatefullSubscription.AbstractState currentState = currentState();
    return currentState == m_transmitState || currentState == m_transmitConfirmation || currentState == m_warningState;
  }

  public boolean saveLastSubmittedAccount() {
    return false;
  }

  @Override
  public ChildSubscription createChildSubscription() {
    return null;
  }


  public void subscribeSecondaryOrderRules(OrderRulesType rulesType, JSONObject order) {
  }

  @Override
  public void onUnsubscribe() {
    super.onUnsubscribe();
    Control control = Control.instance();
    // After the parent unsubscribes, each pending order-question command id is removed from
    // Control. The set is then emptied.
    m_orderSubmitRequests.forEach(control::removeCommand);
    m_orderSubmitRequests.clear();
  }

  public void shouldRequestIbkrEuCostReportAfterPermissionsChange(boolean shouldRequestEuCostReport) {
    m_shouldRequestIbkrEuCostReportAfterPermissionsChange = shouldRequestEuCostReport;
  }

  public boolean shouldRequestIbkrEuCostReportAfterPermissionsChange() {
    return m_shouldRequestIbkrEuCostReportAfterPermissionsChange;
  }

  /**
   * Sends an order preview flagged for a PDF, then hands the reply's cost report to OrderUtils for
   * publishing as a file. Every early return happens before the hourglass starts, so it leaves the
   * current state unchanged.
   */
  public void requestOrderPreviewWithIbkrEuCostReport(final AbstractOrderData currentOrder) {
    Object orderStatus = null;
    if (currentOrder != null && currentOrder.dataAvailable()) {
      orderStatus = currentOrder.getOrderStatus();
    }
    // Skips only when an order exists, has no target conid, and its status is null or done. Status
    // is read only when dataAvailable is true, so an order without data and without a target conid
    // is skipped. A null currentOrder always proceeds.
    if (currentOrder != null && !BaseUtils.isNotNull(currentOrder.getTargetConidEx()) && (orderStatus == null || OrderStatus.orderDone(orderStatus.toString()))) {
      S.log(String.format("OrderSubscriptionLogic ignored to request Cost Report Order preview since order status is '%s'", orderStatus), true);
      return;
    }
    final CreateOrderRequest orderRequest;
    try {
      // Subclass hook. The base version returns null, which ends the request at the null check
      // below.
      orderRequest = createOrderRequestForCostImpact();
    } catch (InvalidDataException e) {
      S.err(String.format("requestOrderPreviewWithIbkrEuCostReport: OrderPreview request failed due '%s'", e.getMessage()), e);
      return;
    }
    if (orderRequest == null) {
      S.err("requestOrderPreviewWithIbkrEuCostReport: Could not create order request.");
      return;
    }

    m_ibkrEuCostReportState.startAction();

    final OrderPreviewMessage orderPreviewMessage = new OrderPreviewMessage();
    orderRequest.toMessage(orderPreviewMessage);
    // The order fields are copied into the preview message first, and then the PDF tag is added.
    orderPreviewMessage.add(FixTags.WHATIF_WITH_PDF.mkTag(true));

    Control.instance().sendMessage(orderPreviewMessage, new OrderPreviewCommand(new IOrderPreviewDataProcessor() {
      @Override
      public void onOrderPreviewData(final OrderPreviewMessage.OrderPreviewMessageResponse message) {
        // A reply that arrives after the hourglass was cleared or replaced is ignored and leaves
        // the current state alone.
        if (currentState() != m_ibkrEuCostReportState) {
          S.err("requestOrderPreviewWithIbkrEuCostReport: hourglass canceled, skip order preview response");
          return;
        }
        if (Control.logAll()) {
          S.log("requestOrderPreviewWithIbkrEuCostReport OrderPreview data:" + message, true);
        }

        m_lastIbkrCostReport = null;
        // When the simulation flag is on, a built-in sample report is parsed and used whatever the
        // reply says. Otherwise only a succeeded reply supplies euCostReport().
        if (message.isSucceeded() || AllowedFeatures.s_simulateIbkrEuCostReport.get()) {
          if (AllowedFeatures.s_simulateIbkrEuCostReport.get()) {
            try {
              m_lastIbkrCostReport = new JSONObject("{\"lang\":\"en\",\"template\":\"EU_COST_OPENING\",\"xmlData\":\"<EUCostReport>\\n  <clientName>ABC Enterprices</clientName>\\n  <accountNumber>U987655</accountNumber>\\n  <accountCurrency>EUR</accountCurrency>\\n  <contractIsin>JE00B1VS3333</contractIsin>\\n  <contractName>PHAG</contractName>\\n  <tradingCurrency>EUR</tradingCurrency>\\n  <direction>LONG</direction>\\n  <orderValueInTrdCcy>32,258</orderValueInTrdCcy>\\n  <investmentInBaseCcy>10,000</investmentInBaseCcy>\\n  <holdingPeriod>5</holdingPeriod>\\n  <totalInvestmentServicesCost value=\\\"38.72\\\" percent=\\\"0.39%\\\"/>\\n  <totalFinancialInstrumentCost value=\\\"2.2\\\" percent=\\\"0.02%\\\"/>\\n  <totalThirdPartyPaymentsReceived value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <totalAggregatedCost value=\\\"40.91\\\" percent=\\\"0.41%\\\"/>\\n  <ccInvestmentServices>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <onGoing value=\\\"6.46\\\" percent=\\\"0.06%\\\"/>\\n  <transactional value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"38.72\\\" percent=\\\"0.39%\\\"/>\\n  </ccInvestmentServices>\\n  <ccCommissions>\\n  <transactional value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  <total value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  </ccCommissions>\\n  <ccExchangeFees>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccExchangeFees>\\n  <ccStampTaxes>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccStampTaxes>\\n  <ccFinancingCosts>\\n  <onGoing value=\\\"6.46\\\" percent=\\\"0.06%\\\"/>\\n  <total value=\\\"6.46\\\" percent=\\\"0.06%\\\"/>\\n  </ccFinancingCosts>\\n  <ccBorrowFees>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccBorrowFees>\\n  <ccInvstSrvcOther>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccInvstSrvcOther>\\n  <ccFinInstrumentCost>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <onGoing value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  </ccFinInstrumentCost>\\n  <ccSpreadCost>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccSpreadCost>\\n  <ccMgmtFees>\\n  <onGoing value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  <total value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  </ccMgmtFees>\\n  <ccFinInstrOther>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccFinInstrOther>\\n  <ccAncillaryServices>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccAncillaryServices>\\n  <ccAncServOther>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccAncServOther>\\n  <ccTpartyPayements>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccTpartyPayements>\\n  <ccInducements>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccInducements>\\n  <ccGrandTotal>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <onGoing value=\\\"8.66\\\" percent=\\\"0.09%\\\"/>\\n  <transactional value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"40.91\\\" percent=\\\"0.41%\\\"/>\\n  </ccGrandTotal>\\n  </EUCostReport>\"}");
            } catch (JSONException e) {
              // A parse error leaves the report null, which the check below turns into the error
              // toast.
              S.err("AllowedFeatures.s_ibkrUuCostReportSimulation simulation fail");
            }
          } else {
            m_lastIbkrCostReport = message.euCostReport();
          }
        }

        // A missing report, whether from a failed reply, an absent field or a parse error, clears
        // the hourglass and shows an error toast. Otherwise the JSON goes to OrderUtils together
        // with a callback that also holds the hourglass state.
        if (m_lastIbkrCostReport == null) {
          S.err("requestOrderPreviewWithIbkrEuCostReport: cannot request pdf because message.euCostReport() is missing");
          clearStateSync(m_ibkrEuCostReportState);
          showToast(L.getString(R.string.LYNX_COST_REPORT_ERROR2));
        } else {
          OrderUtils.prepareIBKRCostReportJsonToPublish(m_lastIbkrCostReport, new IBKRCostReportCallback(BaseOrderSubscription.this, m_ibkrEuCostReportState) {
            @Override
            public File createFile() {
              // PDF goes to the public Downloads folder, prefixed with the underlying when known
              AbstractRecord ctx = record();
              // With underlying ABC and currentTimeMillis 1234567, the integer division gives 1234
              // and the name ABC_cost_impact_1234.pdf. Without a record or an underlying there is
              // no prefix.
              String fileName = ctx != null && BaseUtils.isNotNull(ctx.underlying()) ? ctx.underlying() + "_" : "";
              fileName += "cost_impact_" + System.currentTimeMillis() / 1000 + ".pdf";
              return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            }
          });
        }
      }

      @Override
      public void fail(String message, OrderFailResponse failResponse) {
        S.err(String.format("IBKR Cost Report OrderPreview request failed due '%s'", message));
        // A failed reply goes on to onOrderPreviewData, which clears the hourglass; with no reply
        // (none came, or a timeout) nothing follows, so it is cleared here.
        if (failResponse == null && currentState() == m_ibkrEuCostReportState) {
          clearStateSync(m_ibkrEuCostReportState);
          showToast(L.getString(R.string.LYNX_COST_REPORT_ERROR2));
        }
      }

      @Override
      public void failOnTimeout(String message) {
        // Goes through fail with a null response, so a timeout gets the same clear-and-toast
        // handling, then logs its own line.
        fail(message, null);
        S.err(String.format("IBKR Cost Report OrderPreview request timed out. '%s'", message));
      }
    }));
  }

  /**
   * Data for one server confirmation question. createDialog fills in the subscription and
   * processor just before the dialog is built; until then the selection listener does nothing.
   */
  public static class ConfirmationDialogData extends BaseConfirmationDialogData {

    public final Long m_orderId;
    public OrderSubmitProcessor m_orderSubmitProcessor;
    public BaseOrderSubscription m_subscription;

    public ConfirmationDialogData(
        String[] options,
        List<String> msgTextIds,
        List<String> texts,
        List<String> titles,
        String requestId,
        boolean isSuppressed,
        Long orderId, boolean advancedPrompt, List<String> urls) {

      super(options, null, msgTextIds, texts, titles, requestId, isSuppressed, advancedPrompt, urls, true);
      m_orderId = orderId;
    }

    @Override
    public ButtonMessage.ISelectionListener createSelectionListener(final ButtonMessage msg) {
      // On a choice, the subscription enters the transmit hourglass. The answer is sent as a
      // ConfirmOrderRequest through the stored processor, and the returned command id is recorded
      // for removal on unsubscribe.
      return selectedValue -> {
        if (m_subscription != null) {
          m_subscription.setInTransmitState();
          ConfirmOrderRequest confirmOrderMessage = new ConfirmOrderRequest(requestId(), m_orderId, selectedValue, calculateDisplayStatus(msg));
          String orderQuestionId = Control.instance().submitOrderQuestionConfirm(confirmOrderMessage, m_orderSubmitProcessor);
          m_subscription.addOrderSubmitMsgId(orderQuestionId);
        }
      };
    }

    public Dialog createDialog(BaseOrderSubscription subscription, Activity activity, OrderSubmitProcessor orderSubmitProcessor, boolean suppressed) {
      m_subscription = subscription;
      m_orderSubmitProcessor = orderSubmitProcessor;
      // 13 matches the id returned by TransmitConfirmationState.getDialogId.
      return createDialog(activity, 13, suppressed);
    }
  }

  public JSONObject lastIbkrCostReport() {
    return m_lastIbkrCostReport;
  }

  public OrderSubmitProcessor orderSubmitProcessor() {
    return m_orderSubmitProcessor;
  }

  public CreateOrderRequest createOrderRequestForCostImpact() throws InvalidDataException {
    return null;
  }

  /**
   * Shows the warnings returned for a submitted order one at a time, each in an OK dialog. Pending
   * warnings and their CQE callbacks are both keyed by message id.
   */
  public class WarningState extends StatefullSubscription.ButtonMessageState {

    /**
     * A HashMap, so warnings are shown in its iteration order, not in arrival order.
     */
    public final Map<String, OrderSubmitMessage.OrderWarning> m_warnings = new HashMap<String, OrderSubmitMessage.OrderWarning>();
    /**
     * One CQE callback per warning id, so rebuilding a dialog reuses the request already made
     * instead of issuing another.
     */
    public final Map<String, CqeCallback> m_warningRelatedCqe = new HashMap<String, CqeCallback>();
    public boolean m_needRecreate;
    public String m_orderStatus;
    public Long m_orderId;
    public Long m_parentOrderId;
    public String m_ocaGroupId;

    public WarningState() {
    }
    /**
     * Queued on AWorker. It replaces all stored warning data, drops old CQE callbacks, resets
     * suppression, then makes this the current state and redraws.
     */
    public final void onShowWarning(
        final Map<String, OrderSubmitMessage.OrderWarning> warnings,
        final Long localOrderId,
        final Long parentLocalOrderId,
        final String ocaGroup,
        final String status) {

      Runnable r = new Runnable() {
        @Override public void run() {
          m_orderStatus = status;
          m_orderId = localOrderId;
          m_parentOrderId = parentLocalOrderId;
          m_ocaGroupId = ocaGroup;
          m_warnings.clear();
          m_warnings.putAll(warnings);
          m_warningRelatedCqe.clear();
          suppressed(false);
          setupCurrentState();
          notifyUI();
        }
      };
      AWorker.instance().addTask(r);
    }

    // Shows the next pending warning, or finishes the order once all are acknowledged
    public final void onShowWarning() {
      // With no warnings left, a failed order without an OCA group is cleared as failed, and a
      // failed order in an OCA group or any non-failed order goes to setOrderDoneState. With
      // warnings left, the flag makes the next UI pass rebuild the dialog for another one.
      if (m_warnings.isEmpty()) {
        if (OrderStatus.isFailed(m_orderStatus) && BaseUtils.isNull(m_ocaGroupId)) {
          clearFailedOrderState();

        } else {

          setOrderDoneState(m_orderId, m_parentOrderId, m_ocaGroupId);
        }
      } else {
        m_needRecreate = true;
        notifyUI();
      }
    }

    @Override
    public void recreate() {
      // Cleared so needRecreate reports false until onShowWarning sets it again.
      m_needRecreate = false;
      super.recreate();
    }

    /**
     * Runs when a CqeCallback gets its reply. It changes the dialog only if the dialog's messageId
     * maps to a stored callback.
     */
    public void cqeResponseArrived() {
      Dialog dialog = dialog();
      if (dialog != null) {
        // The cast relies on createDialog below always building a ButtonMessage for this state.
        ButtonMessage dlg = (ButtonMessage) dialog;
        CqeCallback callback = m_warningRelatedCqe.get(dlg.messageId());
        if (callback != null) {
          if (callback.isRequestFailed()) {
            dlg.removeCqeLoading();
          } else {
            dlg.updateCqeUi(callback.cqeResponse());
          }
        }
      }
    }

    @Override public boolean needRecreate() {
      return m_needRecreate;
    }

    @Override public Dialog createDialog() {
      if (!m_warnings.isEmpty()) {
        // Takes whichever id the map yields first. The OK handler removes that id, so each
        // acknowledgement moves on to another warning.
        String message_id = m_warnings.keySet().iterator().next();
        OrderSubmitMessage.OrderWarning orderWarning = m_warnings.get(message_id);
        String warningText = orderWarning.warningText();
        if (S.debugEnabled()) S.debug(StringUtils.concatAll("  Warning[", message_id, "]: ", warningText));

        final Activity activityContext = activity();
        // Without an activity no dialog is built, and the warnings stay pending.
        if (activityContext == null) {
          return null;
        }

        CqeCallback callback = null;
        // A CQE request is started at most once per warning id. Later rebuilds reuse the stored
        // callback and whatever result it holds.
        if (orderWarning.cqeWarning()) {
          callback = m_warningRelatedCqe.get(message_id);
          if (callback == null) {
            callback = new CqeCallback(this::cqeResponseArrived);
            m_warningRelatedCqe.put(message_id, callback);
            CQEManager.getInstance().requestService(activityContext,
                orderWarning.cqeRejectReason(),
                null,
                null,
                orderWarning.cqeAdditionalData(),
                callback);
          }
        }

        ButtonMessage dlg = new ButtonMessage(
            activityContext,
            16,
            message_id,
            true,
            suppressed(),
            R.layout.message_suppressible_buttons,
            null,
            orderWarning.cqeWarning());
        dlg.setMessage(BaseUIUtil.convertToStyledText(warningText));
        dlg.setTitle(L.getString(R.string.MESSAGE));
        // OK removes the warning and its callback, resets suppression, and calls onShowWarning to
        // show the next warning or finish.
        dlg.addButtons(ButtonMessage.OK_OPTIONS, null, null, selectedValue -> {
          m_warnings.remove(message_id);
          m_warningRelatedCqe.remove(message_id);
          suppressed(false);
          onShowWarning();
        });
        // Applies any result the callback already holds, which covers replies that arrived before
        // this dialog existed.
        if (orderWarning.cqeWarning()) {
          if (callback.isRequestFailed()) {
            dlg.removeCqeLoading();
          } else {
            dlg.updateCqeUi(callback.cqeResponse());
          }
        }
        return dlg;
      }
      return null;
    }

    @Override
    public int getDialogId() {
      return 16;
    }
  }

  /**
   * Shows a server confirmation question built from a ConfirmOrderRequest. The selection listener
   * in ConfirmationDialogData handles the answer.
   */
  public class TransmitConfirmationState extends StatefullSubscription.ButtonMessageState {

    public ConfirmationDialogData m_confirmationDialogData;
    public boolean m_needRecreate;

    public TransmitConfirmationState() {
    }

    /**
     * Queued on AWorker. It copies options, ids, texts, headers and urls into a new
     * ConfirmationDialogData, makes this state current and flags a rebuild.
     */
    public final void onShowConfirmation(final ConfirmOrderRequest confirmOrderMessage) {
      Runnable r = new Runnable() {
        @Override public void run() {
          if (S.debugEnabled()) {
            S.debug(StringUtils.concatAll("  msgId=", confirmOrderMessage.ids(), ", text: ", confirmOrderMessage.texts()));
          }
          boolean hasSuppress = confirmOrderMessage.hasSuppress();
          ArString options = confirmOrderMessage.getOptions();
          if (S.debugEnabled()) S.debug(StringUtils.concatAll("   options: ", options));
          suppressed(false);
          m_confirmationDialogData = new ConfirmationDialogData(options.toStrArray(),
                  confirmOrderMessage.ids(), confirmOrderMessage.texts(), confirmOrderMessage.headers(),
                  confirmOrderMessage.requestID(), hasSuppress, confirmOrderMessage.orderID(), confirmOrderMessage.advancedPrompt(), confirmOrderMessage.urls());
          setupCurrentState();
          m_needRecreate = true;
          notifyUI();
        }
      };
      AWorker.instance().addTask(r);
    }

    @Override public void recreate() {
      m_needRecreate = false;
      super.recreate();
    }

    @Override public boolean needRecreate() {
      return m_needRecreate;
    }

    @Override public Dialog createDialog() {
      Activity a = activity();
      if (a == null) return null;
      // m_confirmationDialogData is assigned in onShowConfirmation before setupCurrentState makes
      // this state current.
      return m_confirmationDialogData.createDialog(BaseOrderSubscription.this, activity(), m_orderSubmitProcessor, suppressed());
    }

    @Override public int getDialogId() {
      return 13;
    }
  }

  /**
   * Message state whose dialog is a CqeDialog. It keeps the fail response, the latest CQE reply
   * and a failed flag, so a rebuilt dialog shows the same stage as the one it replaces.
   */
  public class OrderCqeMessageState extends StatefullSubscription.SyncMessageState {

    public CqeServiceResponse m_response;
    public OrderFailResponse m_failResponse;
    public boolean m_cqeFailed;

    /**
     * The reply is stored even when no dialog is showing, so createMessageDialog can include it
     * later.
     */
    public void updateDialog(CqeServiceResponse response) {
      m_response = response;
      Dialog d = dialog();
      if (d != null) {
        ((CqeDialog)d).updateUi(response);
      }
    }

    public void showMessage(String msgText, OrderFailResponse failResponse) {
      m_failResponse = failResponse;
      showMessage(msgText);
    }

    @Override
    public void showMessage(String msgText, final Runnable dlgClickListener) {
      // Each new message resets the reply and the failed flag, so its dialog starts in the loading
      // stage.
      m_response = null;
      m_cqeFailed = false;
      super.showMessage(msgText, dlgClickListener);
    }

    /**
     * The flag is recorded before the showing dialog is updated, so a dialog rebuilt later also
     * drops its loading area.
     */
    public void onCqeFailed() {
      m_cqeFailed = true;
      Dialog d = dialog();
      if (d != null) {
        ((CqeDialog)d).removeLoading();
      }
    }

    @Override
    public Dialog createMessageDialog(final Activity activityContext, final String msgText,
        final Runnable dlgClickListener) {
      // Built with the stored reply. A recorded failure removes the loading area right away.
      CqeDialog dialog = CqeDialog.createOrderFailCqeDialog(activityContext, msgText, m_response, dlgClickListener, m_failResponse);
      if (m_cqeFailed) {
        dialog.removeLoading();
      }
      return dialog;
    }
  }

}
