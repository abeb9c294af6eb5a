/*
 * An order type drop-down for order entry that adds restrictions for the parent order of a
 * one-cancels-another group. The order counts as an OCA parent when the holder's OCA controller
 * has a group and the order is not the secondary one. Such a parent rejects any algo strategy, as
 * well as the market-on-close and limit-on-close types. isValidValue and errorIfInvalid share
 * these predicates so that a rejection always comes with its message. verifyRestrictionWithOca
 * reports the same conditions through an alert.
 */
package cylerel.shared.activity.orders;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.AlertDialogFragment;

import java.util.ArrayList;

import orders.OrderType;
import orders.OrderTypeToken;

public abstract class OeOrderTypeDropDown extends OrderTypeDropDown {

	public final OrderEntryDataHolder m_holder;

	public OeOrderTypeDropDown(IActivityAndContentViewProvider acvProvider, ArrayList orderTypes, View view, OrderChangeCallback callback,
			OrderEntryDataHolder holder) {
		super(acvProvider, orderTypes, view, callback);
		m_holder = holder;
	}

	@Override
	public boolean isValidValue(OrderType val) {
		// The OCA checks come first, so they override the LIMIT and MARKET allowance for algo
		// strategies below.
		if (isOcaParentAndAlgoSelected()) {
			return false;
		}
		if (isOcaParentAndOrderTypeIsNotCompatible(val)) {
			return false;
		}
		// Under an algo strategy, LIMIT and MARKET are accepted without the superclass check; any
		// other type still goes through super.isValidValue.
		if (isIbAlgoStrategy() && val != null && (BaseUtils.equals(val.token(), OrderTypeToken.LIMIT) || BaseUtils.equals(val.token(), OrderTypeToken.MARKET))) {
			return true;
		}
		return super.isValidValue(val);
	}

	@Override
	public String errorIfInvalid() {
		if (isOcaParentAndAlgoSelected()) {
			return L.getString(R.string.OCA_ORDERS_NOT_COMPATIBLE_WITH_ALGO);
		}
		if (isOcaParentAndOrderTypeIsNotCompatible(getValue())) {
			// Calling getValue().token() is reached only when
			// isOcaParentAndOrderTypeIsNotCompatible found the value non-null by OrderType.isNull.
			return String.format(L.getString(R.string.OCA_ORDERS_NOT_COMPATIBLE_WITH), getValue().token().displayName());
		}
		return super.errorIfInvalid();
	}

	public final boolean isOcaParentAndAlgoSelected() {
		return isOcaParentOrder() && isIbAlgoStrategy();
	}

	public final boolean isOcaParentAndOrderTypeIsNotCompatible(OrderType val) {
		return isOcaParentOrder() && !OrderType.isNull(val) && (BaseUtils.equals(val.token(), OrderTypeToken.MARKETONCLOSE) || BaseUtils.equals(
				val.token(), OrderTypeToken.LIMITONCLOSE));
	}

	public final boolean isOcaParentOrder() {
		OneCancelsAnotherController oneCancelsAnotherController = m_holder.oneCancelsAnotherController();
		return oneCancelsAnotherController != null && oneCancelsAnotherController.hasGroup() && !m_holder.isOCASecondaryOrder();
	}

	public void verifyRestrictionWithOca() {
		if (isOcaParentAndAlgoSelected()) {
			showAlertDialog(L.getString(R.string.OCA_ORDERS_NOT_COMPATIBLE_WITH_ALGO));
			return;
		}
		OrderType orderType = m_holder.orderType();
		// This checks the holder's order type, not this drop-down's current value.
		if (orderType != null && isOcaParentAndOrderTypeIsNotCompatible(orderType)) {
			showAlertDialog(String.format(L.getString(R.string.OCA_ORDERS_NOT_COMPATIBLE_WITH), orderType.token().displayName()));
		}
	}

	public final void showAlertDialog(String msg) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		Bundle bundle = AlertDialogFragment.createFragmentBundle(0, null, msg, L.getString(R.string.OK), null);
		alertDialogFragment.setArguments(bundle);
		// The provider's activity must be a FragmentActivity, because it is cast to one to reach
		// the support fragment manager.
		FragmentActivity activity = (FragmentActivity) acvProvider().getActivity();
		alertDialogFragment.show(activity.getSupportFragmentManager(), null);
	}
}
