/*
 * Holds the rows of an order-entry screen as a list of AOrderParamItem, since the class extends
 * ArrayList and every row loop iterates over itself, together with the order state those rows
 * share. The constructor finds the scroll view and the optional OCA and order-conditions
 * containers through the provider. updateFromOrderRules stores the side and rules and pushes the
 * rules into each row. updateFromAbstractData stores the current order data, which drives the
 * editable, inactive and transmitted queries. verifyFields turns the invalid rows into a user
 * message, and row visibility work is posted to the scroll view's handler.
 */
package cylerel.shared.activity.orders;

import account.Account;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.AllowedFeatures;
import control.PriceRule;
import control.Record;
import control.Side;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.ui.component.TwsSlider;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.IDestroyable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import messages.InvalidDataException;

import orders.AbstractOrderData;
import orders.OrderParamItemDescription;
import orders.OrderPresets;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderType;
import orders.OrderTypeToken;
import orders.TimeInForce;
import orders.TimeInForceToken;

import org.json.JSONObject;

import utils.S;

public abstract class BaseOrderEntryDataHolder extends ArrayList<AOrderParamItem> implements IDestroyable {
    /**
     * Static finals are resolved through L.getString once, when the class is first loaded, so they
     * keep the language active at that moment.
     */
    public static final String CORRECT_ERRORS_BEFORE_SUBMITTING_PLURAL = L.getString(R.string.CORRECT_ERRORS_BEFORE_SUBMITTING_PLURAL_V2);
    public static final String INVALID = L.getString(R.string.INVALID);
    /**
     * Each descriptor pairs a numeric id with a label. The ids are not in declaration order, and
     * several entries share the TIME_IN_FORCE label while keeping distinct ids (8, 21, 14, 15), so
     * rows must be told apart by id, not by label.
     */
    public static final OrderParamItemDescription FIELD_UNKNOWN = new OrderParamItemDescription(0, "");

    public static final OrderParamItemDescription FIELD_LIMIT_PRICE = new OrderParamItemDescription(1, L.getString(R.string.LIMIT_PRICE));
    public static final OrderParamItemDescription FIELD_QUANTITY = new OrderParamItemDescription(2, L.getString(R.string.QUANTITY));
    public static final OrderParamItemDescription FIELD_DISPLAY_SIZE = new OrderParamItemDescription(3, L.getString(R.string.DISPLAY_SIZE));
    public static final OrderParamItemDescription FIELD_TRAILING = new OrderParamItemDescription(4, L.getString(R.string.TRAILING_AMOUNT));
    public static final OrderParamItemDescription FIELD_STOP_PRICE = new OrderParamItemDescription(5, L.getString(R.string.STOP_PRICE));
    public static final OrderParamItemDescription FIELD_TRIGGER_PRICE = new OrderParamItemDescription(18, L.getString(R.string.TRIGGER_PRICE));
    public static final OrderParamItemDescription FIELD_PRICE_CAP = new OrderParamItemDescription(19, L.getString(R.string.PRICE_CAP));
    public static final OrderParamItemDescription FIELD_REL_OFFSET = new OrderParamItemDescription(6, L.getString(R.string.REL_OFFSET));
    public static final OrderParamItemDescription FIELD_REL_PCT = new OrderParamItemDescription(7, L.getString(R.string.REL_PRC_OFFSET));
    public static final OrderParamItemDescription FIELD_TIF = new OrderParamItemDescription(8, L.getString(R.string.TIME_IN_FORCE));
    public static final OrderParamItemDescription FIELD_MARKET_HOURS = new OrderParamItemDescription(21, L.getString(R.string.TIME_IN_FORCE));
    public static final OrderParamItemDescription FIELD_MANUAL_ORDER_TIME = new OrderParamItemDescription(20, L.getString(R.string.MANUAL_ORDER_TIME));

