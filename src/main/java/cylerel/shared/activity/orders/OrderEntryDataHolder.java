/*
 * Holds the order ticket's editable rows and turns their values into an order request. The
 * constructor builds the order type, quantity, limit price, stop price and TIF rows from the
 * provider's views, and wires each row so that a change runs onRowChanged, which rechecks
 * visibility, refreshes the quantity estimate and has the provider recheck its buttons. Order
 * rules fill the order type and TIF choice lists that those rows were given. Order data then sets
 * the account, the side and each row's value. createOrderRequest reads the rows back, sending a
 * limit or stop price only when the chosen type takes it, and adds profit-taker and stop-loss
 * orders from the attached-orders section.
 */
package cylerel.shared.activity.orders;

import account.Account;
import account.AccountAnnotateData;
import account.AllocationDataHolder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import control.Price;
import control.Record;

import cylerel.shared.R;
import cylerel.shared.activity.wheeleditor.DoubleWheelEditor;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.component.TwsSlider;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.List;

import messages.InvalidDataException;
import messages.tags.FixTags;

import orders.AbstractOrderData;
import orders.AttachOrderDisplayStatus;
import orders.CreateOrderRequest;
import orders.OrderParamItemDescription;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderType;
import orders.OrderTypeToken;
import orders.TimeInForce;
import orders.TimeInForceToken;
import orders.preview.OrderPreviewMessage;

import org.json.JSONException;
import org.json.JSONObject;

import utils.NumberUtils;
import utils.S;

/**
 * The order entry form's data: the rows of the ticket (order type, quantity, limit and stop
 * price, time in force) over the order_entry layout, the order request they make, and the
 * account data and preview that the ticket shows beside them.
 */
public class OrderEntryDataHolder extends BaseOrderEntryDataHolder {
    /**
     * Localized texts read once, when the class loads; N_A is the fallback text for missing funds
     * and for an empty quantity in the estimate.
     */
    public static final String YES = L.getString(R.string.YES);
    public static final String NO = L.getString(R.string.NO);
    public static final String N_A = L.getString(R.string.N_A);

    private final IOrderEditProvider m_provider;
    /**
     * These lists are handed to the order type and TIF rows. updateFromOrderRules clears and
     * refills them in place rather than replacing them, so the same list objects the rows hold get
     * the new choices.
     */
    private final ArrayList<OrderType> m_orderTypes = new ArrayList<>();
    private final ArrayList<TimeInForce> m_tifs = new ArrayList<>();
    private final OeOrderTypeDropDown m_orderTypeRow;
    private final OrderParamItemQty m_quantityRow;
    private final DoubleWheelEditor m_limitPriceRow;
    private final DoubleWheelEditor m_stopPriceRow;
    private final MainOrderTif m_tifRow;
    private final TextView m_accountData;
    /**
     * Built lazily by previewHeader, and only when the layout has the preview panel; otherwise it
     * stays null.
     */
    private OrderPreviewExpandHeader m_previewHeader;
    /**
     * Expansion and simple-view state is only stored here, for the ticket to read back and
     * restore.
     */
    private boolean m_attachedOrderExpanded;
    private boolean m_iBotExpanded;
    private Object m_simpleViewCompatibilityState;
    /**
     * The latest account figures; showAccountDataIfNeeded hides the account text until these have
     * come.
     */
    private OrderAccountRelatedData m_buyingPower;
    private String m_marketValue;
    /**
     * Set by updateFromAbstractData; null until order data names an account that can be resolved.
     */
    private Account m_account;

    /**
     * Each row's listener ends in onRowChanged, which uses m_quantityRow. While super(provider)
     * runs, every row field is still null, which is why some getters below check for null.
     */
    public OrderEntryDataHolder(IOrderEditProvider provider) {
        super(provider);
        m_provider = provider;
        final Activity activity = provider.getActivity();
        // The drop-down's choices are m_orderTypes, which stays empty until updateFromOrderRules
        // fills it.
        m_orderTypeRow = new OeOrderTypeDropDown(provider, m_orderTypes, provider.findViewById(R.id.OrderTypeRow), (old, value) -> onRowChanged(), this) {
        };
        // The quantity listener tells the provider the new size before the shared refresh. The
        // cast expects the row to report a Double; a null value passes through as null.
        m_quantityRow = new OrderParamItemQty(this, activity, new ArrayList(), provider.findViewById(R.id.QtyRow), R.id.qty_label, R.id.qty_editor,
                R.id.QtyEditorContainer, R.id.qty_drop_down, R.id.qty_plus_minus, R.id.qty_estimate, (row, value) -> {
            provider.onQuantityChanged((Double) value);
            onRowChanged();
        });
        // The last argument picks which price the row stands for: true makes it the limit row and
        // false the stop row, and this decides when it is shown and verified.
        m_limitPriceRow = priceRow(activity, R.id.LmtPriceRow, R.id.lmt_label, R.id.lmt_editor, R.id.lmt_control, R.id.lmt_drop_down,
                R.id.lmt_plus_minus, FIELD_LIMIT_PRICE, FixTags.LIMIT_PRICE.fixId(), true);
        m_stopPriceRow = priceRow(activity, R.id.StopPriceRow, R.id.stop_label, R.id.stop_editor, R.id.stop_control, R.id.stop_drop_down,
                R.id.stop_plus_minus, FIELD_STOP_PRICE, FixTags.STOP_PRICE.fixId(), false);
        m_tifRow = new MainOrderTif(this, provider, m_tifs, provider.findViewById(R.id.TifRow), (old, value) -> onRowChanged());
        add(m_orderTypeRow);
        add(m_quantityRow);
        add(m_limitPriceRow);
        add(m_stopPriceRow);
        add(m_tifRow);
        m_accountData = (TextView) provider.findViewById(R.id.AccountDataText);
    }

