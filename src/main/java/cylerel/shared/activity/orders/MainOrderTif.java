/*
 * Drives the main time-in-force drop-down of order entry and checks each TIF against the order
 * type currently held by the holder. isValidValue and errorIfInvalid both use acceptsByOrderType,
 * which compares the TIF's supported order types with holder().orderTypeToken(). For new market
 * orders, applyDefaultValueRestriction uses getForceSelectedTif to impose the market TIF preset
 * from the order rules. It then replays onSelected so that dependent fields react. Outside-RTH and
 * price-management-algo visibility are decided by the holder from the order type and the current
 * TIF.
 */
package cylerel.shared.activity.orders;

import android.view.View;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import java.util.ArrayList;
import java.util.List;

import orders.AbstractOrderData;
import orders.OrderParamItemDescription;
import orders.OrderPresets;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.TimeInForce;
import orders.TimeInForceToken;

import utils.S;

public class MainOrderTif extends OeTifDropDown {

	public MainOrderTif(final OrderEntryDataHolder holder, final IActivityAndContentViewProvider acvProvider, final ArrayList tifs, final View view,
			final OrderChangeCallback callback) {
		super(holder, acvProvider, tifs, view, callback, "OE regular TIF");
		filter(new OrderEntryTifMainFilter(holder));
	}

	@Override
	public boolean verifyOnTransmit() {
		// Transmission is also verified whenever simplifiedMode() holds, even if the superclass
		// would not ask for it.
		return super.verifyOnTransmit() || simplifiedMode();
	}

	@Override
	public OrderParamItemDescription getFieldDescription() {
		return BaseOrderEntryDataHolder.FIELD_TIF;
	}

	@Override
	public boolean checkTransmitted() {
		return holder().isTransmitted();
	}

	@Override
	public void checkVisibility() {
		super.checkVisibility();
		// Runs after super.checkVisibility. The drop-down is hidden for exercise or lapse orders,
		// and also in the simplified order entry view once a valid TIF is already set.
		setContainerVisible(!holder().isExerciseOrLapse() && !(holder().isSimplifiedOrderEntryView() && hasValidValue()));
	}

	@Override
	public boolean getORTHVisibility() {
		return holder().isShowORTH(holder().getOrderType(), getValue());
	}

	@Override
	public Object getOutsideRTHFromData(final AbstractOrderData data) {
		return data.getOutsideRTH();
	}

	@Override
	public boolean isOutsideRTHLabel() {
		// Shown as a label when this drop-down is a label, or when the holder's mode() is anything
		// other than 1.
		return isLabel() || holder().mode() != 1;
	}

	@Override
	public boolean getUseAlgoVisibility() {
		return holder().isShowUseAlgo(holder().getOrderType(), getValue());
	}

	@Override
	public boolean isUsePriceManagementAlgoLabel() {
		return isLabel();
	}

	@Override
	public Object getUsePriceManagementAlgoFromData(final AbstractOrderData data) {
		return data.getUsePriceManagementAlgo();
	}

	@Override
	public void onResetSelectedValue(final TimeInForce oldVal, final TimeInForce newVal) {
		// onSelected fires only on a real change as judged by BaseUtils.equals, so resetting to
		// the same TIF triggers no dependent updates.
		if (!BaseUtils.equals(oldVal, newVal)) {
			onSelected(oldVal, newVal);
		}
	}

	@Override
	public boolean isValidValue(TimeInForce tif) {
		// also check for basic validity here - by contract, null value may be not valid
		boolean isValid = super.isValidValue(tif);
		if (!isValid) {
			return false;
		}

		// validity according to existing supported orders
		List orderTypes = tif != null ? tif.supportedOrderTypes() : null;
		// The && binds tighter than the ||. A TIF passes when its supported order types accept the
		// holder's order type. For an order that is not new, it also passes if it is merely not
		// TimeInForce.isInvalid, so an existing order can keep a TIF whose list lacks the current
		// type.
		return super.isValidValue(tif) && acceptsByOrderType(orderTypes, holder().orderTypeToken()) || !TimeInForce.isInvalid(tif) &&
				!holder().isNewOrder();
	}

	@Override
	public String errorIfInvalid() {
		String error = super.errorIfInvalid();
		if (BaseUtils.isNotNull(error)) {
			return error;
		}

		TimeInForce tif = getValue();
		TimeInForceToken token = null;
		if (tif != null) {
			token = tif.token();
		}
		List orderTypeTokens = null;
		if (tif != null) {
			orderTypeTokens = tif.supportedOrderTypes();
		}

		OrderTypeToken orderTokenUnderValidation = holder().orderTypeToken();

		// Only a non-null TIF can fail here, and unlike isValidValue this check makes no exception
		// for orders that are not new.
		if (token != null && !acceptsByOrderType(orderTypeTokens, orderTokenUnderValidation)) {
			return L.getString(R.string.TIF_IS_NOT_PERMITTED_FOR_ORDER_TYPE_ERROR, token.displayName(), token.key(), orderTokenUnderValidation.displayName(),
					orderTokenUnderValidation.displayShortName());
		}

		return null;
	}

	public static boolean acceptsByOrderType(List orderTypes, OrderTypeToken orderTypeToken) {
		// The order type is accepted when S.isNull holds for the list, or when the list contains
		// the token.
		return S.isNull(orderTypes) || orderTypes.contains(orderTypeToken);
	}

	@Override
	public boolean resetSelectedValueIfOutOfRange() {
		return false;
	}

	public void applyDefaultValueRestriction() {

		if (!holder().isNewOrder()) { // only new order entry has restrictions
			return;
		}

		TimeInForce forceSelectedTif = getForceSelectedTif(orderRules(), data(), holder().isNewOrder(), holder().orderTypeToken());
		if (forceSelectedTif != null) {
			TimeInForce prevValue = getValue();
			setValue(forceSelectedTif);
			resetSpinnerEditor();
			// The changedByUser flag is captured before onSelected and restored after it, so the
			// forced default leaves that flag as it was.
			boolean wasChangedByUser = changedByUser();
			onSelected(prevValue, getValue());
			changedByUser(wasChangedByUser);
		}
	}

	public static TimeInForce getForceSelectedTif(OrderRulesResponse orderRules, List tIFs, boolean isNewOrder, OrderTypeToken orderType) {
		// Only new market orders get a forced TIF; every other case returns null, and
		// applyDefaultValueRestriction then changes nothing.
		if (isNewOrder && OrderTypeToken.MARKET == orderType) {
			String mktTif = null;
			OrderPresets presets = orderRules != null ? orderRules.orderPresets() : null;
			if (presets != null) {
				mktTif = presets.mktTif();
			}

			if (BaseUtils.isNotNull(mktTif)) {
				S.log("MainOrderTif.getForceSelectedTif:" + mktTif);
				// The preset key is first matched in the list offered to this drop-down, and only
				// then in the full list from the order rules.
				TimeInForce tif = (TimeInForce) OrderUtils.findTif(tIFs, mktTif).paramValue();

				// if item is found in the given list, return it
				if (!TimeInForce.isInvalid(tif)) {
					return tif;
				}

				// otherwise look it up in the full list from the order rules
				List list = orderRules != null ? orderRules.tifs() : null;
				return (TimeInForce) OrderUtils.findTif(list, mktTif).paramValue();
			}
		}

		return null;
	}

}
