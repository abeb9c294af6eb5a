/*
 * Single setter receiving an order size as a double.
 */
package cylerel.shared.activity.orders;

public interface IOrderSizeAcceptor {
	void setOrderSize(double orderSize);
}