    /** A price row, shown for the order types that take its price (limit or stop). */
    private DoubleWheelEditor priceRow(Activity activity, int rowId, int labelId, int editorId, int controlId, int dropDownId, int plusMinusId,
                                       OrderParamItemDescription description, int fixId, boolean limit) {
        // One anonymous editor serves both price rows. The description and FIX id come from the
        // arguments, while visibility, the transmit check and the price read from data all follow
        // the limit flag.
        return new DoubleWheelEditor(m_provider.contentView(), this, activity, new ArrayList(), m_provider.findViewById(rowId), Integer.MAX_VALUE,
                labelId, editorId, controlId, dropDownId, plusMinusId, (row, value) -> onRowChanged()) {
            @Override
            public OrderParamItemDescription getFieldDescription() {
                return description;
            }

            @Override
            public int fixId() {
                return fixId;
            }

            @Override
            public boolean verifyOnTransmit() {
                // The row is verified on transmit only when the current order type takes its
                // price, so a hidden row is not checked.
                return takesPrice(limit);
            }

            @Override
            public void checkVisibility() {
                // Recomputed from the current order type on every checkVisibility pass, so the row
                // appears and disappears as the type changes.
                setContainerVisible(takesPrice(limit));
            }

            @Override
            public void orderRules(OrderRulesResponse orderRules) {
                super.orderRules(orderRules);
                // The base applies the rules first, then the tick increment is set from the price
                // rule for the row's current price. With no value yet, the increment is asked for
                // at a price of 0.
                increment(orderRules.getPriceRule().increment(getValue() != null ? getValue() : 0));
            }

            @Override
            public void update(Object data) {
                final AbstractOrderData orderData = (AbstractOrderData) data;
                // The limit row reads the data's limit price and the stop row reads its stop
                // price, each parsed from text.
                final Double price = NumberUtils.parseDouble(limit ? orderData.getLimitPrice() : orderData.getStopPrice());
                // A user's edit survives data that has no price. For example, if the user typed
                // 10.5 and the data has no limit price, the row keeps 10.5; if the data has 11,
                // the row becomes 11. An untouched row takes even a null.
                if (price != null || !changedByUser()) {
                    setValue(price);
                }
            }
        };
    }

    /**
     * true asks whether the current order type is a limit type, false whether it is a stop type,
     * both by the order type token's test in CreateOrderRequest.
     */
    private boolean takesPrice(boolean limit) {
        final OrderTypeToken token = orderTypeToken();
        return limit ? CreateOrderRequest.isLimit(token) : CreateOrderRequest.isStop(token);
    }

    /**
     * The common step after any row's value changes: rows are shown or hidden for the current
     * type, the quantity estimate is refreshed, and the provider re-evaluates its buttons.
     */
    private void onRowChanged() {
        checkVisibility();
        m_quantityRow.refreshEstimate();
        m_provider.checkButtons();
    }

    @Override
    public IOrderEditProvider provider() {
        return m_provider;
    }

    /** The account the order is for: the one the order's data names, or null before it has come. */
    @Override
    public Account account() {
        return m_account;
    }

    @Override
    public OrderType orderType() {
        // m_orderTypeRow is null while the base constructor runs, so a call to this override made
        // then returns null instead of throwing.
        return m_orderTypeRow != null ? m_orderTypeRow.getValue() : null;
    }

    public OrderType getOrderType() {
        return orderType();
    }

    @Override
    public boolean orderTypeIsSupported() {
        final OrderRulesResponse rules = lastOrderRules();
        final OrderType orderType = orderType();
        // Because && binds tighter than ||, this reads as: no rules yet means supported. With
        // rules, the type must be non-null and its token must be among the rules' order types.
        return rules == null || !OrderType.isNull(orderType) && rules.getOrderTypes(true).gett(orderType.token()) != null;
    }

    @Override
    public TimeInForceToken getTifCode() {
        // Null when no TIF is chosen yet.
        final TimeInForce tif = m_tifRow.getValue();
        return tif != null ? tif.token() : null;
    }

