/*
 * Alert-editing subscription logic that forwards incoming alert info and submission notices to the
 * current activity, but only when it implements IAlertEditProvider; otherwise they are dropped. It
 * also provides the alert-details request object and the failure dialog's title and id.
 */
package cylerel.shared.activity.alerts;

import alerts.AlertDetails;
import alerts.AlertInfo;

import android.app.Activity;

import cylerel.shared.R;
import cylerel.shared.activity.base.StatefullSubscription;

public class AlertEditBaseSubscriptionLogic extends AlertEditorSubscriptionLogic {
	
	/**
	 * One request instance is created per subscription and returned on every alertDetRequest call.
	 */
	public final AlertDetails m_alertDetailsRequest = new AlertDetails(); 

	public AlertEditBaseSubscriptionLogic(StatefullSubscription subscription) {
		super(subscription);
	}

	@Override
	public void updateFromAlertInfo(final AlertInfo alertInfo) {
		final Activity activity = activity();
		if (activity != null && activity instanceof IAlertEditProvider) {
			((IAlertEditProvider)activity).updateFromAlertInfo(alertInfo);
		}
    }

	@Override
	public void onAlertSubmitted() {
		final Activity activity = activity();
		if (activity instanceof IAlertEditProvider) {
			((IAlertEditProvider)activity).alertSubmitted();
		}
	}

	@Override
	public AlertDetails alertDetRequest() {
		return m_alertDetailsRequest;
	}

	@Override
	public int failedAlertTitleRes() {
		return R.string.FAILED_TO_SAVE_ALERT;
	}

	@Override
	public int failedAlertDlgId() {
		return 59;
	}

}
