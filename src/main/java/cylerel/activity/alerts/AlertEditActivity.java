/*
 * Builds the alert editing screen and hands almost all behaviour to an anonymous AlertEditActLogic
 * subclass. Lifecycle, key, back, dialog and activity-result callbacks are each forwarded to that
 * logic. A new AlertEditSubscription is made only when the screen has none yet, with an alert id
 * of 0 meaning a new alert. Once a new alert is submitted, its id from the subscription's last
 * info becomes the alert this screen edits.
 */
package cylerel.activity.alerts;

import alerts.AlertInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.alerts.AlertEditActLogic;
import cylerel.shared.activity.alerts.AlertEntryDataHolder;
import cylerel.shared.activity.alerts.IAlertEditBaseSubscription;
import cylerel.shared.activity.alerts.IAlertEditProvider;

/**
 * The screen to create or edit an alert; started with the alert to edit under "cylerel.activity.alerts.AlertData"
 * or with the id of an existing alert under "cylerel.act.order.orderId". Back asks to save the changes.
 */
public class AlertEditActivity extends BaseActivity<AlertEditSubscription> implements IAlertEditProvider {
    private AlertEditActLogic m_logic;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.alert_edit);
        // A subscription already held by the screen is reused. The one made here is not stored by
        // this code; getSubscription is what reads it later.
        if (getSubscription() == null) {
            // 0 is the default when the extra is absent, and it is passed on as null, meaning a
            // new alert.
            final long id = getIntent().getLongExtra("cylerel.act.order.orderId", 0);
            new AlertEditSubscription(createSubscriptionKey(), id != 0 ? id : null, getIntent().getStringExtra("cylerel.act.order.account"));
        }
        m_logic = new AlertEditActLogic(this) {
            @Override
            public AlertEntryDataHolder createAlertEntryDataHolder() {
                return new AlertEditDataHolder(AlertEditActivity.this);
            }

            @Override
            public void checkButtons() {
                // Activate and delete are shown only when the alert has an id, either from the
                // start or once a new alert has been saved.
                final int visibility = m_alertId != null ? android.view.View.VISIBLE : android.view.View.GONE;
                m_activate.setVisibility(visibility);
                m_delete.setVisibility(visibility);
            }

            @Override
            public void cancelled() {
            }
        };
        m_logic.init(savedInstanceState);
        findViewById(R.id.alert_add_condition).setOnClickListener(v -> m_logic.showConditionSelect(null));
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_logic.onResumeGuarded();
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        m_logic.onSaveInstanceStateGuarded(outState);
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        super.onActivityResultGuarded(requestCode, resultCode, data);
        m_logic.onActivityResult(requestCode, resultCode, data);
        // The logic sees every result first. Only an accepted message-edit result that carries
        // data then sets the text and email.
        if (requestCode == cylerel.shared.util.ActivityRequestCodes.EDIT_ALERT_MESSAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            m_logic.m_dataHolder.setMessage(data.getStringExtra("cylerel.activity.alerts.text"), data.getStringExtra("cylerel.activity.alerts.email"), true);
        }
    }

    @Override
    public void onDestroyGuarded() {
        // The logic is torn down before the base class's own teardown.
        m_logic.destroy();
        super.onDestroyGuarded();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so whether the screen closes is left to the logic.
        m_logic.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the logic handles the key it returns true, and the base class is then skipped.
        return m_logic.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        final Dialog dialog = m_logic.onCreateDialog(id);
        // A null dialog from the logic falls back to the base class's dialog for that id.
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public android.view.View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public IAlertEditBaseSubscription getTheSubscription() {
        return getSubscription();
    }

    /** The alert's details have come: the screen shows them. */
    @Override
    public void updateFromAlertInfo(AlertInfo alertInfo) {
        m_logic.updateFromAlertInfo(alertInfo);
        m_logic.m_dataHolder.setVisible(true);
    }

    /** A new alert, once saved, is the alert this screen edits. */
    @Override
    public void alertSubmitted() {
        final AlertInfo info = getSubscription().lastInfo();
        // The id is set only while none is held, so later submits keep the first id.
        if (m_logic.m_alertId == null && info != null) {
            m_logic.m_alertId = info.id();
        }
        m_logic.alertSubmitted();
    }
}