    @Override
    public boolean isChangedByUser(boolean cashQtySwitched, boolean excludeSelectedTifCode, boolean traders) {
        // The form counts as changed if any row was edited by the user, except the TIF row when
        // excludeSelectedTifCode is set. If no row qualifies, the result is cashQtySwitched alone.
        for (AOrderParamItem row : this) {
            if (row.changedByUser() && !(excludeSelectedTifCode && row == m_tifRow)) {
                return true;
            }
        }
        return cashQtySwitched;
    }

    @Override
    public void updateFromOrderRules(OrderRulesResponse rules, char side) {
        // The lists are refilled before the base update runs, so whatever the base does with the
        // rows finds the new order types and TIFs already in place.
        m_orderTypes.clear();
        m_orderTypes.addAll(rules.getOrderTypes(true));
        m_tifs.clear();
        m_tifs.addAll(fallbackTifsIfNeeded(rules.tifs()));
        super.updateFromOrderRules(rules, side);
        // the ticket's settings menu follows the rules
        m_provider.syncPageConfigMenu();
    }

    @Override
    public void checkVisibility() {
        // The base pass runs first; the OCA and conditions controllers exist only in some layouts,
        // hence the null checks.
        super.checkVisibility();
        // the OCA and conditions rows show as the rules and the order allow
        if (oneCancelsAnotherController() != null) {
            oneCancelsAnotherController().checkVisibility();
        }
        if (orderConditionsController() != null) {
            orderConditionsController().checkVisibility();
        }
        // the contract's clarification follows the order's type, side and time in force
        m_provider.requestClarification();
    }

    @Override
    public void updateFromAbstractData(AbstractOrderData data, List<AOrderParamItem> rows, boolean isNew, OrderRulesType orderRulesType) {
        super.updateFromAbstractData(data, rows, isNew, orderRulesType);
        // The base update always runs, but nothing below does without available data.
        if (data == null || !data.dataAvailable()) {
            return;
        }
        // The order's account comes either as an Account or as an allocation id string, which is
        // resolved through AllocationDataHolder. Any other value, or an id that resolves to
        // nothing, leaves m_account as it was.
        final Object account = data.getAccount();
        final Account previous = m_account;
        if (account instanceof Account) {
            m_account = (Account) account;
        } else if (account instanceof String && AllocationDataHolder.findAccountByAllocId((String) account) != null) {
            m_account = AllocationDataHolder.findAccountByAllocId((String) account);
        }
        // the subscription follows the order's account: its position and funds
        if (!Account.isNullOrHint(m_account) && m_account != previous) {
            m_provider.notifyAccountChanged(m_account);
        }
        // The first character of the action becomes the side; a null or empty action leaves the
        // side unchanged.
        if (data.getAction() != null && !data.getAction().isEmpty()) {
            side(data.getAction().charAt(0));
        }
        // Each row in the given list reads its own value from the data; the price rows do so
        // through the update override in priceRow.
        for (AOrderParamItem row : rows) {
            row.update(data);
        }
        // an order of a placed OCA group lists the group's other orders
        if (data instanceof AbstractOrderData.StatusRecordOrderData && oneCancelsAnotherController() != null) {
            oneCancelsAnotherController().updateFromOrderStatusRecord(((AbstractOrderData.StatusRecordOrderData) data).orderStatusRecord());
        }
        // a placed order shows the conditions it carries
        if (data instanceof AbstractOrderData.StatusRecordOrderData && orderConditionsController() != null) {
            orderConditionsController().update(data);
        }
        // Rechecked last, so that the rows follow the order type just loaded.
        checkVisibility();
    }

    /** Takes the values of a saved form. */
    public void updateFromAbstractData(OrderDataParcelable data) {
        // The parcelable is passed as an AbstractOrderData to the base class's one-argument
        // update.
        updateFromAbstractData((AbstractOrderData) data);
    }

    /** Back to the order's own values, none of them the user's. */
    public void resetUI(AbstractOrderData data) {
        // The user flags are cleared after the values load, so the next data update may overwrite
        // every row, including price rows that would otherwise keep a user's value.
        updateFromAbstractData(data);
        resetChangedByUser();
    }

    @Override
    public OrderDataParcelable getParcelable(OrderDataParcelable.ParcelableContext context) {
        // Null until order data has come. Otherwise it is a snapshot of the side, size, type key,
        // both prices, TIF key and the outside-RTH flag.
        final AbstractOrderData data = lastData();
        return data != null ? OrderDataParcelable.create(data, side(), getOrderSize(), orderTypeToken() != null ? orderTypeToken().key() : null,
                m_limitPriceRow.getValue(), m_stopPriceRow.getValue(), getTifCode() != null ? getTifCode().key() : null, m_tifRow.outsideRth()) : null;
    }

