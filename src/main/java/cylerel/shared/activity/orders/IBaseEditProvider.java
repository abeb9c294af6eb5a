package cylerel.shared.activity.orders;

import android.app.Activity;
import android.view.View;

/**
 * Minimal contract for screens that edit an order: sync from order data, look up views, and report
 * request failures.
 */
public interface IBaseEditProvider
{
	void updateMainOrderFromOrderData();

	// find orderActivity view by id
	// for subscription activities/fragments it will find views in this activity
	// for orderEntry fragments it will find views in orderEntry activity
	View findViewById(int id);
	Activity getActivity();
	void orderRequestFailed(final String errorMessage);
}
