package cylerel.shared.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The screen that edits an alert's message and email, as AlertEditMessageActLogic sees it.
 */
public interface IAlertEditMessageProvider {
    Activity getActivity();

    Intent getIntent();

    View findViewById(int id);

    void setResult(int resultCode);

    void setResult(int resultCode, Intent data);

    /** Shows the managed dialog with this id. */
    void showTheDialog(int id);
}