    @Override
    public JSONObject createSecondaryOrderRulesRequestPresets(OrderRulesType orderRulesType, boolean forCashQty) {
        // org.json's put drops a key whose value is null, so an empty size or limit price leaves
        // that key out. A put that throws is logged, and the keys put so far are still returned.
        final JSONObject presets = new JSONObject();
        try {
            presets.put("orderType", orderTypeToken().key());
            presets.put("size", getOrderSize());
            presets.put("price", m_limitPriceRow.getValue());
            presets.put("cashQty", forCashQty);
        } catch (JSONException e) {
            S.err("OrderEntryDataHolder.createSecondaryOrderRulesRequestPresets: " + e.getMessage());
        }
        return presets;
    }

    /** The request that the form's values make; the order type and TIF must be valid. */
    public CreateOrderRequest createOrderRequest(String conidExch, Long orderId, String localOrderId, Boolean closePosition, boolean confirm,
                                                 String partitionId, boolean orderTransmit) throws InvalidDataException {
        // validateOrderTypeAndTif runs before orderType.token() and tif.token() are read below,
        // since both of those need a value.
        final OrderType orderType = orderType();
        final TimeInForce tif = m_tifRow.getValue();
        validateOrderTypeAndTif(orderType, tif);
        final Account account = account();
        final boolean inCash = isCashQuantityMode();
        final Double size = getOrderSize();
        // A price is sent only when the chosen type takes it. For example, a market order sends
        // neither price, even if the rows still hold values. Without an account, null is sent in
        // its place.
        final CreateOrderRequest request = new CreateOrderRequest(account != null ? account.accountOrAllocId() : null, conidExch, side(),
                size, null, orderType.token().key(),
                takesPrice(true) ? m_limitPriceRow.getValue() : null, takesPrice(false) ? m_stopPriceRow.getValue() : null,
                null, null, null, tif.token().key(), null, null, orderId, m_tifRow.outsideRth(), null, localOrderId, null,
                closePosition, null, null, null, m_tifRow.usePriceManagementAlgo(), inCash);
        // The algo strategy goes along only in the drop-down's algo mode; otherwise the field is
        // set to null.
        request.m_algoStrategy = algoPramsIfSelected();
        // the transmitted order takes its staged OCA group along, and its conditions
        if (orderTransmit && oneCancelsAnotherController() != null) {
            request.ocaChildOrders(oneCancelsAnotherController().getOCAChildOrders());
            request.m_ocaGroupType = oneCancelsAnotherController().getStagedOCAGroupType();
        }
        if (orderConditionsController() != null && orderConditionsController().getValue() != null) {
            request.conditionsJson(orderConditionsController().getValue());
        }
        // Each attached order is added only when its editor shows a parsable price inside a
        // visible section. The profit taker goes as a limit order and the stop loss as a stop
        // order.
        addAttachedOrder(request, OrderTypeToken.LIMIT, attachedPrice(R.id.profit_taker_editor), orderId, localOrderId);
        addAttachedOrder(request, OrderTypeToken.STOP, attachedPrice(R.id.stop_loss_editor), orderId, localOrderId);
        return request;
    }

    @Override
    public void checkLabels() {
        // Every row takes the same label mode from the base.
        final boolean labelMode = isLabelMode();
        for (AOrderParamItem row : this) {
            row.setLabel(labelMode);
        }
    }

    @Override
    public void updateMarketValueForAccount(String marketValue) {
        // Stored and redisplayed, though it shows only once buying power has also come.
        m_marketValue = marketValue;
        showAccountDataIfNeeded();
    }

    @Override
    public void updatePositionForAccount(String position) {
        // The position only feeds the quantity drop-down, which can offer to close it.
        m_quantityRow.updatePositionInDropdown(position);
    }

    public void updateBuyingPowerAvailableFundsForAccount(OrderAccountRelatedData data) {
        m_buyingPower = data;
        showAccountDataIfNeeded();
    }

    public void updateFundsOnHoldForAccount(String fundsOnHold, AccountAnnotateData data) {
        // Funds on hold are only logged; this form does not show them.
        S.log("OrderEntryDataHolder: funds on hold " + fundsOnHold, true);
    }

    /** Shows the account's buying power (or available funds) and market value when the settings ask for it. */
    public void showAccountDataIfNeeded() {
        // Layouts without the account text view skip this entirely.
        if (m_accountData == null) {
            return;
        }
        // The text shows only when the setting is on and buying power has come. The market value
        // is optional: the text is either the funds alone, or the funds, two spaces and the market
        // value. When hidden, the old text stays but the view is gone.
        final boolean show = cylerel.shared.persistent.Config.INSTANCE.orderEditShowAccountData() && m_buyingPower != null;
        if (show) {
            final String funds = OrderUtils.formatBuyingPower(m_buyingPower.buyingPowerAvailableFunds(), N_A);
            m_accountData.setText(BaseUtils.isNotNull(m_marketValue) ? funds + "  " + m_marketValue : funds);
        }
        BaseUIUtil.visibleOrGone(m_accountData, show);
    }

