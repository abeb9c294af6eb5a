/*
 * Drives the quantity field of an order-entry form on top of the double wheel editor, in either a
 * share quantity or a cash amount mode. Each time order rules arrive, orderRules(rules) uses them
 * to set the step increment, fractional digits, required multiple, label, display format and
 * keyboard type. changeCashQuantityMode then converts the value between the two modes through a
 * price. The class also shows a shares estimate, hides the steppers for very fine fractional
 * sizes, and checks the entry through OrderUtils.verify, marking the row label on failure. The
 * position string (m_position) and the open dropdown (m_dropDown) are shared between the field and
 * its dropdown dialog and its unit-selector callbacks.
 */
package cylerel.shared.activity.orders;

import account.Account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.AbstractRecord;

import cylerel.shared.R;
import cylerel.shared.activity.wheeleditor.DoubleWheelEditor;
import cylerel.shared.activity.wheeleditor.DoubleWheelEditorDialogForDropDown;
import cylerel.shared.activity.wheeleditor.IntegerWheelEditorDialog;
import cylerel.shared.activity.wheeleditor.QuantityWheelEditorDialogForDropdown;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.ui.component.QuantityWheelControllerForDropdown;
import cylerel.shared.ui.component.WheelAdapterLogicHolder;
import cylerel.shared.util.BaseUIUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.atomic.AtomicBoolean;

import messages.tags.FixTags;

import orders.AbstractOrderData;
import orders.OrderParamItemDescription;
import orders.OrderRulesResponse;
import orders.OrderType;
import orders.OrderTypeToken;

import utils.S;

public class OrderParamItemQty extends DoubleWheelEditor {
    public final AtomicBoolean m_midpointPreferredAvailable = new AtomicBoolean(false);

    public OrderParamItemQty(OrderEntryDataHolder dataHolder, Activity ctx, ArrayList subTypes, View contentView,
                             int rowLabel, int editorInlineId, int controlInlineId, int controlId, int plusMinusId, int estimateId,
                             AOrderParamItem.OrderChangeCallback callback) {
        // unlimited max quantity
        super(dataHolder.provider() != null ? dataHolder.provider().contentView() : null, dataHolder, ctx, subTypes, contentView, Integer.MAX_VALUE, rowLabel, editorInlineId, controlInlineId, controlId, plusMinusId, callback);
        // The estimate view is looked up only when an estimate id is given; later code that
        // touches it tolerates it being null.
        m_estimateText = !BaseUtils.isNull(estimateId) ? (TextView) contentView.findViewById(estimateId) : null;
        m_editorContainer = contentView.findViewById(R.id.QtyEditorContainer);
        IOrderEditProvider provider = dataHolder() != null ? dataHolder().provider() : null;
        // The security type is read once here and falls back to UNKNOWN when there is no provider
        // or record; the crypto checks below depend on it.
        m_secType = provider != null && provider.getRecord() != null ? SecType.get(provider.getRecord().secType()) : SecType.UNKNOWN;
        // Only crypto rows get the extra label (currency or underlying); for them the shares
        // estimate is hidden instead.
        m_qtyExtraLabel = isCrypto() ? (TextView) contentView.findViewById(R.id.QtyExtraLabel) : null;
        BaseUIUtil.visibleOrGone(!isCrypto(), m_estimateText);
    }

    public boolean isCrypto() {
        return SecType.isCrypto(m_secType);
    }

    /**
     * Never true in cash mode. Otherwise true when there is no required multiple or it is below
     * the increment: a multiple of 1 with an increment of 100 allows 37, while a multiple of 100
     * with an increment of 100 does not.
     */
    @Override
    public boolean allowValueLessThanStep() {
        if (modelHasCashQuantityMode())
            return false;

        final Integer multiplier = requiredMultiple();
        final double incrementVal = increment() != null ? increment() : 0;
        return S.isNull(multiplier) || multiplier < incrementVal;
    }