    public static final OrderParamItemDescription PROFIT_TAKER_PRICE = new OrderParamItemDescription(9, L.getString(R.string.PROFIT_TAKER_LIMIT_PRICE));
    public static final OrderParamItemDescription STOP_LOSS_STOP_PRICE = new OrderParamItemDescription(10, L.getString(R.string.STOP_LOSS_STOP_PRICE));
    public static final OrderParamItemDescription STOP_LOSS_TYPE = new OrderParamItemDescription(11, L.getString(R.string.STOP_LOSS_TYPE));
    public static final OrderParamItemDescription STOP_LOSS_LIMIT_PRICE = new OrderParamItemDescription(12, L.getString(R.string.STOP_LOSS_LIMIT_PRICE));
    public static final OrderParamItemDescription FIELD_LIMIT_PRICE_OFFSET = new OrderParamItemDescription(13, L.getString(R.string.LMT_OFFSET));
    public static final OrderParamItemDescription PROFIT_TAKER_TIF = new OrderParamItemDescription(14, L.getString(R.string.TIME_IN_FORCE));
    public static final OrderParamItemDescription STOP_LOSS_TIF = new OrderParamItemDescription(15, L.getString(R.string.TIME_IN_FORCE));

    public static final OrderParamItemDescription FIELD_ORDER_TYPE = new OrderParamItemDescription(16, L.getString(R.string.ORDER_TYPE));
    public static final OrderParamItemDescription FIELD_TRAILING_UNIT = new OrderParamItemDescription(17, "");

    /**
     * Mirrors the last value passed to setVisible, which also shows or hides the scroll view.
     */
    public boolean m_visible;
    /**
     * Set to true by updateFromOrderRules and never reset in this class; while false, isLabelMode
     * reports true.
     */
    public boolean m_updatedFromRules;
    public char m_side;

    public PriceRule m_priceRule;
    public OrderRulesResponse m_lastOrderRules;
    public AbstractOrderData m_lastData;
    public OrderTypeDropDownMode m_orderTypeAlgoMode = OrderTypeDropDownMode.BasicMode;

    public SecType m_secType;

    public boolean m_orderIsDone;
    /**
     * Starts at 1, becomes 2 in setOrderEditMode and 3 in setOrderDone; mode(int) can set any
     * value.
     */
    public int m_mode = 1;

    public final NestedScrollView m_scroll;
    public final View m_ocaContainer;
    public final OneCancelsAnotherController m_ocaController;
    public final View m_ordersConditionsContainer;
    public final OrderConditionsController m_orderConditionsController;
    /**
     * Atomic so that reads and writes from different threads see the latest cash-quantity flag.
     */
    public final AtomicBoolean m_isCashQuantityMode = new AtomicBoolean(false);

    /**
     * Static, so a non-zero value delays checkVisibility in every instance and turns on its debug
     * log line.
     */
    public static long s_debugCheckVisibilityDelay = 0;
    /**
     * Null until first set; onOrderSubmitted resets it to NOT_MODIFIED.
     */
    public ControlType m_lastModifiedQuantityControl;

    /**
     * The scroll view must be found before anything posts work, because postRunnable and
     * checkVisibility use m_scroll's handler.
     */
    public BaseOrderEntryDataHolder(IBaseOrderEditProvider iBaseOrderEditProvider) {
        m_scroll = (NestedScrollView) iBaseOrderEditProvider.findViewById(R.id.oe_scroll);
        initSecTypeIfNeeded(iBaseOrderEditProvider.getRecordOrSnapshot());

        m_ocaContainer = iBaseOrderEditProvider.findViewById(R.id.oca_container);
        // The OCA controller exists only when the feature is allowed and the layout has the
        // container; otherwise it stays null, which is why setupFragmentDialogListenerIfNeeded
        // checks it.
        m_ocaController = AllowedFeatures.allowOCA() && m_ocaContainer != null
                ? new OneCancelsAnotherController(m_ocaContainer, iBaseOrderEditProvider, this) : null;

        m_ordersConditionsContainer = iBaseOrderEditProvider.findViewById(R.id.order_conditions_container);
        // Same pattern as the OCA controller: null unless the feature check passes and the
        // container is present.
        m_orderConditionsController = AllowedFeatures.s_allowOrderConditions.simulated(true)
                && m_ordersConditionsContainer != null
                ? new OrderConditionsController(m_ordersConditionsContainer, iBaseOrderEditProvider, this, OrderConditionsController.DisplayMode.ORDER_ENTRY) : null;
    }

    public abstract void updateMarketValueForAccount(String marketValue);

    public abstract void updatePositionForAccount(String position);

    public char side() {
        return m_side;
    }

    public void side(char side) {
        m_side = side;
    }

    public boolean isUpdatedFromRules() {
        return m_updatedFromRules;
    }