    public Double getOrderSize() {
        return m_quantityRow.getValue();
    }

    /**
     * The new size counts as the user's, so isChangedByUser reports the form as changed.
     */
    public void setOrderSize(double size) {
        m_quantityRow.setValue(size);
        m_quantityRow.changedByUser(true);
    }

    public OrderParamItemQty getQuantityEditor() {
        return m_quantityRow;
    }

    public DoubleWheelEditor getLimitPriceEditor() {
        return m_limitPriceRow;
    }

    /**
     * These return the row's value, or null when the row does not accept that value as valid.
     */
    public Object getValidLimitPrice() {
        return validPrice(m_limitPriceRow);
    }

    public Object getValidStopPrice() {
        return validPrice(m_stopPriceRow);
    }

    /** The form has no trigger price row. */
    public Object getValidTriggerPrice() {
        // Always null, as is the price cap below.
        return null;
    }

    /** The form has no price cap row. */
    public Object getValidPriceCap() {
        return null;
    }

    private static Double validPrice(DoubleWheelEditor row) {
        final Double price = row.getValue();
        return row.isValidValue(price) ? price : null;
    }

    public void setLimitPriceValue(double price) {
        setPrice(m_limitPriceRow, price);
    }

    public void setStopPriceValue(double price) {
        setPrice(m_stopPriceRow, price);
    }

    public void setTriggerPriceValue(double price) {
        // These setters have no row to set, so each one only logs a warning.
        S.warning("OrderEntryDataHolder.setTriggerPriceValue: the form has no trigger price row");
    }

    public void setPriceCapValue(double price) {
        S.warning("OrderEntryDataHolder.setPriceCapValue: the form has no price cap row");
    }

    public void markPriceCapAsChangedByUser() {
        S.warning("OrderEntryDataHolder.markPriceCapAsChangedByUser: the form has no price cap row");
    }

    /** Sets the price that leads the order: the stop price of a stop order, else the limit price. */
    public void setDominantPrice(Double price) {
        // Only the STOP token selects the stop row; every other type, including none, sets the
        // limit row.
        setPrice(orderTypeToken() == OrderTypeToken.STOP ? m_stopPriceRow : m_limitPriceRow, price);
    }

    private void setPrice(DoubleWheelEditor row, Double price) {
        // The price counts as the user's, so a later data update without a price keeps it. The row
        // is then redrawn, and the provider rechecks its buttons.
        row.setValue(price);
        row.changedByUser(true);
        row.invalidate();
        m_provider.checkButtons();
    }

    /** Whether the limit price stays editable in label mode; no row of this form is. */
    public boolean limitPriceForceEditable() {
        return false;
    }

    public boolean hasForcedEditableFields() {
        return false;
    }

    public boolean ibAlgoMarketWorkingOrder() {
        // True for a working order, not a new one, while the drop-down is in algo market mode.
        return orderTypeDropDownMode().isAlgoMarket() && !isNewOrder();
    }

    public String ibalgoStrategy() {
        return m_provider.ibalgoStrategy();
    }

    /** The algo strategy when an algo is chosen, else null. */
    public String algoPramsIfSelected() {
        // Null unless the drop-down is in algo mode, and then whatever strategy the provider
        // holds.
        return orderTypeDropDownMode().ibAlgo() ? ibalgoStrategy() : null;
    }

    public void processIbalgoConfig() {
        // The algo strategy choice is enabled only when the provider has a non-null, non-empty
        // algo list.
        m_orderTypeRow.ibAlgoStrategy(m_provider.ibalgoList() != null && !m_provider.ibalgoList().isEmpty());
    }

    public void processIbalgoParameters() {
        checkVisibility();
    }

    public boolean isShowORTH(OrderType orderType, TimeInForce tif) {
        // Outside RTH is offered for any non-null, non-market type that has a TIF.
        return !OrderType.isNull(orderType) && orderType.token() != OrderTypeToken.MARKET && tif != null;
    }

    public boolean isShowUseAlgo(OrderType orderType, TimeInForce tif) {
        final OrderRulesResponse rules = lastOrderRules();
        // Use-algo needs rules that mark the contract algo-eligible, and a limit or market order
        // type.
        return rules != null && rules.algoEligible() && !OrderType.isNull(orderType)
                && (orderType.token() == OrderTypeToken.LIMIT || orderType.token() == OrderTypeToken.MARKET);
    }

    public boolean attachedOderExpanded() {
        return m_attachedOrderExpanded;
    }

    public void attachedOderExpanded(boolean expanded) {
        m_attachedOrderExpanded = expanded;
    }

    public boolean iBotExpanded() {
        return m_iBotExpanded;
    }

    public void iBotExpanded(boolean expanded) {
        m_iBotExpanded = expanded;
    }