    /**
     * Zero whenever fractional sizes are unsupported, which includes cash mode; otherwise the
     * rules' fractional size, with 0 for a missing value.
     */
    @Override
    public int fractionalQty() {
        if (!supportsFractionalSize()) {
            return 0;
        }
        OrderRulesResponse orderRules = orderRules();
        return S.safeUnbox(orderRules != null ? orderRules.quantityFractionalSize() : null, 0);
    }

    @Override
    public Integer requiredMultiple() {
        OrderRulesResponse orderRules = orderRules();
        return orderRules != null ? orderRules.requiredMultiple() : null;
    }

    /**
     * super stores the rules first because setupIncrement, setDisplayName, refreshEstimate and
     * setupEditor all read them back through orderRules(). The increment must be set before the
     * editor is configured. The argument is dereferenced directly, so it must not be null.
     */
    @Override
    public void orderRules(OrderRulesResponse orderRules) {
        super.orderRules(orderRules);
        setupIncrement();
        m_displayFormatter = orderRules.sizeDisplayFormatter();
        setDisplayName(orderRules);
        refreshEstimate();
        setupEditor();
        dataHolder().syncMarketDataUi();

        wheelLogicHolder().multiplier(orderRules.requiredMultiple());

        checkCryptoSpecificFields();
    }

    public final void setupEditor() {
        final EditText et = inlineTextEditor();
        if (et != null) {
            setInputType(et);
        }
    }

    /**
     * Non-crypto rows use the rules' size display name when present. A crypto market buy shows the
     * amount label. Every other crypto case keeps the plain quantity label.
     */
    public void setDisplayName(OrderRulesResponse orderRules) {
        String displayName = QUANTITY_LABEL;
        if (!isCrypto()) {
            m_displayName = orderRules != null ? orderRules.sizeDisplayName() : null;
            if (BaseUtils.isNotNull(m_displayName)) {
                displayName = m_displayName;
            }
        } else if ('B' == dataHolder().side() && dataHolder().orderTypeToken() == OrderTypeToken.MARKET) {
            displayName = L.getString(R.string.QTY_IN_AMOUNT);
        }
        rowLabel().setText(displayName);
        setExtraLabel();
    }

    public void setExtraLabel() {
        if (m_qtyExtraLabel != null) {
            String label = qtyExtraLabelText();
            m_qtyExtraLabel.setText(BaseUtils.notNull(label));
            BaseUIUtil.visibleOrGone(BaseUtils.isNotNull(label), m_qtyExtraLabel);
        }
    }

    /**
     * In cash mode this is the trading currency, otherwise the record's underlying. It returns
     * null when the holder or the rules are missing, and setExtraLabel then hides the label.
     */
    public final String qtyExtraLabelText() {
        OrderEntryDataHolder dataHolder = dataHolder();
        OrderRulesResponse orderRules = orderRules();
        if (dataHolder == null || orderRules == null)
            return null;
        boolean modelHasCashQuantityMode = modelHasCashQuantityMode();
        AbstractRecord record = dataHolder.provider().getRecordOrSnapshot();
        return modelHasCashQuantityMode ? orderRules.tradingCurrency() : record != null ? record.underlying() : null;
    }

