/*
 * Exposes the order side and accepts a new order type selection.
 */
package cylerel.shared.activity.orders;

import orders.OrderType;

public interface IOrderEntryHolder {
	char side();

	void setOrderType(OrderType orderType, boolean complexOrder);
}