    public OrderPresets lastOrderPresets() {
        // The field is read once into a local, so the null check and the call use the same object.
        final OrderRulesResponse orderRules = m_lastOrderRules;
        return orderRules != null ? orderRules.orderPresets() : null;
    }

    public AbstractOrderData lastData() {
        return m_lastData;
    }

    public OrderRulesResponse lastOrderRules() {
        return m_lastOrderRules;
    }

    public abstract Account account();

    public abstract OrderType orderType();

    public abstract boolean orderTypeIsSupported();

    public void setOrderTypeFilterIfNeeded(Object handshake, boolean show) {}

    public abstract TimeInForceToken getTifCode();

    // relates to 'this'
    public boolean isEditable() {
        // With no order data yet, this and the three queries below all return false.
        return lastData() != null && lastData().isEditable();
    }

    // relates to 'this'
    public boolean isInactive() {
        return lastData() != null && !lastData().isActive();
    }

    // relates to 'this'
    public boolean isTriggered() {
        return lastData() != null && lastData().isOrderTriggered();
    }

    // relates to 'this'
    public boolean cannotCancel() {
        return lastData() != null && lastData().cannotCancel();
    }

    public OrderTypeToken workingOrderOrderType() {
        // Returns null for an inactive order or when there is no order data. Otherwise the token
        // comes from whatever getOrderType returns.
        final AbstractOrderData lastData = lastData();
        return lastData != null && !isInactive() ? detectOrderType(lastData.getOrderType()) : null;
    }

    public final SecType secType() {
        // Runs the lazy initialisation on each call, so an unknown sec type is retried from the
        // provider's current record before it is returned.
        initSecTypeIfNeeded(provider().getRecordOrSnapshot());
        return m_secType;
    }

    public boolean isCashQuantityMode() {
        return m_isCashQuantityMode.get();
    }

    public boolean isEventTrading() {
        return m_lastData != null && m_lastData.isEventTrading();
    }

    public void setQuantityCashMode(boolean enable) {
        m_isCashQuantityMode.set(enable);
    }

    public enum VerificationType {Regular, SaveOsaGroup}

    public enum ControlType {AMOUNT, QUANTITY, ESTIMATED, NOT_MODIFIED}

    public boolean isChangedByUser() {
        // Shorthand with all three flags false.
        return isChangedByUser(false, false, false);
    }

    public abstract boolean isChangedByUser(boolean cashQtySwitched, boolean excludeSelectedTifCode, boolean traders);

    public CharSequence getFieldName(AOrderParamItem row, CharSequence suggestion) {
        return suggestion;
    }

    public OrderTypeToken orderTypeToken() {
        final OrderType orderType = orderType();
        // Returns OrderTypeToken.NULL rather than null, so callers can compare tokens without a
        // null check.
        return orderType != null ? orderType.token() : OrderTypeToken.NULL;
    }

    // posts a visibility check of all rows
    public void checkVisibility() {
        // The delay is read into a local once, so the logged value is the same one that is posted,
        // even if the static changes in between.
        final long currDelay = s_debugCheckVisibilityDelay;
        if (currDelay != 0) { // debug code
            S.debug("OrderEntryDataHolder.checkVisibility() is posted with " + currDelay + "ms delay.");
        }

        // On the handler, each row re-evaluates its own visibility. The scroll view is then
        // invalidated so it redraws after rows appear or vanish.
        postRunnable(() -> {
            for (AOrderParamItem aOrderParamItem: this)
                aOrderParamItem.checkVisibility();
            m_scroll.invalidate();
        }, currDelay);
    }

    public void postRunnable(final Runnable runnable) {
        postRunnable(runnable, 0);
    }

