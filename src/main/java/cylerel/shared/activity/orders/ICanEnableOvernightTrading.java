/*
 * Single callback for switching the implementer to overnight trading.
 */
package cylerel.shared.activity.orders;

public interface ICanEnableOvernightTrading
{
	void switchToOvernightTrading();
}
