/*
 * Fills an order-preview panel from a server preview response. The constructor looks up every
 * child view once and keeps it in a field. updateOderPreviewData then switches between structured
 * (JSON) order rows and the positional amount list, and between cash-account lines and margin
 * balances. It also shows or hides the cost report row, allocations, clarification text,
 * directed-exchange warning, cross-currency disclaimer, order conditions and the OCA group. The
 * OCA part reads the staged parent and children from the OneCancelsAnotherDataManager singleton
 * and pairs them by position with descriptions parsed from the response. destroy releases the
 * order-conditions controller when one was created.
 */
package cylerel.shared.activity.orders;

import account.Account;
import account.AllocationDataHolder;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.connection.util.BaseUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import contract.ContractDetails;

import control.AllowedFeatures;
import control.Record;
import control.Side;

import cylerel.activity.orders.AttachedOrderType;
import cylerel.activity.orders.OrderListUtils;
import cylerel.activity.orders.oca.OneCancelAnotherOrdersPreview;
import cylerel.activity.orders.oca.OneCancelsAnotherDataManager;
import cylerel.activity.orders.oca.OneCancelsAnotherOrder;
import cylerel.activity.orders.oca.OneCancelsAnotherOrderDescription;
import cylerel.shared.R;
import cylerel.shared.app.AppCompatBaseDialog;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.StagedOcaOrderListFooterViewHolder;
import cylerel.shared.ui.component.LinkTextView;
import cylerel.shared.ui.component.PrivacyModeTextView;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.FAQUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import orders.OrderRulesResponse;
import orders.preview.CashAccountData;
import orders.preview.OrderData;
import orders.preview.OrderPreviewCostsFlagsHolder;
import orders.preview.OrderPreviewMessage;

import org.json.JSONObject;

import utils.ArString;
import utils.BaseUrlLogic;
import utils.NumberUtils;
import utils.S;
import utils.SharedUtils;
import utils.StringUtils;

/**
 * Holds references into an already inflated preview layout rather than inflating it itself. The
 * constructor dereferences several lookups at once (cash container, directed exchange panel, OCA
 * parent and OCA container), so the view passed in must contain those ids.
 */
public class OrderPreviewWrapper {
    public final Record m_record;
    public final View m_container;
    public final TextView m_headerTextView;

    public final LinearLayout m_cashPreviewContainer;
    public final LinearLayout m_cashPreviewLinesContainer;
    public final View m_marginPreviewContainer;

    public final RecyclerView m_jsonOrderDataContainer;
    public final View m_costAndChargesReportRow;
    public final TextView m_costAndChargesReportButton;
    public final View m_traditionalOrderDataContainer;
    public final TextView m_tvAmountHeader;
    public final TextView m_tvAmountValue;
    public final TextView m_tvCommissionLabel;
    public final TextView m_tvCommissionValue;
    public final TextView m_tvTotalValue;
    public final TextView m_ocaPreviewDisclaimer;
    public final TextView m_orderClarification;

    public final TextView m_tvBalancesHeader;
    public final TextView m_tvEquityPostTrade;
    public final TextView m_tvInitialMarginPostTrade;
    public final TextView m_tvMaintenancePostTrade;
    public final TextView m_tvPositionPostTrade;
    public final TextView m_tvEquityChange;
    public final TextView m_tvInitialMarginChange;
    public final TextView m_tvMaintenanceChange;
    public final TextView m_tvPositionChange;
    public final TextView m_tvEquityCurrent;
    public final TextView m_tvInitialMarginCurrent;
    public final TextView m_tvMaintenanceCurrent;
    public final TextView m_tvPositionCurrent;

    public final View m_allocationContainer;
    public final ViewGroup m_allocIdsContainer;
    public final ViewGroup m_allocDesiredValuesContainer;
    public final ViewGroup m_allocActualValuesContainer;

    public final View m_directedExchangePanel;
    public final TextView m_directedExchangeText;
    public final OrderPreviewImpactSection m_orderPreviewImpactSection;
    public final TextView m_contractClarificationText;

    public final OrderConditionsController m_orderConditionsController;
    /**
     * First entry of the response's amount list, or "" when that list is missing or empty.
     * updateAmountValue reads only this field, so it can be rerun to redraw the credit/debit
     * suffix without a new response.
     */
    public String m_lastAmountValueString;
    public final View m_ocaContainer;
    public final LinearLayout m_ocaRows;
    public final StagedOcaOrderListFooterViewHolder m_ocaOnFillController;
    /**
     * Stays null until the cross-currency ViewStub is inflated. It also serves as the "already
     * inflated" marker, because a ViewStub can be inflated only once and leaves the hierarchy
     * afterwards.
     */
    public View m_crossCurrencyContainer;

    public final IOrderEditProvider m_oeProvider;
    /**
     * Taken from the provider at construction. It is used only by the cost report click path to
     * start the report download.
     */
    public final BaseOrderEditFragment.EUCostsDownloadManagerMediator m_downloadManagerMediator;