    /**
     * A decimal keypad is chosen for fund sells or exchanges, when fractions are supported, or
     * when the current value already has a fractional part. That last case keeps an existing
     * fractional value editable after fractions are switched off.
     */
    @Override
    public void setInputType(EditText et) {
        final OrderEntryDataHolder dataHolder = dataHolder();
        IOrderEditProvider provider = dataHolder != null ? dataHolder.provider() : null;
        SecType secType = provider != null && provider.getRecord() != null ? SecType.get(provider.getRecord().secType()) : SecType.UNKNOWN;
        final boolean decimalPadInputRequired = OrderUtils.isFundSellOrExchange(dataHolder != null ? (char) dataHolder.side() : null, secType) || supportsFractionalSize() ||
                WheelAdapterLogicHolder.hasFractionalPart(getValue());

        et.setInputType(decimalPadInputRequired ?
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL :
                InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Cash amounts are always whole, so fractional entry is turned off in cash mode.
     */
    public boolean supportsFractionalSize() {
        return supportsFractionalSizeIgnoreCurrentMode() && !modelHasCashQuantityMode();
    }

    /**
     * Used when converting an amount back to shares, where the answer for the target share mode is
     * needed even though the holder still reports cash mode.
     */
    public boolean supportsFractionalSizeIgnoreCurrentMode() {
        OrderEntryDataHolder orderEntryDataHolder = dataHolder();
        OrderType orderType = orderEntryDataHolder != null ? orderEntryDataHolder.orderType() : null;
        Account account = orderEntryDataHolder != null ? orderEntryDataHolder.account() : null;
        return OrderUtils.supportsFractionalSize(orderRules(), account, orderType, m_secType);
    }

    @Override
    public OrderParamItemDescription getFieldDescription() {
        return BaseOrderEntryDataHolder.FIELD_QUANTITY;
    }

    @Override
    public void showDropDownDialog(Activity ctx, View dropButton) {
        super.showDropDownDialog(ctx, dropButton);
        // Every opening of the dropdown marks the cash-quantity intro as done.
        SharedFactory.getClient().newIntroManager().markIntroAsDone("CASH_QTY_BLINK");
    }

    /**
     * The switch flag goes into both the intent and the dialog constructor. In cash mode an
     * existing order passes an empty position to the dialog, so only new orders or share mode show
     * it. The wheel is hidden on the same condition that hides the steppers.
     */
    @Override
    public DoubleWheelEditorDialogForDropDown createDoubleDropDownDialog(Activity activity, Intent initInfo, IntegerWheelEditorDialog.OnClickListener listener, ViewGroup textWheelContainer, View dialogView) {
        final BaseOrderEntryDataHolder dataHolder = dataHolder();
        boolean modelHasCashQuantityMode = modelHasCashQuantityMode();
        final boolean displaySwitch = displayCashSharesSwitch();
        initInfo.putExtra("cylerel.activity.wheeleditor.qty.cash.shares.switch", displaySwitch);
        final OrderRulesResponse orderRules = orderRules();
        boolean newOrder = dataHolder != null && dataHolder.isNewOrder();
        m_dropDown = new QuantityWheelEditorDialogForDropdown(activity, initInfo, listener, textWheelContainer, dialogView,
                m_unitSelectorListener, orderRules != null ? orderRules.tradingCurrency() : null, displaySwitch, modelHasCashQuantityMode, newOrder);
        m_dropDown.updatePosition(newOrder || !modelHasCashQuantityMode ? m_position : "", m_secType.isStock());
        boolean hideStepperControls = hideStepperControls(orderRules());
        m_dropDown.setWheelContainerVisibility(!hideStepperControls);

        return m_dropDown;
    }

    /**
     * The cash/shares switch is offered when cash mode is active or allowed, and never for crypto.
     */
    private boolean displayCashSharesSwitch() {
        return (modelHasCashQuantityMode() || isCashQuantityModeAllowed()) && !isCrypto();
    }

    /**
     * m_dropDown is cleared before any reopen, so showDropDownDialog records the new dialog
     * through createDoubleDropDownDialog.
     */
    @Override
    public void onDialogDismissed() {
        m_dropDown = null;
        reopenDropdownIfNeeded();
        dataHolder().updateFractionsAd();
    }

    /**
     * The flag is reset after showing, so one request causes exactly one reopen.
     */
    public final void reopenDropdownIfNeeded() {
        if (m_reopenDropdown) {
            showDropDownDialog(m_ctx, inlineControl().dropDownButton());
            m_reopenDropdown = false;
        }
    }

    /**
     * The cash mode is applied before setValue so that formatting and the estimate use the order's
     * own mode. A quantity that is not a Double is parsed from its string form, and a null
     * quantity is parsed from an empty string.
     */
    @Override
    public void update(Object data) {
        final AbstractOrderData orderData = (AbstractOrderData) data;
        final Object quantity = orderData.getQuantity();
        if (orderData.isInCash() != null) {
            dataHolder().setCashQuantityMode(orderData.isInCash());
        }
        setValue(quantity instanceof Double ? (Double) quantity : getObject(quantity != null ? quantity.toString() : ""));
        // child orders in pre-submitted state can't change quantity while editing
        setEnabled(!inEditMode() || orderData.getParentOrderId() == null
                || !OrderStatus.isPreSubmitted(orderData.getOrderStatus() != null ? orderData.getOrderStatus().toString() : null));
        checkCryptoSpecificFields();
    }

    /**
     * When the quantity supports more than 6 fractional digits the plus/minus steppers are hidden.
     */
    @Override
    public void applyEditorAndLabelVisibility(boolean modelHasPercents) {
        super.applyEditorAndLabelVisibility(modelHasPercents);
        if (m_editorContainer != null) {
            //Note: hide the container not an editor
            m_editorContainer.setVisibility(modelHasPercents ? View.GONE : View.VISIBLE);
            if (!modelHasPercents && hideStepperControls(orderRules())) {
                hidePlusMinusControls(true);
                if (!OrderUtils.hasPosition(m_position) && !displayCashSharesSwitch()) {
                    //also hide the wheel editor dialog invoking button
                    hideDropDown(true);
                }
            }
        }
    }

    /**
     * A fractional size of 8 returns true, a size of 6 returns false, and null rules count as 0
     * and return false.
     */
    public static boolean hideStepperControls(OrderRulesResponse rules) {
        return S.safeUnbox(rules != null ? rules.quantityFractionalSize() : null, 0) > 6;
    }

    /**
     * A null account, a hint account or a null order type counts as supporting cash. When cash
     * mode is not supported, the current value is re-applied instead of val and the setup is
     * revalidated.
     */
    @Override
    public void applyValue(Double val) {
        final OrderEntryDataHolder dataHolder = dataHolder();
        OrderType orderType = dataHolder != null ? dataHolder.orderType() : null;
        if (noCashOrCashSupportedByAccount() && noCashOrCashSupportedByOrderType(orderType)) {
            super.applyValue(val);
        } else {
            // cash quantity is not supported: keep the current value and revalidate the setup
            super.applyValue((Double) currentValue());
            validateFractionalAndCashSetup();
        }
    }

    /**
     * call super.setValue, then also
     * display the shares estimate
     */
    @Override
    public void setValue(Double value) {
        super.setValue(value);
        refreshEstimate();
    }

    @Override
    public void openedDropdown() {
        super.openedDropdown();
        dataHolder().cashQuantityAdShown();
    }


    /**
     * The estimate stays hidden when there is no holder or the order is done.
     */
    public void refreshEstimate() {
        OrderEntryDataHolder data = dataHolder();
        if (data == null || data.isDone()) {
            BaseUIUtil.visibleOrGone(false, m_estimateText);
            return;
        }

        // Conditions are checked left to right, so midpointPreferred() runs, and updates
        // m_midpointPreferredAvailable, only for non-crypto rows whose security type shows an
        // estimate.
        if (isCrypto() || !SecType.showQtyEstimate(data.secType()) || S.isNull(midpointPreferred()) || !OrderTypeToken.showQtyEstimate(data.orderTypeToken())) {
            BaseUIUtil.visibleOrGone(false, m_estimateText);
            return;
        }

        if (m_estimateText == null) {
            return;
        }
        m_estimateText.setVisibility(View.VISIBLE);
        m_estimateText.setText(data.getQuantityEstimateForDisplay(orderRules(), true, true));
    }

    /**
     * Returns null, meaning no message, when rules or holder are missing. In the SaveOsaGroup
     * scenario the OCA controller is ignored, but a secondary OCA order still counts as OCA. The
     * label decoration is refreshed as a side effect before the message is returned.
     */
    public String verify(BaseOrderEntryDataHolder.VerificationType verificationType) {
        OrderRulesResponse orderRules = orderRules();
        final OrderEntryDataHolder dataHolder = dataHolder();
        if (orderRules == null || dataHolder == null) {
            return null;
        }

        final boolean saveOsaScenario = verificationType == BaseOrderEntryDataHolder.VerificationType.SaveOsaGroup;
        final Double qty = (Double) getValue();
        final OneCancelsAnotherController ocaController = saveOsaScenario ? null : dataHolder.m_ocaController;
        boolean hasOCA = ocaController != null && ocaController.hasGroup() || dataHolder.isOCASecondaryOrder();
        String res = OrderUtils.verify(qty, getDisplayString(qty),
                dataHolder.account(),
                dataHolder.orderType(),
                orderRules,
                modelHasCashQuantityMode(),
                dataHolder.algoPramsIfSelected(),
                m_secType,
                hasOCA);
        validateFractionalAndCashSetup();
        return res;
    }

    /**
     * Editing-text form of the value: size formatting depends on security type, side and the fund
     * sell formatter, and is forced left-to-right.
     */
    @Override
    public String getString(Double val) {
        if (val == null)
            return "";
        OrderRulesResponse rules = orderRules();
        DecimalFormat fundSellSideFormatter = rules != null ? rules.fundSellSideFormatter() : null;
        return BaseUIUtil.forceLTRTextDirection(OrderRulesResponse.formatDoubleForSizeControl(val, m_secType, dataHolder().side(), fundSellSideFormatter)).toString();
    }

    @Override
    public String getDisplayString(Double val) {
        if (val == null)
            return "";
        try {
            final View editor = inlineTextEditor();
            // Raw editing format is used while the inline editor has focus, and always for crypto.
            final boolean editTextEditing = editor != null && editor.hasFocus() || isCrypto();
            final OrderRulesResponse orderRules = orderRules();
            return OrderRulesResponse.getFormattedQuantityDisplayString(val, editTextEditing, m_displayFormatter,
                    m_secType, orderRules != null ? orderRules.tradingCurrency() : "",
                    modelHasCashQuantityMode(), dataHolder().side(), false, orderRules != null ? orderRules.fundSellSideFormatter() : null);
        } catch (UnknownFormatConversionException e) {
            return val.toString();
        }
    }

    @Override
    public Double getObject(String strValue) {
        if (BaseUtils.equals(strValue, " ")) {
            return super.getObject(strValue);
        }
        return super.getObject(strValue);
    }

    /**
     * Updates the dropdown only while it is open; m_position is kept so later dialogs and the
     * label use it.
     */
    public void updatePositionInDropdown(String positionForQuantityUpdate) {
        QuantityWheelEditorDialogForDropdown dropDown = m_dropDown;
        if (dropDown != null) {
            dropDown.updatePosition(positionForQuantityUpdate, m_secType.isStock());
        }
        m_position = positionForQuantityUpdate;
        processLabel();
    }

    @Override
    public int fixId() {
        return FixTags.SIZE.fixId();
    }


    @Override
    public int hiddenFocusRequesterId() {
        return R.id.hidden_focus_requester_qty;
    }

    @Override
    public void checkVisibility() {
        setContainerVisible(true);
    }

    /**
     * The label and editor are synced to the value first, then the keyboard type is reset, then
     * the label decoration is recomputed.
     */
    public void validateFractionalAndCashSetup() {
        syncLabelAndEditor(getValue());
        setupEditor();
        showInvalidDecorationForFractionalSizeOrCash();
    }

    /**
     * A value is valid only when the base check passes and none of the four
     * verifyFractionPrecision checks (order type, plain value, account and security type, algo
     * strategy) returns true. Without rules, only the base check applies.
     */
    private boolean isFractionSizeCorrectAndSupported() {
        final Double value = getValue();
        boolean isValid = super.isValidValue(value);
        OrderRulesResponse rules = orderRules();
        if (isValid && rules != null) {
            OrderEntryDataHolder dataHolder = dataHolder();
            OrderType orderType = dataHolder != null ? dataHolder.orderType() : null;
            Account account = dataHolder != null ? dataHolder.account() : null;
            String strategy = dataHolder != null ? dataHolder.ibalgoStrategy() : null;
            isValid = !rules.verifyFractionPrecision(orderType, value) &&
                    !rules.verifyFractionPrecision(value.doubleValue()) &&
                    !rules.verifyFractionPrecision(account, value, m_secType) &&
                    !rules.verifyFractionPrecision(strategy, value);
        }
        return isValid;
    }

    /**
     * True when not in cash mode, or when the account is null, a hint, or supports cash size;
     * false when there is no holder.
     */
    public final boolean noCashOrCashSupportedByAccount() {
        final OrderEntryDataHolder dataHolder = dataHolder();
        final Account account = dataHolder != null ? dataHolder.account() : null;
        return dataHolder != null && (!modelHasCashQuantityMode() || Account.isNullOrHint(account) || account.supportsCashSize());
    }

    /**
     * Same pattern as the account check, with a null order type counting as allowing cash.
     */
    public boolean noCashOrCashSupportedByOrderType(OrderType orderType) {
        final OrderEntryDataHolder dataHolder = dataHolder();
        return dataHolder != null && (!modelHasCashQuantityMode() || OrderType.isNull(orderType) || orderType.allowsCashQuantity());
    }

    public boolean modelHasCashQuantityMode() {
        final BaseOrderEntryDataHolder dataHolder = dataHolder();
        return dataHolder != null && dataHolder.isCashQuantityMode();
    }

    @Override
    public void applyInvalidDecoration() {
        super.applyInvalidDecoration();
        showInvalidDecorationForFractionalSizeOrCash();
    }

    /**
     * The label counts as valid only when a holder exists, cash mode is off or allowed, and the
     * fractional checks pass.
     */
    private void showInvalidDecorationForFractionalSizeOrCash() {
        final OrderEntryDataHolder dataHolder = dataHolder();
        boolean result = dataHolder != null && (!modelHasCashQuantityMode() || isCashQuantityModeAllowed()) && isFractionSizeCorrectAndSupported();
        applyRowLabelInvalidDecoration(result);
    }

    /**
     * The increment is taken from the holder's current mode, so the holder must already be in the
     * target mode, while isInCash drives the conversion. A given newValue is applied as is.
     * Otherwise the value is converted using the holder's price, or 1.0 when there is none.
     */
    public void changeCashQuantityMode(boolean isInCash, Double newValue) {
        setupIncrement();
        if (newValue != null) {
            setValue(newValue);
            setupEditor();
            return;
        }
        Double val = getValue();
        if (S.isNull(val))
            return;

        OrderEntryDataHolder orderEntryDataHolder = dataHolder();
        Double price = orderEntryDataHolder != null ? orderEntryDataHolder.calculatePriceForAmount() : null;
        if (S.isNull(price)) {
            price = 1.0;
        }
        final OrderRulesResponse orderRules = orderRules();
        final Double inc;

        // Example with a price of 30 and whole shares: 1000 in cash gives 33.33, floored to 33.
        // Going back to cash, 33 shares become 990, and a cash increment of 100 rounds that to
        // 1000.
        if (!isInCash) {
            final boolean fractionAllowed = supportsFractionalSizeIgnoreCurrentMode();
            val = fractionAllowed ? val / price : Math.floor(val / price);
            inc = increment();
        } else {
            val = val * price;
            final Integer cashIncrement = orderRules != null ? orderRules.cashQuantityIncrement() : null;
            inc = cashIncrement != null ? cashIncrement.doubleValue() : null;
        }

        // Values are snapped to a multiple of the increment, never below one increment, and only
        // when they exceed it. Crypto share values are exempt because they keep fractional digits.
        if ((!isCrypto() || isInCash) && inc != null && val > inc) {
            val = Math.max(Math.round(val / inc) * inc, inc);
        }

        // Crypto shares are rounded HALF_DOWN to the rules' fractional size, so 500 at a price of
        // 20000 stays 0.025 with 8 digits. All other results are rounded to a whole number.
        if (isCrypto() && !isInCash && orderRules != null) {
            BigDecimal bigDecimal = BigDecimal.valueOf(val);
            int qtyFractionalSize = S.safeUnbox(orderRules.quantityFractionalSize(), 0);
            val = bigDecimal.setScale(qtyFractionalSize, RoundingMode.HALF_DOWN).doubleValue();
        } else {
            val = (double) Math.round(val);
        }

        setValue(val);
        setupEditor();
    }

    public void onOrderTypeChanged() {
        checkCryptoSpecificFields();
    }

    /**
     * The crypto label depends on side and order type, so it is recomputed whenever they or the
     * rules change.
     */
    public void checkCryptoSpecificFields() {
        if (isCrypto() && dataHolder() != null) {
            setDisplayName(orderRules());
        }
    }

    /**
     * Uses the record-or-snapshot security type (null when there is none) rather than m_secType,
     * and passes whether an OCA group exists.
     */
    public boolean isCashQuantityModeAllowed() {
        final OrderEntryDataHolder dataHolder = dataHolder();
        final OrderType orderType = dataHolder != null ? dataHolder.orderType() : null;
        final Account account = dataHolder != null ? dataHolder.account() : null;
        final AbstractRecord record = dataHolder != null ? dataHolder.provider().getRecordOrSnapshot() : null;
        final SecType secType = record != null ? SecType.get(record.secType()) : null;
        return OrderUtils.isCashQtyAllowed(orderType, orderRules(), account, secType, dataHolder != null && dataHolder.m_ocaController != null && dataHolder.m_ocaController.hasGroup());
    }

    /**
     * Does nothing until rules exist. It picks the cash or size increment by the holder's mode and
     * falls back to 100 when the rules give none.
     */
    private void setupIncrement() {
        OrderRulesResponse orderRules = orderRules();
        if (orderRules != null) {
            final boolean displayCash = dataHolder() != null && modelHasCashQuantityMode();
            Integer inc = displayCash ? orderRules.cashQuantityIncrement() : orderRules.sizeIncrement();
            if (S.isNull(inc)) {
                inc = 100;
            }
            S.log(String.format("OrderParamItemQty.setupIncrement: %s-> increment=%s",
                    displayCash ? "Dollar QTY " : "Shares QTY", inc));
            increment(inc.doubleValue());
        }
    }

    /**
     * Besides returning the value, this records whether a midpoint-preferred value is present,
     * which syncMidpointPreferred relies on.
     */
    public final Double midpointPreferred() {
        IOrderEditProvider orderEditProvider = dataHolder() != null ? dataHolder().provider() : null;
        Double res = FractionalSizeUtils.midpointPreferred(orderEditProvider != null ? orderEditProvider.getRecordOrSnapshot() : null,
                orderEditProvider != null ? orderEditProvider.orderRules() : null);
        m_midpointPreferredAvailable.set(!S.isNull(res));
        return res;
    }

    /**
     * Once availability has been seen, these refreshes stop; the flag clears again only when a
     * later midpointPreferred() call returns null.
     */
    public void syncMidpointPreferred() {
        // refresh fraction specific ui until midpoint availability has been detected
        if (!m_midpointPreferredAvailable.get()) {
            showInvalidDecorationForFractionalSizeOrCash();
            refreshEstimate();
        }
    }

    /**
     * Ignored when the holder is missing or the price is invalid. It also skips while a quantity
     * field is being edited, so typed input is not overwritten.
     */
    public void onEstimateQuantityChanged(Double price) {
        OrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder == null || !isValidValue(price))
            return;
        if (dataHolder.qtyFieldsInEditing()) {
            S.log("OrderParamItemQty.onEstimateQuantityChanged: editor has focus, don't refresh estimate");
            return;
        }
        boolean inBaseCurrency = !dataHolder.isCashQuantityMode();
        // The new quantity comes from the rules, the holder's amount price and the given price,
        // and is expressed in base currency unless cash mode is on.
        double newQty = OrderUtils.calculateCryptoQuantityEstimate(orderRules(), dataHolder.calculatePriceForAmount(), inBaseCurrency, price);
        if (isValidValue(newQty)) {
            // The computed value is applied as if the user had entered it, then the view is
            // redrawn.
            setValue(newQty);
            changedByUser(true);
            invalidate();
        }
    }

    /**
     * Zero and negative quantities are rejected.
     */
    @Override
    public boolean allowZeroValue() {
        return false;
    }

    public BaseOrderEntryDataHolder.ControlType getControlType() {
        return BaseOrderEntryDataHolder.ControlType.QUANTITY;
    }

    @Override
    public boolean allowNegativeValue() {
        return false;
    }

    public String position() {
        return m_position;
    }

    /**
     * Resolved once when the class loads.
     */
    public static final String QUANTITY_LABEL = L.getString(R.string.QUANTITY);

    public final TextView m_estimateText;
    public final View m_editorContainer;
    public SecType m_secType;
    public final TextView m_qtyExtraLabel;
    public String m_displayName;
    public String m_displayFormatter;
    /**
     * Set only while the dropdown is open: it is created in createDoubleDropDownDialog and cleared
     * in onDialogDismissed.
     */
    public QuantityWheelEditorDialogForDropdown m_dropDown;
    public boolean m_reopenDropdown; // reopen the dropdown dialog once it is dismissed
    /**
     * Latest position text, shown in the dropdown and used to decide whether the dropdown button
     * stays visible.
     */
    public String m_position;

    /**
     * Dropdown unit callbacks: picking the unit already active does nothing; a change flips the
     * holder's mode and rebuilds the open dialog.
     */
    public QuantityWheelControllerForDropdown.IUnitSelectorListener m_unitSelectorListener = new QuantityWheelControllerForDropdown.IUnitSelectorListener() {
        @Override
        public void onSharesSelected() {
            if (modelHasCashQuantityMode()) {
                dataHolder().switchCashQuantityMode();
                reinitDropdown();
            }

        }

        @Override
        public void onCashSelected() {
            if (!modelHasCashQuantityMode()) {
                dataHolder().switchCashQuantityMode();
                reinitDropdown();
            }
        }

        // The dialog is dismissed before the position size is applied to the holder.
        @Override
        public void applyPosition(double size) {
            m_dropDown.dismiss();
            dataHolder().applyPositionValue(size);
        }

        // Called only from the dialog's own callbacks, so m_dropDown is set here. The dialog is
        // rebuilt from the current value, and the switch flag is recomputed for the new mode.
        public final void reinitDropdown() {
            final Intent initInfo = new Intent();
            initInfo.putExtra("cylerel.activity.wheeleditor.init_info", createInitValues(getValue()));
            final boolean switchCase = displayCashSharesSwitch();
            initInfo.putExtra("cylerel.activity.wheeleditor.qty.cash.shares.switch", switchCase);
            m_dropDown.reInit(initInfo, m_position, switchCase, m_secType.isStock());
        }
    };
}
