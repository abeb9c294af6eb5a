package cylerel.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.alerts.AlertEditMessageActLogic;
import cylerel.shared.activity.alerts.IAlertEditMessageProvider;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The screen that edits an alert's notice text and e-mail (AlertEditMessageActLogic), started by
 * the alert editor. Done on the e-mail, or Save in the exit dialog (id 4) that back shows after a
 * change, hands both back.
 */
public class AlertEditMessageActivity extends BaseActivity<BaseSubscription> implements IAlertEditMessageProvider {
    private AlertEditMessageActLogic m_logic;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.alert_edit_message);
        m_logic = new AlertEditMessageActLogic(this);
        m_logic.init();
    }

    @Override
    public void onBackPressed() {
        m_logic.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return m_logic.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        final Dialog dialog = m_logic.onCreateDialog(id);
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void showTheDialog(int id) {
        showDialog(id);
    }
}