    public OrderPreviewWrapper(final View view, Record record, IOrderEditProvider oeProvider) {
        m_oeProvider = oeProvider;
        m_record = record;
        m_container = view;

        m_headerTextView = (TextView) m_container.findViewById(R.id.header_label);

        m_cashPreviewContainer = (LinearLayout) m_container.findViewById(R.id.cash_preview_container);
        m_cashPreviewLinesContainer = (LinearLayout) m_cashPreviewContainer.findViewById(R.id.container);
        m_marginPreviewContainer = m_container.findViewById(R.id.margin_container_panel_id);

        m_jsonOrderDataContainer = (RecyclerView) m_container.findViewById(R.id.jsonOrderDataPanel);
        m_costAndChargesReportRow = m_container.findViewById(R.id.view_costs_and_charges_report_row);
        m_costAndChargesReportButton = (TextView) m_container.findViewById(R.id.view_costs_and_charges_report);
        // The arrow after the label points up-left in right-to-left layouts and up-right
        // otherwise, so it sits on the reading-direction side of the text.
        m_costAndChargesReportButton.setText(L.getString(R.string.VIEW_COSTS_AND_CHARGES_REPORT)
                + (BaseUIUtil.isInRtl() ? " ↖" : " ↗"));
        m_traditionalOrderDataContainer = m_container.findViewById(R.id.traditionalOrderDataPanel);
        m_tvAmountHeader = (TextView) m_container.findViewById(R.id.tvAmountHeader);
        m_tvAmountValue = (TextView) m_container.findViewById(R.id.tvAmountValue);
        m_tvCommissionLabel = (TextView) m_container.findViewById(R.id.tvCommissionLabel);
        m_tvCommissionValue = (TextView) m_container.findViewById(R.id.tvCommissionValue);
        m_tvTotalValue = (TextView) m_container.findViewById(R.id.tvTotalValue);
        m_ocaPreviewDisclaimer = (TextView) m_container.findViewById(R.id.oca_preview_disclaimer);
        m_orderClarification = (TextView) m_container.findViewById(R.id.orderClarificationTextView);

        m_tvBalancesHeader = (TextView) m_container.findViewById(R.id.tvBalancesHeader);
        m_tvEquityPostTrade = (TextView) m_container.findViewById(R.id.tvEquityPostTrade);
        m_tvInitialMarginPostTrade = (TextView) m_container
                .findViewById(R.id.tvInitialMarginPostTrade);
        m_tvMaintenancePostTrade = (TextView) m_container
                .findViewById(R.id.tvMaintenancePostTrade);
        m_tvPositionPostTrade = (TextView) m_container.findViewById(R.id.tvPositionPostTrade);
        m_tvEquityChange = (TextView) m_container.findViewById(R.id.tvEquityChange);
        m_tvInitialMarginChange = (TextView) m_container.findViewById(R.id.tvInitialMarginChange);
        m_tvMaintenanceChange = (TextView) m_container.findViewById(R.id.tvMaintenanceChange);
        m_tvPositionChange = (TextView) m_container.findViewById(R.id.tvPositionChange);
        m_tvEquityCurrent = (TextView) m_container.findViewById(R.id.tvEquityCurrent);
        m_tvInitialMarginCurrent = (TextView) m_container.findViewById(R.id.tvInitialMarginCurrent);
        m_tvMaintenanceCurrent = (TextView) m_container.findViewById(R.id.tvMaintenanceCurrent);
        m_tvPositionCurrent = (TextView) m_container.findViewById(R.id.tvPositionCurrent);

        m_allocationContainer = m_container.findViewById(R.id.allocation_container);
        m_allocIdsContainer = m_container.findViewById(R.id.allocation_id_panel);
        m_allocDesiredValuesContainer = m_container.findViewById(R.id.allocation_desired_panel);
        m_allocActualValuesContainer = m_container.findViewById(R.id.allocation_actual_panel);
        m_directedExchangePanel = m_container.findViewById(R.id.directed_exchange_panel);
        m_directedExchangeText = m_directedExchangePanel.findViewById(R.id.directed_exchange_text);
        m_orderPreviewImpactSection = new OrderPreviewImpactSection(m_container);

        // Allocations stay hidden until a response carrying allocation ids arrives.
        m_allocationContainer.setVisibility(View.GONE);
        m_contractClarificationText = (TextView) m_container.findViewById(R.id.contract_clarification_text);
        // Hidden until a response brings clarification HTML.
        BaseUIUtil.visibleOrGone(m_contractClarificationText, false);
        m_downloadManagerMediator = oeProvider.downloadMediator();

        View ocaParent = m_container.findViewById(R.id.preview_oca_and_conditions);
        View orderConditionsParent = ocaParent.findViewById(R.id.preview_order_conditions_container);
        // Created only when the order-conditions feature flag passes and the layout has the
        // conditions container. Otherwise the field is null, which is why both
        // updateOderPreviewData and destroy check it first.
        m_orderConditionsController = AllowedFeatures.s_allowOrderConditions.simulated(true) && orderConditionsParent != null
                ? new OrderConditionsController(orderConditionsParent, m_oeProvider, null, OrderConditionsController.DisplayMode.ORDER_PREVIEW)
                : null;
        m_ocaContainer = ocaParent.findViewById(R.id.preview_oca_container);
        m_ocaRows = m_ocaContainer.findViewById(R.id.preview_oca_rows);
        // Footer for the staged OCA group. It is bound at the end of updateOCAGroup with the
        // manager's group type.
        m_ocaOnFillController = new StagedOcaOrderListFooterViewHolder(m_ocaContainer);
    }