    public Object simpleViewCompatibilityState() {
        return m_simpleViewCompatibilityState;
    }

    public void simpleViewCompatibilityState(Object state) {
        m_simpleViewCompatibilityState = state;
    }

    public void syncSimplifiedOrderEntryMode() {
        checkVisibility();
    }

    public void switchSimplifiedOrderEntryWithConflictingChanges(int view) {
        syncSimplifiedOrderEntryMode();
    }

    public void restoreOrderTypeDropDownMode(OrderTypeDropDownMode mode) {
        // A null mode falls back to the basic mode.
        orderTypeDropDownMode(mode != null ? mode : OrderTypeDropDownMode.BasicMode);
    }

    public void setCashQuantityMode(boolean cash) {
        setQuantityCashMode(cash);
    }

    public void switchCashQuantityMode() {
        // This toggles the mode. The cash warning is considered only when the switch lands in cash
        // mode and a record exists. The quantity row then revalidates its fractional and cash
        // setup and refreshes its estimate.
        setQuantityCashMode(!isCashQuantityMode());
        if (isCashQuantityMode() && m_provider.getRecord() != null) {
            FractionalSizeUtils.displayCashQtyWarningIfNeeded(m_provider.getRecord().conidExchObj(), m_provider.orderRules(), m_provider.getActivity());
        }
        m_quantityRow.validateFractionalAndCashSetup();
        m_quantityRow.refreshEstimate();
    }

    /** Whether the contract and account take parts of a share, whichever unit the quantity is in now. */
    public boolean supportsFractionalSize() {
        return m_quantityRow.supportsFractionalSizeIgnoreCurrentMode();
    }

    public boolean isFractionalQuantity() {
        final Double size = getOrderSize();
        // For example, 2.5 % 1 is 0.5, so it is fractional; 3.0 % 1 is 0, so it is not. A negative
        // size such as -2.5 gives -0.5 and also counts. An empty size is not fractional.
        return size != null && size % 1 != 0;
    }

    public boolean isDone() {
        return orderIsDone();
    }

    public boolean qtyFieldsInEditing() {
        // True only while the quantity row's inline editor exists and has focus.
        return m_quantityRow.inlineTextEditor() != null && m_quantityRow.inlineTextEditor().hasFocus();
    }

    /** The size of the position that the quantity drop-down offers to close. */
    public void applyPositionValue(double size) {
        // A short position arrives negative, so -100 becomes a size of 100. The side is not
        // changed here.
        setOrderSize(Math.abs(size));
        m_provider.onQuantityChanged(getOrderSize());
    }

    /** The price an amount is converted at: the order's price or the market's. */
    public Double calculatePriceForAmount() {
        final Record record = m_provider.getRecordOrSnapshot();
        // Null without a record or snapshot. Otherwise the helper is given the type, both row
        // prices, the side and the last rules to choose its price.
        return record != null ? FractionalSizeUtils.getPriceForAmount(record, record.conidExch(), orderTypeToken(), m_limitPriceRow.getValue(),
                m_stopPriceRow.getValue(), side(), lastOrderRules()) : null;
    }

    public String getQuantityEstimateForDisplay(OrderRulesResponse rules, boolean withCurrency, boolean approximate) {
        final Double size = getOrderSize();
        // With no size, the estimate is N_A; otherwise the helper formats it for cash or share
        // mode.
        return size == null ? N_A : OrderUtils.getQuantityEstimateForDisplay(rules, calculatePriceForAmount(), N_A, isCashQuantityMode(),
                m_quantityRow.supportsFractionalSizeIgnoreCurrentMode(), size, withCurrency, approximate);
    }

    public void cashQuantityAdShown() {
        m_provider.cashQuantityAdShown(true);
    }

    /** Takes the value typed in the focused editor, as leaving it does. */
    public void confirmUserInput() {
        saveFocusedEditorValue(false);
    }

    /**
     * Clearing focus makes the focused editor act as on leaving it; with no activity or no focused
     * view, nothing happens.
     */
    public void saveFocusedEditorValue(boolean forState) {
        final Activity activity = m_provider.getActivity();
        final View focused = activity != null ? activity.getCurrentFocus() : null;
        if (focused != null) {
            focused.clearFocus();
        }
    }

    public void syncMarketDataUi() {
        // m_quantityRow is null while the base constructor runs, so this may be safely reached
        // from there.
        if (m_quantityRow != null) {
            m_quantityRow.refreshEstimate();
        }
    }

    public void onRecordUpdated() {
        syncMarketDataUi();
        m_provider.requestClarification();
    }

    public void onResume() {
        // On resume, labels, row visibility and the account text are redone, since settings may
        // have changed meanwhile.
        checkLabels();
        checkVisibility();
        showAccountDataIfNeeded();
    }

    /** Rows that the order's state does not let change go back to labels. */
    public void resetNotUpdatable() {
        checkLabels();
    }

    /** The form has no display size row. */
    public void adjustDisplaySize() {
    }