    public void postRunnable(final Runnable runnable, long delayMillis) {
        // getHandler is null while the view is not attached to a window. In that case the runnable
        // runs at once on the calling thread and the delay is ignored.
        final Handler handler = m_scroll.getHandler();
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        } else {
            runnable.run();
        }
    }

    public boolean isVisible() {
        return m_visible;
    }

    public void setVisible(boolean visible) {
        m_visible = visible;
        BaseUIUtil.visibleOrGone(m_scroll, visible);
    }

    public void setOrderEditMode() {
        // Every row is switched into edit mode before the mode becomes 2.
        for (AOrderParamItem row: this) {
            row.inEditMode(true);
        }
        m_mode = 2;
    }

    /**
     * rules must be non-null: it is dereferenced for the price rule only after the field and every
     * row have already received it.
     */
    public void updateFromOrderRules(final OrderRulesResponse rules, char side) {
        m_side = side;
        m_lastOrderRules = rules;
        for (AOrderParamItem row: this) {
            row.orderRules(rules);
        }
        m_updatedFromRules = true;
        m_priceRule = rules.getPriceRule();
    }

    /**
     * The base version only records the data. The rows, isNew and orderRulesType arguments are
     * ignored here, so subclasses overriding this four-argument form receive every overload's
     * call.
     */
    public void updateFromAbstractData(final AbstractOrderData data
            , final List<AOrderParamItem> rows, boolean isNew, OrderRulesType orderRulesType) {
        m_lastData = data;
    }

    public void updateFromAbstractData(final AbstractOrderData data) {
        // Goes through the three-argument overload, which passes this list as the rows, so every
        // path ends in the four-argument method.
        updateFromAbstractData(data, false, null);
    }

    public void updateMainFromAbstractData(final AbstractOrderData data) {
        updateFromAbstractData(data, this, false, null);
    }

    public void updateFromAbstractData(final AbstractOrderData data, boolean isNew, OrderRulesType orderRulesType) {
        updateFromAbstractData(data, this, isNew, orderRulesType);
    }

    public boolean supportsSecondaryOrderRules() {
        final OrderRulesResponse orderRulesResponse = lastOrderRules();
        return orderRulesResponse != null && orderRulesResponse.supportsSecondaryRequests();
    }

    public void setOrderDone() {
        // The done flag is set before the data is re-applied, so isLabelMode and any override of
        // updateFromAbstractData already see the order as done.
        m_orderIsDone = true;

        for (AOrderParamItem row: this) {
            // Each row is put into label form and its open dialog is closed, so no editor stays
            // open on a finished order.
            row.setLabel(true);
            row.dismissDialog();
        }

        updateFromAbstractData(lastData());
        mode(3);
    }

    public boolean isOCASecondaryOrder() {
        return provider().isOCASecondaryOrder();
    }

    public boolean isInOcaSecondaryOrderEditMode() {
        return provider().isInOcaSecondaryOrderEditMode();
    }

    public boolean isOcaValidationPreviewRequestInProcess() {
        return provider().isOcaValidationPreviewRequestInProcess();
    }

    public StringBuilder verifyFields() {
        StringBuilder msg = new StringBuilder();

        // An empty list gives an empty message; callers can treat a zero-length result as "all
        // valid".
        final List<AOrderParamItem> invalidItems = getInvalidFieldsList();
        if (!invalidItems.isEmpty()) {
            final int size = invalidItems.size();
            // With one invalid row, its own error text wins. Otherwise the singular template is
            // filled with the field name. If the row has no label, the message stays empty.
            if (size == 1) {
                AOrderParamItem row = invalidItems.get(0);
                OrderParamUiHolder.RowLabelWrapper rl = row.rowLabel();
                if (rl != null) {
                    String rowError = row.errorIfInvalid();
                    if (BaseUtils.isNull(rowError)) {
                        msg.append(L.getString(R.string.CORRECT_ERRORS_BEFORE_SUBMITTING_SINGULAR_V2, getFieldName(row, rl.getText())));
                    } else {
                        msg.append(rowError);
                    }
                }
            } else if (size > 1) {
                msg.append(CORRECT_ERRORS_BEFORE_SUBMITTING_PLURAL).append("\n");
                StringBuilder description = new StringBuilder();
                for (AOrderParamItem row : invalidItems) {
                    OrderParamUiHolder.RowLabelWrapper rl = row.rowLabel();
                    if (rl != null) {
                        BaseUIUtil.addSeparatorIfNeeded(description, "\n");
                        description.append(getFieldName(row, rl.getText()));
                    }
                }
                msg.append(description);
            }
        }
        return msg;
    }

    /**
     * The base version ignores verificationType and reports only field errors.
     */
    public String verify(VerificationType verificationType) {
        return verifyFields().toString();
    }
    public final List<AOrderParamItem> getInvalidFieldsList() {
        final List<AOrderParamItem> list = new ArrayList<>();

        for (AOrderParamItem row : this) {
            // Only rows that ask for verification on transmit are checked, each against its own
            // current value.
            if (row.verifyOnTransmit() && !row.isValidValue(row.getValue())) {
                list.add(row);
            }
        }

        return list;
    }

    public String orderStatus() {
        final AbstractOrderData lastData = lastData();
        if (lastData == null) {
            return null;
        }
        // The status is kept as Object and turned into a string with toString; a null status gives
        // null.
        final Object orderStatus = lastData.getOrderStatus();
        return orderStatus != null ? orderStatus.toString() : null;
    }

    public abstract OrderDataParcelable getParcelable(OrderDataParcelable.ParcelableContext context);

    public void validateOrderTypeAndTif(OrderType orderType, TimeInForce tif) throws InvalidDataException {
        final boolean hasError;
        StringBuilder errorFields = new StringBuilder();

        // Both checks run before anything is thrown, so one exception can report a missing order
        // type and a missing time in force together, joined by ", ".
        if (OrderType.isNull(orderType)) {
            errorFields.append(INVALID).append(" ").append(L.getString(R.string.ORDER_TYPE_2));
        }

        if (tif == null) {
            BaseUIUtil.addSeparatorIfNeeded(errorFields, ", ");
            errorFields.append(INVALID).append(" ").append(L.getString(R.string.TIME_IN_FORCE));
        }

        // The error decision comes only from whether any text was collected.
        hasError = errorFields.length() > 0;

        if (hasError) {
            throw new InvalidDataException(errorFields.toString());
        }
    }

    public boolean isTransmitted() { // transmitted -- means that the order has a status and it is not inactive
        String status = orderStatus();
        return BaseUtils.isNotNull(status) && !BaseUtils.equals(OrderStatus.INACTIVE.getId(), status);
    }

    public boolean isNewOrder() {
        // A new order must be both editable and inactive; with no order data this is false.
        return isEditable() && isInactive();
    }

    public void onOrderSubmitted() {
        // Clears each row's user-changed flag and invalidates it before the quantity-control
        // tracking goes back to NOT_MODIFIED.
        resetChangedByUser();
        setLastModifiedQuantityControl(ControlType.NOT_MODIFIED);
    }

    public void resetChangedByUser() {
        for (AOrderParamItem row : this) {
            row.changedByUser(false);
            row.invalidate();
        }
    }

    public void updateDecorations() {
        for (AOrderParamItem row : this) {
            row.applyRowLabelInvalidDecoration();
        }
    }

    /**
     * Accepts a token as is and unwraps an OrderType to its token. Anything else, including null,
     * is looked up by key through BaseUtils.notNull of the value.
     */
    public static OrderTypeToken detectOrderType(final Object obj) {
        final OrderTypeToken orderTypeToken;
        if (obj instanceof OrderTypeToken) {
            orderTypeToken = (OrderTypeToken) obj;
        } else if (obj instanceof OrderType) {
            orderTypeToken = ((OrderType) obj).token();
        } else {
            orderTypeToken = OrderTypeToken.getByKey(BaseUtils.notNull(obj));
        }
        return orderTypeToken;
    }

    public abstract JSONObject createSecondaryOrderRulesRequestPresets(OrderRulesType orderRulesType, boolean forCashQty);

    public ControlType getLastModifiedQuantityControl() {
        return m_lastModifiedQuantityControl;
    }

    public void setLastModifiedQuantityControl(ControlType controlType) {
        this.m_lastModifiedQuantityControl = controlType;
    }

    public boolean forcePreview() {
        // Preview is forced if any one of the conditions holds. Evaluation stops at the first true
        // one, so the provider record is read only when the feature flag and the crypto check are
        // both false.
        return AllowedFeatures.orderPreviewForcedInAnyCase() || isCrypto() || isDirectedExchangeOrder()
                || OrderRulesResponse.isForcePreview(lastOrderRules());
    }

    public boolean isCrypto() {
        // The simulated-crypto switch makes every order count as crypto, whatever its sec type.
        if (SecType.isCryptoSimulated()) {
            return true;
        }
        return SecType.isCrypto(m_secType);
    }

    public final boolean isDirectedExchangeOrder() {
        // Reads the provider's record without a null check, so the provider must have a record or
        // snapshot when this is called.
        return BaseUtils.isNotNull(provider().getRecordOrSnapshot().directedExchange());
    }

    public final void initSecTypeIfNeeded(Record qt) {
        // The sec type is replaced only while it is unset or unknown. Once a known type is stored,
        // later records do not change it. A null record passes null to SecType.get.
        if (m_secType == null || SecType.isUnknown(m_secType.key())) {
            m_secType = SecType.get(qt != null ? qt.secType() : null);
        }
    }

    public boolean isSimplifiedOrderEntryView() {
        return false;
    }

    public boolean isExerciseOrLapse(){
       return Side.get(side()).isExerciseOrLapse();
    }

    public static List<TimeInForce> fallbackTifsIfNeeded(List<TimeInForce> supportedTIFs) {
        // Supported lists that pass S.isNotNull are returned unchanged.
        if (S.isNotNull(supportedTIFs)) {
            return supportedTIFs;
        }

        final List<TimeInForce> fallback = new ArrayList<>();
        // Each default token becomes a TimeInForce whose second argument is its array index, so
        // DEFAULT_TIFS[0] becomes TimeInForce(key, 0), the next one index 1, and so on.
        for (int index = 0; index < TimeInForceToken.DEFAULT_TIFS.length; index++) {
            final TimeInForceToken timeInForceToken = TimeInForceToken.DEFAULT_TIFS[index];
            fallback.add(new TimeInForce(timeInForceToken.key(), index));
        }
        return fallback;
    }

    public boolean allowOvernightTradingSwitch() {
        return provider().allowOvernightTradingSwitch();
    }

    public void setTransmitSliderBackground(TwsSlider slider) {
        // Only 'B' chooses the buy resources; every other side value uses the sell set for the
        // background, thumb and text colour.
        boolean isBuy = 'B' == m_side;
        int backgroundRes = isBuy ? sliderBuyProgress() : sliderSellProgress();
        slider.sliderBackground(AppCompatResources.getDrawable(slider.getContext(), backgroundRes));
        slider.thumbBackground(new ColorDrawable(isBuy ? sliderThumbBuyColorRes() : sliderThumbSellColorRes()));
        slider.backgroundTextColor(isBuy ? sliderBgTextColorBuyRes() : sliderBgTextColorSellRes());
    }

    public abstract IOrderEditProvider provider();

    public abstract void checkLabels();

    public abstract int sliderBgTextColorBuyRes();
    public abstract int sliderBgTextColorSellRes();
    public abstract int sliderBuyProgress();
    public abstract int sliderSellProgress();
    public abstract int sliderThumbBuyColorRes();
    public abstract int sliderThumbSellColorRes();

    public void updateOcaIntros(boolean visible) {
    }
    public void updateConditionIntros(boolean visible) {
    }
    public boolean isLabelMode() {
        // Rows are shown as labels if any condition holds. For example, before the first rules
        // response, isUpdatedFromRules is false, so the screen stays in label mode even for
        // editable data.
        return !orderTypeIsSupported() || orderIsDone()
                || !isUpdatedFromRules()
                || lastData() == null
                || !lastData().isEditable();
    }

    public void setupFragmentDialogListenerIfNeeded(final Fragment fragment) {
        if (m_ocaController != null) {
            m_ocaController.setupFragmentDialogListenerIfNeeded(fragment);
        }
    }

    /**
     * BasicMode is the default in m_orderTypeAlgoMode. ibAlgo is true for both algo modes, while
     * isAlgoMarket is true only for the market one.
     */
    public enum OrderTypeDropDownMode {
        BasicMode, IbAlgoModeLimit, IbAlgoModeMarket;

        public boolean basic() {
            return this == BasicMode;
        }

        public boolean ibAlgo() {
            return this == IbAlgoModeLimit || this == IbAlgoModeMarket;
        }

        public boolean isAlgoMarket() {
            return this == IbAlgoModeMarket;
        }
    }

    public OrderConditionsController orderConditionsController() {
        return m_orderConditionsController;
    }

    public OneCancelsAnotherController oneCancelsAnotherController() {
        return m_ocaController;
    }

    public OrderTypeDropDownMode orderTypeDropDownMode() {
        return m_orderTypeAlgoMode;
    }

    public void orderTypeDropDownMode(OrderTypeDropDownMode v) {
        m_orderTypeAlgoMode = v;
    }

    public PriceRule priceRule() {
        return m_priceRule;
    }

    public int mode() {
        return m_mode;
    }

    public void mode(int mode) {
        m_mode = mode;
    }

    public boolean orderIsDone() {
        return m_orderIsDone;
    }

    public NestedScrollView scroll() {
        return m_scroll;
    }
}