    /**
     * Accepts a null response: every field read falls back to null or "". The panel then shows the
     * list-based order area with empty texts, the margin section, no allocations and no OCA group.
     * rules may also be null, which counts as not eligible for the rules-driven cost report.
     */
    public void updateOderPreviewData(final OrderPreviewMessage.OrderPreviewMessageResponse orderPreviewResponse, OrderAccountRelatedData accountRelatedData, OrderRulesResponse rules) {
        OrderData orderData = orderPreviewResponse != null ? orderPreviewResponse.jsonOrderData() : null;
        final boolean isJSONOrderDataPresent = orderData != null;

        CashAccountData cashAccData = orderPreviewResponse != null ? orderPreviewResponse.cashAccountData() : null;
        final boolean isCashDataPresent = cashAccData != null;

        JSONObject reportJson = orderPreviewResponse != null ? orderPreviewResponse.euCostReport() : null;
        final boolean isEUOrder = reportJson != null;
        // The two order-data areas exclude each other, as do the cash and margin balance areas.
        // Each pair is toggled before its content is filled.
        BaseUIUtil.visibleOrGone(m_traditionalOrderDataContainer, !isJSONOrderDataPresent);
        BaseUIUtil.visibleOrGone(m_jsonOrderDataContainer, isJSONOrderDataPresent);
        BaseUIUtil.visibleOrGone(m_cashPreviewContainer, isCashDataPresent);
        BaseUIUtil.visibleOrGone(m_marginPreviewContainer, !isCashDataPresent);
        // The report row appears when the response carries EU cost report JSON or when the rules'
        // presets flag eligibility. If both hold, the rules branch sets the listener, so a click
        // asks the provider for a new preview rather than downloading the JSON already received.
        final boolean isIbkrEuCostReportEligibleInRules = rules != null && rules.orderPresets() != null &&
                rules.orderPresets().isIbkrEuCostReportEligible();
        BaseUIUtil.visibleOrGone(m_costAndChargesReportRow, isEUOrder||isIbkrEuCostReportEligibleInRules);
        if (isIbkrEuCostReportEligibleInRules) {
            m_costAndChargesReportButton.setOnClickListener(v -> m_oeProvider.requestOrderPreviewWithIbkrEuCostReport());
        } else if (isEUOrder) {
            m_costAndChargesReportButton.setOnClickListener(v -> {
                // Builds the report text and URL through a callback. Both callback branches post
                // their UI work to m_container, so the download start and the toast run on the
                // view's thread whichever thread calls back.
                OrderUtils.prepareLynxCostReportJsonToPublish(m_record.secType(), reportJson,
                        ICostReportCallback.CostReportType.GET,
                        new ICostReportCallback() {
                    @Override
                    public void readyToPublish(JSONObject jsonReport, String reportText, String url) {
                        // The report text is URL-encoded as UTF-8 and appended as the "q"
                        // parameter. If encoding throws, the exception goes to S.err and the
                        // download still starts with the URL as given.
                        StringBuilder finalUrl = new StringBuilder(url);
                        try {
                            BaseUrlLogic.appendParam(finalUrl, "q",
                                    URLEncoder.encode(reportText, StandardCharsets.UTF_8.name()));
                        } catch (Exception e) {
                            S.err(e);
                        }

                        m_container.post(() -> {
                            // jsonReport is first passed through BaseUtils.notNull and then handed
                            // to the OrderUtils helper before going to the mediator along with the
                            // final URL.
                            m_downloadManagerMediator.startDownload(finalUrl.toString(),
                                    OrderUtils.obfuscateJsonFoLogIfNeeded(BaseUtils.notNull(jsonReport)));
                        });
                    }

                    @Override
                    public void fail(final String errorStr) {
                        // Records the failed view on the stats holder when the provider supplies
                        // one, then shows the error text in a long toast.
                        final OrderPreviewCostsFlagsHolder costsReportStatsHolder = m_oeProvider.costsReportStatsHolder();
                        if (costsReportStatsHolder != null) {
                            costsReportStatsHolder.onViewFailed();
                        }

                        m_container.post(() -> {
                            Toast.makeText(m_container.getContext(), errorStr, Toast.LENGTH_LONG).show();
                        });
                    }
                });
            });
        }

        /* Order data */
        if (isJSONOrderDataPresent) {
            // Uses the server header when present, otherwise the PREVIEW string resource.
            final String header = orderData.getHeader();
            if (header != null) {
                m_headerTextView.setText(header);
            } else {
                m_headerTextView.setText(R.string.PREVIEW);
            }
            // A fresh adapter is set on each update. The divider is added only while the
            // decoration count is zero, because adding it on every update would stack decorations
            // and draw repeated dividers.
            m_jsonOrderDataContainer.setAdapter(new OrderDataAdapter(m_jsonOrderDataContainer.getContext(), orderData,
                    false));
            if (m_jsonOrderDataContainer.getItemDecorationCount() == 0) {
                m_jsonOrderDataContainer.addItemDecoration(new DividerItemDecoration(m_jsonOrderDataContainer.getContext(), DividerItemDecoration.VERTICAL));
            }
            if (orderData.getOrderClarification() != null) {
                m_orderClarification.setVisibility(View.VISIBLE);
                // The clarification arrives as HTML and is rendered through Html.fromHtml.
                m_orderClarification.setText(Html.fromHtml(orderData.getOrderClarification()));
            } else {
                m_orderClarification.setVisibility(View.GONE);
            }
        } else {
            m_headerTextView.setText(R.string.PREVIEW);
            // The amount list is positional: index 0 is the amount, 1 is commission and fees, 2 is
            // the total. Missing entries become "", so ["100 USD", "1.00 USD"] fills amount and
            // commission and leaves the total blank.
            List<String> amounts = orderPreviewResponse != null ? orderPreviewResponse.amount() : null;
            m_lastAmountValueString = amounts != null && amounts.size() > 0 ? amounts
                    .get(0) : "";
            // Must follow the assignment above, because updateAmountValue reads
            // m_lastAmountValueString.
            updateAmountValue();
            String commVal = amounts != null && amounts.size() > 1 ? amounts
                    .get(1) : "";
            ContractDetails cd = m_record.contractDetails();
            // Contracts flagged as zero-commission get the fees-only label. A missing
            // ContractDetails uses the commission-and-fees label.
            m_tvCommissionLabel
                    .setText((cd != null && cd.zeroCommission()) ? R.string.FEES_ESTIMATED
                            : R.string.COMMISSION_AND_FEES_ESTIMATED);
            m_tvCommissionValue.setText(commVal);
            String totalVal = amounts != null && amounts.size() > 2 ? amounts.get(2)
                    : "";
            m_tvTotalValue.setText(totalVal);
            m_orderClarification.setVisibility(View.GONE);
        }

        if (isCashDataPresent) {
            buildCashAccountOrderPreview(cashAccData);
        } else {
            // Each balance list (equity, margin, maintenance, position) is positional: 0 is the
            // current value, 1 the change, 2 the post-trade value. Absent entries show as "".
            List<String> equity = orderPreviewResponse != null ? orderPreviewResponse.equity() : null;
            String equityC = equity != null && equity.size() > 0 ? equity.get(0) : "";
            String equityCh = equity != null && equity.size() > 1 ? equity.get(1) : "";
            String equityIm = equity != null && equity.size() > 2 ? equity.get(2) : "";
            m_tvEquityCurrent.setText(equityC);
            m_tvEquityChange.setText(equityCh);
            m_tvEquityPostTrade.setText(equityIm);

            List<String> margin = orderPreviewResponse != null ? orderPreviewResponse.margin() : null;
            String marginC = margin != null && margin.size() > 0 ? margin.get(0) : "";
            String marginCh = margin != null && margin.size() > 1 ? margin.get(1) : "";
            String marginIm = margin != null && margin.size() > 2 ? margin.get(2) : "";
            m_tvInitialMarginCurrent.setText(marginC);
            m_tvInitialMarginChange.setText(marginCh);
            m_tvInitialMarginPostTrade.setText(marginIm);

            List<String> mntData = orderPreviewResponse != null ? orderPreviewResponse.maintenance() : null;
            String maintenanceC = mntData != null && mntData.size() > 0 ? mntData.get(0)
                    : "";
            String maintenanceCh = mntData != null && mntData.size() > 1 ? mntData.get(1)
                    : "";
            String maintenanceIm = mntData != null && mntData.size() > 2 ? mntData.get(2)
                    : "";
            m_tvMaintenanceCurrent.setText(maintenanceC);
            m_tvMaintenanceChange.setText(maintenanceCh);
            m_tvMaintenancePostTrade.setText(maintenanceIm);

            List<String> position = orderPreviewResponse != null ? orderPreviewResponse.position() : null;
            String positionC = position != null && position.size() > 0 ? position.get(0) : "";
            String positionCh = position != null && position.size() > 1 ? position.get(1) : "";
            String positionIm = position != null && position.size() > 2 ? position.get(2) : "";
            m_tvPositionCurrent.setText(positionC);
            m_tvPositionChange.setText(positionCh);
            m_tvPositionPostTrade.setText(positionIm);
        }

        // The id list decides how many rows the first column gets. The desired and actual lists
        // are iterated on their own, so the columns follow those lists' lengths. All three
        // containers are cleared first so that repeated updates do not pile up rows.
        final List<String> allocationIds = orderPreviewResponse != null ? orderPreviewResponse.allocationId() : null;
        if (S.isNull(allocationIds)) {
            m_allocationContainer.setVisibility(View.GONE);
        } else {
            m_allocationContainer.setVisibility(View.VISIBLE);
            m_allocIdsContainer.removeAllViews();
            m_allocDesiredValuesContainer.removeAllViews();
            m_allocActualValuesContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(m_allocationContainer.getContext());
            for (String allocationId : allocationIds) {
                View idContainer = inflater.inflate(R.layout.order_entry_preview_value_first_column_text, null);
                final TextView allocIdTV = (TextView) idContainer.findViewById(R.id.text);
                m_allocIdsContainer.addView(idContainer);
                // Resolves each id to an account and shows its display name, applying privacy mode
                // when the view supports it. An unknown id is passed to S.err and shown as the raw
                // id.
                Account account = AllocationDataHolder.findAccountByAllocId(allocationId);
                if (account != null) {
                    allocIdTV.setText(account.displayName());
                    if (allocIdTV instanceof PrivacyModeTextView) {
                        PrivacyModeTextView.adjustPrivacyModeForAccount((PrivacyModeTextView)allocIdTV, account);
                    }
                } else {
                    S.err("OrderPreviewExpandHeader.updateOderPreviewData: failed to find allocation by ID=" + allocationId);
                    allocIdTV.setText(allocationId);
                }
            }

            // orderPreviewResponse is non-null here, because a non-empty allocationIds could only
            // come from it.
            for (String allocationDesired : orderPreviewResponse.allocationDesired()) {
                View container = inflater.inflate(R.layout.order_entry_preview_value_text, null);
                final TextView allocDesiredTV = (TextView) container.findViewById(R.id.text);
                m_allocDesiredValuesContainer.addView(container);
                allocDesiredTV.setText(allocationDesired);
            }

            for (String allocationActual : orderPreviewResponse.allocationActual()) {
                View container = inflater.inflate(R.layout.order_entry_preview_value_text, null);
                final TextView allocActualTV = (TextView) container.findViewById(R.id.text);
                m_allocActualValuesContainer.addView(container);
                allocActualTV.setText(allocationActual);
            }
        }

        final String htmlContractClarificationText = orderPreviewResponse != null ? orderPreviewResponse
                .contractClarificationText() : null;
        // This visibleOrGone overload takes the flag first. The text is set only when non-null, so
        // an absent text leaves the hidden view's old content untouched.
        BaseUIUtil.visibleOrGone(BaseUtils.isNotNull(htmlContractClarificationText), m_contractClarificationText);
        if (BaseUtils.isNotNull(htmlContractClarificationText)) {
            m_contractClarificationText.setText(Html.fromHtml(htmlContractClarificationText), TextView.BufferType.SPANNABLE);
        }
        // The impact section receives the raw response, null included.
        m_orderPreviewImpactSection.applyData(orderPreviewResponse);

        final String exchange = m_record.directedExchange();
        // The shared warning is suppressed when this order is the OCA parent. Each OCA row then
        // shows its own routing warning through setupOcaDirectedExchangePanel.
        if (BaseUtils.isNotNull(exchange) && !isOCAParentOrder()) {
            m_directedExchangePanel.setVisibility(View.VISIBLE);
            m_directedExchangeText.setText(L
                            .getString(R.string.ORDER_WILL_BE_DIRECTLY_ROUTED,
                                            BaseUIUtil.getDirectedExchangeForDetailedWarning(
                                                    exchange, m_record.usOvernightTrading())));
        } else {
            m_directedExchangePanel.setVisibility(View.GONE);
        }

        // Runs after applyData, which received the same response, and the disclaimer logic reads
        // the visibility of preview_impact_section to trim its top margin.
        showCrossCurrencyDisclaimerIfNeeded(accountRelatedData);
        if (m_orderConditionsController != null) {
            // Rules are applied before the conditions from the JSON payload; a null response
            // passes a null payload.
            m_orderConditionsController.updateFromOrderRules(rules);
            m_orderConditionsController.updateConditions(orderPreviewResponse != null ?
                    orderPreviewResponse.jsonPayload(): null);
        }

        // Runs last and also resets the amount and balance headers, overriding any earlier caption
        // state.
        updateOCAGroup(orderPreviewResponse);
    }

