/*
 * Single callback asking the implementer to refresh contract orders.
 */
package cylerel.shared.activity.orders;

public interface IContractOrdersListener
{
	void updateContactOrders();
}
