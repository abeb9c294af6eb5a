/*
 * Exposes parent order fields such as side, type, size and tif, a settable dominant price, and an
 * average price that defaults to null.
 */
package cylerel.shared.activity.orders;

public interface IExitStrategyParent
{
	Character side();
	String orderType();
	String account();
	Number getActiveSize();
	Long orderId();
	String tif();
	String secType();
	boolean isInCash();
	String getCalculatedDominantPrice();
	void setCalculatedDominantPrice( String price );
	default String getPositionAveragePrice() {return null;}
}
