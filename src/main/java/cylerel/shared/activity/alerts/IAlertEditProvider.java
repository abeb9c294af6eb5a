package cylerel.shared.activity.alerts;

import alerts.AlertInfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The alert edit screen, as AlertEditActLogic and its subscription logic see it.
 */
public interface IAlertEditProvider {
    Activity getActivity();

    Intent getIntent();

    View findViewById(int id);

    void finish();

    /** Shows the managed dialog with this id. */
    void showDialog(int id);

    IAlertEditBaseSubscription getTheSubscription();

    void updateFromAlertInfo(AlertInfo alertInfo);

    void alertSubmitted();
}
