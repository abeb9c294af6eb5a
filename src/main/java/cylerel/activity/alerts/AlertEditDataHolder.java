/*
 * Keeps the alert edit form's state: it finds the views on the activity, holds the alert's
 * conditions in memory and tracks whether the user has changed anything. Text set by code goes
 * through fill, which raises m_filling around setText so the shared text watcher does not count it
 * as a user edit. Server data reaches the form through updateFormAlertInfo, restore and
 * restoreFromParcelable. The first of these replaces the fields only while no user change is
 * pending. getAlertInfo builds an AlertInfo from the current views and the condition list. After
 * every change to the list, showConditions rebuilds the condition lines from it.
 */
package cylerel.activity.alerts;

import account.Account;

import alerts.AlertInfo;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.activity.alerts.AlertEntryDataHolder;
import cylerel.shared.activity.alerts.AlertParamsParcelable;
import cylerel.shared.activity.alerts.ConditionInfoParcelableWrapper;
import cylerel.shared.activity.alerts.IAlertEditBaseSubscription;
import cylerel.shared.ui.TextWatcherAdapter;
import cylerel.shared.util.ActivityRequestCodes;

import java.util.ArrayList;

/**
 * The views of the alert edit screen: name, message, e-mail, the conditions (one line each) and
 * the status. Typing, a condition added or changed, or the message editor's result counts as a
 * change by the user. A tap on the message opens the message editor (AlertEditMessageActivity)
 * with the message and e-mail.
 */
public class AlertEditDataHolder implements AlertEntryDataHolder {
    private final View m_content;
    private final EditText m_name;
    private final TextView m_message;
    private final EditText m_email;
    private final LinearLayout m_conditionsView;
    private final TextView m_status;
    private final View m_addCondition;
    /**
     * The condition list that getAlertInfo sends; m_conditionsView only displays it and is rebuilt
     * from it by showConditions.
     */
    private final ArrayList<AlertInfo.ConditionInfo> m_conditions = new ArrayList<>();
    /**
     * Set by the text watcher, by setMessage and by adding or changing a condition; cleared only
     * by resetChangedByUser. While true, updateFormAlertInfo leaves the fields alone.
     */
    private boolean m_changedByUser;
    /**
     * True only for the duration of a setText inside fill, so the watcher can tell code-made text
     * from typing.
     */
    private boolean m_filling;

