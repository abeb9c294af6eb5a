package cylerel.shared.activity.orders;

import java.util.Map;

public interface IOrderSubscription
{
	void submitWarningsState(final Map warnings, final Long orderId, final Long parentOrderId, final String ocaGroupId, final String orderStatus);

	void setHourglassState();

	void clearHourglassStateIfNeeded();

	/** when we fail to receive orders show the error message */
	default void onOrderStatusRequestFailed(final String errorMessage) {
		// The default routes order status failures to setMessageState. Implementations may
		// override it for other handling.
		setMessageState(errorMessage);
	}

	void setMessageState(final String msg);
}
