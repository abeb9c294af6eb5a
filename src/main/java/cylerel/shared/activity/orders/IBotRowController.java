/*
 * Row controller that adds nothing to SimpleController; its setContainerVisible override only
 * delegates to the superclass.
 */
package cylerel.shared.activity.orders;

import android.app.Activity;
import android.view.View;

public class IBotRowController  extends SimpleController
{

	public IBotRowController(View anchorView, Activity activity, AOrderParamItem.OrderChangeCallback callback) {
		super(anchorView, activity, callback);
	}

	@Override public void setContainerVisible(boolean visible) {
		super.setContainerVisible(visible);
	}
}