    public AlertEditDataHolder(Activity activity) {
        m_content = activity.findViewById(R.id.alert_content);
        m_name = activity.findViewById(R.id.alert_name);
        m_message = activity.findViewById(R.id.alert_message);
        m_email = activity.findViewById(R.id.alert_email);
        // The editor receives the current text and e-mail, and is told it may edit only while the
        // e-mail field is enabled, which setAlertDone turns off. Its result returns to the
        // activity under EDIT_ALERT_MESSAGE_REQUEST.
        m_message.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, AlertEditMessageActivity.class)
                .putExtra("cylerel.activity.alerts.text", m_message.getText().toString())
                .putExtra("cylerel.activity.alerts.email", m_email.getText().toString())
                .putExtra("cylerel.activity.alerts.isEditable", m_email.isEnabled()), ActivityRequestCodes.EDIT_ALERT_MESSAGE_REQUEST));
        m_conditionsView = activity.findViewById(R.id.alert_conditions);
        m_status = activity.findViewById(R.id.alert_status);
        m_addCondition = activity.findViewById(R.id.alert_add_condition);
        final TextWatcherAdapter watcher = new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The or keeps an earlier change: the user types (true), then a fill runs
                // (m_filling true, adds false), and the flag stays true.
                m_changedByUser |= !m_filling;
            }
        };
        m_name.addTextChangedListener(watcher);
        m_email.addTextChangedListener(watcher);
    }

    /** An existing alert keeps its name. */
    @Override
    public void setAlertEditMode() {
        m_name.setEnabled(false);
    }

    /** The notice's text and e-mail (the message editor's, when by the user). */
    @Override
    public void setMessage(String text, String email, boolean changedByUser) {
        m_message.setText(text);
        // The e-mail goes through fill, so the watcher ignores it; the caller's changedByUser
        // alone decides whether this counts as a change.
        fill(m_email, email);
        m_changedByUser |= changedByUser;
    }

    /** The account is the one the screen's subscription saves to. */
    @Override
    public void setAccount(Account account) {
    }

    @Override
    public void restoreFromParcelable(AlertParamsParcelable parcelable) {
        fill(m_name, parcelable.name());
        // A null or empty e-mail in the parcelable keeps whatever the field holds instead of
        // blanking it.
        if (parcelable.email() != null && !parcelable.email().isEmpty()) {
            fill(m_email, parcelable.email());
        }
        // Cleared first so a restore replaces the list instead of appending; a null condition list
        // leaves it empty.
        m_conditions.clear();
        if (parcelable.conditions() != null) {
            for (ConditionInfoParcelableWrapper wrapper : parcelable.conditions()) {
                m_conditions.add(wrapper.conditionInfo());
            }
        }
        showConditions();
    }

    @Override
    public void restore(IAlertEditBaseSubscription subscription) {
        // Only an AlertEditSubscription carries a saved form; for any other subscription, or
        // before saveData ran, saved is null and nothing is restored.
        final AlertInfo saved = subscription instanceof AlertEditSubscription ? ((AlertEditSubscription) subscription).savedInfo() : null;
        if (saved != null) {
            show(saved);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        m_content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void addCondition(ConditionInfoParcelableWrapper condition, String logicBind) {
        // The bind is written into the wrapped ConditionInfo itself, and that same object is
        // stored in the list.
        condition.conditionInfo().logicBind(logicBind);
        m_conditions.add(condition.conditionInfo());
        m_changedByUser = true;
        showConditions();
    }

    @Override
    public void changeCondition(int index, ConditionInfoParcelableWrapper condition) {
        // An index outside 0..size-1 or a null condition is ignored, and the changed flag stays as
        // it was.
        if (index >= 0 && index < m_conditions.size() && condition != null) {
            m_conditions.set(index, condition.conditionInfo());
            m_changedByUser = true;
            showConditions();
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public AlertInfo getAlertInfo() {
        final AlertInfo info = new AlertInfo();
        // Name and e-mail are trimmed, the message is not; for example, "  Gold  " becomes "Gold".
        info.name(m_name.getText().toString().trim());
        info.message(m_message.getText().toString());
        info.email(m_email.getText().toString().trim());
        // The list is copied into the new info, but the ConditionInfo objects are the same ones
        // this holder keeps.
        info.conditions().addAll(m_conditions);
        return info;
    }

    @Override
    public boolean isChangedByUser() {
        return m_changedByUser;
    }

    @Override
    public void resetChangedByUser() {
        m_changedByUser = false;
    }

    @Override
    public void updateFormAlertInfo(AlertInfo alertInfo) {
        // The fields are refreshed only while the user has made no change, but the status line is
        // always updated; a null info clears it.
        if (alertInfo != null && !m_changedByUser) {
            show(alertInfo);
        }
        m_status.setText(alertInfo != null ? alertInfo.status() : "");
    }

    /** Conditions are added while the alert can still fire. */
    @Override
    public void checkStates() {
        // Adding conditions follows the e-mail field's enabled state, so after setAlertDone it
        // stays off.
        m_addCondition.setEnabled(m_email.isEnabled());
    }

    /** A done alert is shown as it is, no longer editable. */
    @Override
    public void setAlertDone(AlertInfo alertInfo) {
        m_name.setEnabled(false);
        m_email.setEnabled(false);
        m_addCondition.setEnabled(false);
    }

    /**
     * Name and e-mail go through fill so they are not counted as user changes; the message
     * TextView has no watcher and is set directly.
     */
    private void show(AlertInfo info) {
        fill(m_name, info.name());
        m_message.setText(info.message());
        fill(m_email, info.email());
        m_conditions.clear();
        m_conditions.addAll(info.conditions());
        showConditions();
    }

    /**
     * The watcher runs inside setText, so the flag is already back to false before any later
     * typing.
     */
    private void fill(EditText view, String text) {
        m_filling = true;
        view.setText(text);
        m_filling = false;
    }

    private void showConditions() {
        m_conditionsView.removeAllViews();
        for (AlertInfo.ConditionInfo condition : m_conditions) {
            final TextView line = new TextView(m_conditionsView.getContext());
            // Each line shows conidEx, or the type when conidEx is null, then the operator and the
            // value. For example, "AAPL@SMART", ">=" and "150" give "AAPL@SMART >= 150", while a
            // trade on "*" with no operator or value gives "* ".
            line.setText((condition.conidEx() != null ? condition.conidEx() : condition.type()) + " "
                    + (condition.operator() != null ? condition.operator() + " " : "") + (condition.value() != null ? condition.value() : ""));
            m_conditionsView.addView(line);
        }
    }
}