    /**
     * Adds a coloured Credit or Debit suffix only when the provider reports isBag. The first
     * space-separated token is parsed as a number and judged together with the side. For "-500
     * USD" with a DEBIT result, the text becomes "-500 USD " plus the Debit label, coloured red
     * from index 9 (length 8 plus the space) to the end.
     */
    public void updateAmountValue() {
        // Stays NONE for other providers or an empty string, leaving the amount uncoloured and
        // without a suffix.
        BaseUIUtil.DebitCreditTip tip = BaseUIUtil.DebitCreditTip.NONE;
        if (m_oeProvider.isBag()) {
            if (m_lastAmountValueString != null) {
                ArString arr = StringUtils.stringSplit(m_lastAmountValueString, " ");
                if (!arr.isEmpty()) {
                    String amountStr = arr.getString(0);
                    tip = BaseUIUtil.getDebitOrCreditTip(m_oeProvider.side(), NumberUtils.stringToDouble(amountStr));
                }
            }
        }

        // The span starts after the original text and the added space, so only the suffix is
        // coloured.
        SpannableStringBuilder tipStr = new SpannableStringBuilder(m_lastAmountValueString);
        if(tip == BaseUIUtil.DebitCreditTip.CREDIT) {
            tipStr.append(" ");
            tipStr.append(L.getString(R.string.CREDIT));
            tipStr.setSpan(new ForegroundColorSpan(BaseUIUtil.getColorFromTheme(m_tvAmountValue.getContext(), R.attr.buy_blue_100)),
                    m_lastAmountValueString.length() + 1, tipStr.length(), 0);
        } else if(tip == BaseUIUtil.DebitCreditTip.DEBIT) {
            tipStr.append(" ");
            tipStr.append(L.getString(R.string.DEBIT));
            tipStr.setSpan(new ForegroundColorSpan(BaseUIUtil.getColorFromTheme(m_tvAmountValue.getContext(), R.attr.common_red_100)),
                    m_lastAmountValueString.length() + 1, tipStr.length(), 0);
        }

        m_tvAmountValue.setText(tipStr);
    }

