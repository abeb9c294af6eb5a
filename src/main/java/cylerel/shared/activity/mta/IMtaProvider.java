/*
 * Host side of the MTA screen: it gives access to the activity, views, logger and subscription,
 * and takes alert, contract and submission notifications.
 */
package cylerel.shared.activity.mta;

import alerts.AlertInfo;

import android.app.Activity;
import android.view.View;

import com.connection.util.ILog;

public interface IMtaProvider {
    ILog logger();
    Activity getActivity();
    View findViewById(int resId);
    View requireViewById(int resId);
    IMtaSubscription subscription();
    void updateFromAlertInfo(AlertInfo info);
    void addContract();
    void alertSubmited();
}