    public void updateFractionsAd() {
        m_quantityRow.processLabel();
    }

    /** Shows the server's clarification of the order's contract above the order's rows; null hides it. */
    public void updateClarification(String clarification) {
        // This does nothing unless the layout has a TextView with this id. The view is shown only
        // for a non-null clarification.
        final View view = m_provider.findViewById(R.id.order_contract_clarification);
        if (view instanceof TextView) {
            ((TextView) view).setText(clarification);
            BaseUIUtil.visibleOrGone(view, BaseUtils.isNotNull(clarification));
        }
    }

    public void resetOrderTypeFilterIfNeeded(boolean notify) {
        checkVisibility();
    }

    /** The form has no overnight switch of its own; the ticket keeps it. */
    public void revertOvernightTradingSwitchPosition(boolean overnightEligible) {
    }

    /** The form has no Ask iBot row. */
    public void applyAskIbotVisibility() {
    }

    /** The attached orders' rules came: the profit-taker and stop-loss rows show, with their prices. */
    public void addAttachedOrderFromSecondaryRules(OrderRulesResponse rules) {
        final View section = m_provider.findViewById(R.id.attached_orders);
        if (section != null) {
            // The view is made visible through runOnUiThread, so this may be called off the UI
            // thread; the rules argument itself is not read.
            m_provider.getActivity().runOnUiThread(() -> section.setVisibility(View.VISIBLE));
        }
    }

    /**
     * The exit strategy's prices go into the profit-taker and stop-loss rows that the user has not
     * filled, and the attached orders' rules are asked for; a null price (Double.MAX_VALUE) is none.
     */
    public void applyExitStrategyPrices(Object profitTakerPrice, Object stopLossPrice) {
        setAttachedPrice(R.id.profit_taker_editor, profitTakerPrice);
        setAttachedPrice(R.id.stop_loss_editor, stopLossPrice);
        m_provider.requestSecondaryRules(OrderRulesType.ATTACHED_ORDER);
    }

    private void setAttachedPrice(int editorId, Object price) {
        final TextView editor = (TextView) m_provider.findViewById(editorId);
        // Only an empty editor takes a price, so a value the user typed is never replaced; a price
        // that Price.isNull treats as none is skipped.
        if (editor != null && editor.length() == 0 && price instanceof Double && !Price.isNull((Double) price)) {
            editor.setText(NumberUtils.toDisplayStringAvoidExponential((Double) price));
        }
    }

    /** The price of a shown attached order row, or null. */
    private Double attachedPrice(int editorId) {
        final View section = m_provider.findViewById(R.id.attached_orders);
        final TextView editor = (TextView) m_provider.findViewById(editorId);
        // The price counts only while the section is visible; text left in a hidden section gives
        // null, which keeps that attached order out of the request.
        return section != null && section.getVisibility() == View.VISIBLE && editor != null
                ? NumberUtils.parseDouble(editor.getText().toString()) : null;
    }

    private AttachOrderDisplayStatus attachedStatus(int editorId) {
        // SHOWN only when a price is read, so a visible but empty row reports HIDDEN.
        return new AttachOrderDisplayStatus(attachedPrice(editorId) != null ? AttachOrderDisplayStatus.Status.SHOWN : AttachOrderDisplayStatus.Status.HIDDEN);
    }

    public AttachOrderDisplayStatus getProfitTakerStatus() {
        return attachedStatus(R.id.profit_taker_editor);
    }

    public AttachOrderDisplayStatus getStopLossStatus() {
        return attachedStatus(R.id.stop_loss_editor);
    }

    /**
     * Attaches to the order a closing order on its other side: the profit taker (a limit) or the
     * stop loss (a stop), for the order's size, linked to the order's id (or its local id when new).
     */
    private void addAttachedOrder(CreateOrderRequest parent, OrderTypeToken type, Double price, Long orderId, String localOrderId) {
        // The attached order takes the opposite side: 'B' gives 'S', and any other side gives 'B'.
        // Its unused price slot gets Double.MAX_VALUE. It links to the parent by orderId as text
        // when one is set, else by localOrderId, and copies the parent's account, contract, size,
        // TIF and outside-RTH flag.
        if (price != null) {
            parent.addAttachedOrder(CreateOrderRequest.createBasicOrderRequest(parent.m_account, parent.m_conidex, parent.m_size, null, null, null,
                    type, side() == 'B' ? 'S' : 'B', type == OrderTypeToken.LIMIT ? price : Double.MAX_VALUE,
                    type == OrderTypeToken.STOP ? price : Double.MAX_VALUE, null, orderId != null ? orderId.toString() : localOrderId,
                    parent.m_tif, null, parent.m_outsideRTH, null, null, false));
        }
    }

    /** The form has no label that tells of applied presets. */
    public IPresetAppliedLabel getPresetAppliedLabel() {
        return null;
    }