    /**
     * Shows the cross-currency disclaimer when the account data marks available cash as estimated.
     * Null account data falls back to Boolean.FALSE, and the default given for a null flag is
     * false.
     */
    public final void showCrossCurrencyDisclaimerIfNeeded(OrderAccountRelatedData accountRelatedData) {
        final boolean showCrossCurrencyDisclaimer = S.safeUnbox(accountRelatedData != null ? accountRelatedData.getAvailableCashEstimated() : Boolean.FALSE, false);
        // Inflates the stub on first need only. A later call that found the stub again would get
        // null, since an inflated stub is removed from the hierarchy. The disclosure link opens
        // the auto-conversion FAQ entry.
        if (showCrossCurrencyDisclaimer && m_crossCurrencyContainer == null) {
            ViewStub preview_cross_currency_disclaimer = (ViewStub)m_container.findViewById(R.id.preview_cross_currency_disclosure_stub);
            preview_cross_currency_disclaimer.setLayoutResource(R.layout.impact_order_entry_preview_cross_curency_panel);
            preview_cross_currency_disclaimer.inflate();
            m_crossCurrencyContainer = m_container.findViewById(R.id.cross_currency_disclosure_container);
            final LinkTextView disclosureText = m_crossCurrencyContainer.findViewById(R.id.disclosure_text);
            disclosureText.setText(BaseUIUtil.convertToStyledText(L.getString(R.string.IMPACT_ORDER_PREVIEW_DISCLOSURE_WITH_LINK)), TextView.BufferType.SPANNABLE);
            disclosureText.linkClickCallback(new Runnable() {
                @Override
                public void run() {
                    FAQUtils.openFaq("disclosure_auto_curr_conv", R.string.DISCLOSURE);
                }
            }, true);
        }
        // m_crossCurrencyContainer is non-null here because the flag is true, so the branch above
        // has inflated it on this call or an earlier one.
        if (showCrossCurrencyDisclaimer && m_container.findViewById(R.id.preview_impact_section).getVisibility() == View.VISIBLE) {
            // adjust margins so preview_cross_currency_disclaimer would not show unnecessary empty space
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)m_crossCurrencyContainer.getLayoutParams();
            lp.topMargin = 0;
        }
        BaseUIUtil.visibleOrGone(m_crossCurrencyContainer, showCrossCurrencyDisclaimer);
    }

    /**
     * True when this editor is not editing a secondary OCA order and the manager holds at least
     * one staged order.
     */
    public final boolean isOCAParentOrder() {
        return !m_oeProvider.isOCASecondaryOrder()
                && !OneCancelsAnotherDataManager.instance().stagedOrders().isEmpty();
    }

    /**
     * Hides the OCA block and restores the single-order captions when there is no response, no
     * parent, no staged children, or the description yields no orders. Gson returns null for a
     * null description string, which the second check also catches.
     */
    public final void updateOCAGroup(OrderPreviewMessage.OrderPreviewMessageResponse orderPreviewResponse) {
        final LayoutInflater inflater = LayoutInflater.from(m_ocaContainer.getContext());
        OneCancelsAnotherOrder parent = OneCancelsAnotherDataManager.instance().parentOrder();
        List<OneCancelsAnotherOrder> children = OneCancelsAnotherDataManager.instance().stagedOrders();
        if (orderPreviewResponse == null || parent == null || children.isEmpty()) {
            updateOcaVisibilityAndCaptions(false);
            return;
        }

        // A fresh Gson instance is built on every call.
        final Gson gson = new GsonBuilder().create();
        final OneCancelAnotherOrdersPreview ocaData = gson.fromJson(orderPreviewResponse.ocaOrderDescription(), OneCancelAnotherOrdersPreview.class);
        if (ocaData == null || ocaData.getOrders() == null || ocaData.getOrders().isEmpty()) {
            updateOcaVisibilityAndCaptions(false);
            return;
        }
        m_ocaRows.removeAllViews();
        updateOcaVisibilityAndCaptions(true);

        // The parent is at index 0 and the children follow in staged order. The descriptions below
        // are matched to this list by position.
        List<OneCancelsAnotherOrder> orderRequests = new ArrayList<>();
        orderRequests.add(parent);
        orderRequests.addAll(children);

        OneCancelsAnotherOrderDescription primaryOCADescription = null;
        List<OneCancelsAnotherOrderDescription> primaryOCAAttached = new ArrayList<>();
        Iterator<OneCancelsAnotherOrderDescription> iterator = ocaData.getOrders().iterator();
        // Descriptions arrive flat. An entry with no bracket type starts a new primary order, and
        // the entries after it that do have a bracket type belong to it. i indexes the current
        // primary in orderRequests. For [P0, PT, SL, P1], P0 sets i=0, PT and SL collect, P1
        // flushes a row for (orderRequests[0], P0, [PT, SL]) and sets i=1, and the end flushes
        // (orderRequests[1], P1, []).
        int i = -1;
        while (iterator.hasNext()) {
            OneCancelsAnotherOrderDescription next = iterator.next();
            if (next.getBracketType() == null) {
                if (i != -1) {
                    addOcaRow(inflater, orderRequests.get(i), primaryOCADescription, primaryOCAAttached);
                }
                // The attached list is reused, which works because addOcaRow finishes reading it
                // before returning. Bracket entries seen before the first primary are cleared here
                // and never shown.
                primaryOCAAttached.clear();
                primaryOCADescription = next;
                i++;
            } else {
                primaryOCAAttached.add(next);
            }

            // Flushes the last group when the final element is reached, whether that element is a
            // primary or an attached entry.
            if (!iterator.hasNext() && primaryOCADescription != null) {
                addOcaRow(inflater, orderRequests.get(i), primaryOCADescription, primaryOCAAttached);
            }
        }

        m_ocaOnFillController.bind(new StagedOcaOrderListFooterViewHolder.StagedOcaOrderListFooterViewHolderBindParams(
                OneCancelsAnotherDataManager.instance().stagedGroupType()));
    }

    /**
     * Builds one OCA row. The label is coloured by the side character from the order's request.
     * Each attached description fills the profit-taker or stop-loss view. Bracket types that map
     * to no AttachedOrderType, or to other types, are skipped. The row is inflated without
     * attaching (false) and then appended in call order.
     */
    public final void addOcaRow(LayoutInflater inflater, OneCancelsAnotherOrder order,
            OneCancelsAnotherOrderDescription parentDescription,
            List<OneCancelsAnotherOrderDescription> primaryOCAAttached) {
        View container = inflater.inflate(R.layout.order_entry_preview_oca_row, m_ocaRows, false);
        Side orderSide = Side.get(order.createOrderRequest().side().charValue());
        final TextView label = container.findViewById(R.id.tvLabel);
        label.setText(SharedUtils.colorSideOfDescription(label.getContext(),
                parentDescription.getDesc(), orderSide));
        for (OneCancelsAnotherOrderDescription attachedDescription : primaryOCAAttached) {
            AttachedOrderType type = AttachedOrderType.getById(attachedDescription.getBracketType());
            if (type == null) {
                continue;
            }
            String description = attachedDescription.getDesc();
            switch (type) {
                case PROFIT_TAKER:
                    OrderListUtils.setBracketDescription(container.findViewById(R.id.tvProfitTaker),
                            description, order.createOrderRequest().profitTaker(),
                            AttachedOrderType.PROFIT_TAKER);
                    break;
                case STOP_LOSS:
                    OrderListUtils.setBracketDescription(container.findViewById(R.id.tvStopLoss),
                            description, order.createOrderRequest().stopLoss(),
                            AttachedOrderType.STOP_LOSS);
                    break;
                default:
                    break;
            }
        }
        // Each row takes its routing warning from its own contract's quote item, not from
        // m_record.
        setupOcaDirectedExchangePanel(container,
                order.contractData().quoteItem().directedExchange(),
                order.contractData().quoteItem().usOvernightTrading());
        m_ocaRows.addView(container);
    }

    /**
     * Switches the amount and balance headers between OCA and single-order wording together with
     * the container and disclaimer visibility.
     */
    public final void updateOcaVisibilityAndCaptions(boolean showOCA) {
        BaseUIUtil.visibleOrGone(m_ocaContainer, showOCA);
        BaseUIUtil.visibleOrGone(m_ocaPreviewDisclaimer, showOCA);
        m_tvAmountHeader.setText(showOCA ? R.string.OCA_PREVIEW_AMOUNT : R.string.AMOUNT);
        m_tvBalancesHeader.setText(showOCA ? R.string.OCA_PREVIEW_BALANCES : R.string.BALANCES);
    }

    /**
     * Rebuilds the cash lines from scratch on each call. A line whose style is "header" shows its
     * label in tvHeader and hides its value cells and separator. Other lines show the cells and
     * separator and hide tvHeader. The label is written to both tvLabel and tvHeader either way.
     */
    public final void buildCashAccountOrderPreview(CashAccountData cashAccData) {
        if (m_cashPreviewLinesContainer != null) {
            m_cashPreviewLinesContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(m_cashPreviewLinesContainer.getContext());
            for (CashAccountData.CashAccountDataLine cashAccountDataLine : cashAccData.lines()) {
                View container = inflater.inflate(R.layout.order_entry_preview_cash_line,
                        m_cashPreviewLinesContainer, false);
                m_cashPreviewLinesContainer.addView(container);

                TextView label = container.findViewById(R.id.tvLabel);
                label.setText(cashAccountDataLine.label());

                LinearLayout linesContainer = container.findViewById(R.id.container);
                List<String> values = cashAccountDataLine.values();
                // Each value becomes a cell with the nav_xs offset as left and right margin,
                // except the last cell, which gets no right margin. With three values and an
                // offset of 8 px, the margins are (8,0,8,0), (8,0,8,0) and (8,0,0,0).
                for (int i = 0, size = values.size(); i < size; i++) {
                    String value = values.get(i);

                    TextView tv = (TextView) inflater.inflate(R.layout.order_entry_preview_cash_cell,
                            linesContainer, false);
                    tv.setText(value);
                    int offset = L.getDimensionPixels(R.dimen.nav_xs);
                    ((ViewGroup.MarginLayoutParams) tv.getLayoutParams()).setMargins(offset, 0,
                            i == size - 1 ? 0 : offset, 0);
                    linesContainer.addView(tv);
                }

                boolean header = BaseUtils.equals(cashAccountDataLine.style(), "header");
                TextView headerTV = container.findViewById(R.id.tvHeader);
                headerTV.setText(cashAccountDataLine.label());
                BaseUIUtil.visibleOrGone(linesContainer, !header);
                BaseUIUtil.visibleOrGone(headerTV, header);
                BaseUIUtil.visibleOrGone(container.findViewById(R.id.separator), !header);
            }
        }
    }

    /**
     * Releases the conditions controller when one was created; the other views need no teardown
     * here.
     */
    public void destroy() {
        if (m_orderConditionsController != null) {
            m_orderConditionsController.destroy();
        }
    }

    /**
     * Only ever makes the panel visible and never hides it. Rows from addOcaRow are freshly
     * inflated, so a row without an exchange keeps the layout's default visibility.
     */
    public static void setupOcaDirectedExchangePanel(View container, final String exchange, boolean usOvernightTrading) {
        final View panel = container.findViewById(R.id.oca_row_directed_exchange_panel);
        final TextView text = panel.findViewById(R.id.directed_exchange_text);
        if (BaseUtils.isNotNull(exchange)) {
            panel.setVisibility(View.VISIBLE);
            text.setText(L
                    .getString(R.string.ORDER_WILL_BE_DIRECTLY_ROUTED,
                            BaseUIUtil.getDirectedExchangeForDetailedWarning(exchange, usOvernightTrading)));
        }
    }

    /**
     * Binds the rows of one OrderData to the RecyclerView. m_impactBuild is read once per adapter
     * and chooses the row layout. m_isSwap only changes how tooltip dialogs are styled.
     */
    public static class OrderDataAdapter extends RecyclerView.Adapter<OrderDataAdapter.ViewHolder> {
        public final LayoutInflater m_layoutInflater;
        public final OrderData m_data;
        public final boolean m_isSwap;
        public final boolean m_impactBuild = AllowedFeatures.impactBuild();

        public OrderDataAdapter(Context context, OrderData data, boolean isSwap) {
            m_layoutInflater = LayoutInflater.from(context);
            m_data = data;
            m_isSwap = isSwap;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(m_layoutInflater, parent, m_impactBuild);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Positions map straight onto getRows(), which also supplies getItemCount, so the rows
            // list must not change while the adapter is attached.
            OrderData.OrderDataRow row = m_data.getRows().get(position);
            holder.m_labelTV.setText(row.getLabel());
            holder.m_valueTV.setText(row.getValue());
            initTooltipIcon(holder, row.getTooltipText());
        }

        @Override
        public int getItemCount() {
            return m_data.getRows().size();
        }

        /**
         * With tooltip text, shows the icon and sets a listener that opens an OK dialog with a
         * DONE button. A layout without the icon (null view) gets no tooltip. Without text the
         * icon is hidden, which matters because recycled holders would otherwise keep an earlier
         * row's icon and listener.
         */
        public final void initTooltipIcon(final ViewHolder holder, final String tooltip) {
            final ImageView iconView = holder.m_tooltipIcon;
            if (BaseUtils.isNotNull(tooltip)) {
                if (iconView != null) {
                    BaseUIUtil.visibleOrGone(iconView, true);
                    iconView.setOnClickListener(v -> {
                        AppCompatBaseDialog dialog = BaseUIUtil.createOKCancelDialog(iconView.getContext(),
                                tooltip, R.string.DONE, 0, null, null);
                        if (m_isSwap) {
                            BaseUIUtil.setVDRComplianceBackgroundHiding(dialog);
                        }
                        dialog.show();
                    });
                }
            } else {
                BaseUIUtil.visibleOrGone(holder.m_tooltipIcon, false);
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView m_labelTV;
            public final TextView m_valueTV;
            public final ImageView m_tooltipIcon;

            /**
             * The row layout follows the flag passed in. Both layouts are read for labelTextView,
             * valueTextView and tooltip_icon, and the last may be absent.
             */
            public ViewHolder(LayoutInflater layoutInflater, ViewGroup parent, boolean impactBuild) {
                super(layoutInflater.inflate(impactBuild ? R.layout.impact_order_entry_preview_order_row : R.layout.order_entry_preview_order_row,
                        parent, false));
                m_labelTV = itemView.findViewById(R.id.labelTextView);
                m_valueTV = itemView.findViewById(R.id.valueTextView);
                m_tooltipIcon = itemView.findViewById(R.id.tooltip_icon);
            }
        }
    }
}