    /** A label that tells the user presets were applied; told when its dialog is hidden for good. */
    public interface IPresetAppliedLabel {
        /**
         * hidden is true when the dialog is hidden for good.
         */
        void onValueChanged(boolean hidden);
    }

    public void onOcaGroupChanged() {
        // Any change to the OCA group collapses the preview.
        expandPreview(false);
        // the OCA row lists the group as it is staged now
        if (oneCancelsAnotherController() != null) {
            oneCancelsAnotherController().update(null);
        }
    }

    /** The intro banner of OCA groups and order conditions, when the layout has one. */
    private OrderEntryIntroWrapper m_introWrapper;

    private OrderEntryIntroWrapper introWrapper() {
        // The layout is searched only while no wrapper exists. Once built, the wrapper is reused;
        // a layout without the banner leaves it null, and the search repeats on the next call.
        final View container = m_introWrapper == null ? m_provider.findViewById(R.id.order_entry_intro) : null;
        if (container != null) {
            // a tap opens the feature it introduces: the OCA group, or the conditions row's add
            m_introWrapper = new OrderEntryIntroWrapper(container,
                    () -> m_ordersConditionsContainer.findViewById(R.id.add_button).performClick(),
                    () -> oneCancelsAnotherController().verifyMainOrderToStartOCA(), true);
        }
        return m_introWrapper;
    }

    @Override
    public void updateOcaIntros(boolean visible) {
        // Both intro updates go through the lazy wrapper, and do nothing in a layout without the
        // banner.
        if (m_provider != null && introWrapper() != null) {
            introWrapper().updateOca(visible);
        }
    }

    @Override
    public void updateConditionIntros(boolean visible) {
        if (m_provider != null && introWrapper() != null) {
            introWrapper().updateConditions(visible);
        }
    }

    /** The preview panel, when the layout has one. */
    private OrderPreviewExpandHeader previewHeader() {
        // Built on first use and only when the layout has the preview panel, so m_previewHeader is
        // non-null whenever this returns non-null.
        if (m_previewHeader == null && m_provider.findViewById(R.id.preview_panel_full_container) != null) {
            m_previewHeader = new OrderPreviewExpandHeader(m_provider);
        }
        return m_previewHeader;
    }

    public boolean previewOderExpanded() {
        // Calling previewHeader first makes sure m_previewHeader is built before it is read.
        return previewHeader() != null && m_previewHeader.expanded();
    }

    public boolean previewOrderExpandedAndLoaded() {
        return previewOderExpanded() && m_previewHeader.m_previewLoaded;
    }

    public void expandPreview(boolean expand) {
        // When the panel exists and its state differs, it is toggled. Otherwise a request to
        // expand asks the provider for a preview directly. For example, expand(true) on an open
        // panel fetches a fresh preview, while expand(false) on a closed one does nothing.
        if (previewHeader() != null && m_previewHeader.expanded() != expand) {
            m_previewHeader.expand(expand);
        } else if (expand) {
            m_provider.requestOrderPreview();
        }
    }

    public void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse message, OrderAccountRelatedData data) {
        if (previewHeader() != null) {
            // Preview data is dropped when the layout has no preview panel.
            m_previewHeader.updateOderPreviewData(message, data, lastOrderRules());
        }
    }

    public void setPreviewButtonUI(FloatingActionButton button) {
        button.setContentDescription(L.getString(R.string.PREVIEW));
        // The button shows as activated while the preview is expanded.
        button.setActivated(previewOderExpanded());
    }

    public void setTransmitSliderText(TwsSlider slider) {
        // Side 'B' gets the buy text; any other side gets the sell text.
        slider.setText(L.getString('B' == side() ? R.string.SLIDE_TO_BUY : R.string.SLIDE_TO_SELL));
        setTransmitSliderBackground(slider);
    }

    public void setModifySliderText(TwsSlider slider) {
        slider.setText(L.getString(R.string.SLIDE_TO_MODIFY));
    }

    @Override
    public int sliderBgTextColorBuyRes() {
        // Buy and sell use the same slider text color.
        return L.getColor(R.color.oe_slider_text);
    }

    @Override
    public int sliderBgTextColorSellRes() {
        return L.getColor(R.color.oe_slider_text);
    }

    @Override
    public int sliderBuyProgress() {
        // The progress drawable and thumb color differ by side.
        return R.drawable.oe_slider_buy;
    }

    @Override
    public int sliderSellProgress() {
        return R.drawable.oe_slider_sell;
    }

    @Override
    public int sliderThumbBuyColorRes() {
        return L.getColor(R.color.oe_slider_thumb_buy);
    }

    @Override
    public int sliderThumbSellColorRes() {
        return L.getColor(R.color.oe_slider_thumb_sell);
    }

    @Override
    public void destroy() {
        // The preview header is destroyed only if it was ever built.
        if (m_previewHeader != null) {
            m_previewHeader.destroy();
        }
    }
}
