/*
 * Keeps the user's MTA alert for the MTA screen. onSubscribe loads it once with a bare request,
 * and saveAlert posts the edited copy as JSON. Both go through send, whose reply replaces
 * m_lastInfo and a fresh deep copy in m_savedInfo, then tells a bound MtaActivity's logic on the
 * UI thread. Contract picks add price conditions to the edited copy. A rollover note waits in
 * m_futRolPending until an activity is bound, and section states are kept only in memory.
 */
package cylerel.activity.mta;

import alerts.AlertInfo;

import android.app.Activity;
import android.app.Dialog;

import command.BaseOkFailCommand;

import control.Control;

import cylerel.app.R;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.alerts.AlertsUtility;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.activity.mta.IMtaSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.util.BaseUIUtil;

import feature.fyi.lib.configuration.FYIConfiguration;

import java.util.HashMap;
import java.util.Map;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MTA screen's subscription: the user's MTA alert at the server ("mta" without tags loads it,
 * "mta" with JSON_PAYLOAD {email, conditions} saves it; each reply carries the alert as the server
 * keeps it, with "defaultDelivery"), the edited copy of it and the sections' states.
 */
public class MtaSubscription extends StatefullSubscription implements IMtaSubscription {
    /**
     * The alert as the server last returned it; volatile because the reply callback writes it and
     * the screen reads it.
     */
    private volatile AlertInfo m_lastInfo;
    /**
     * The editable copy; it is rebuilt from each reply, so edits not yet saved are replaced
     * whenever a reply arrives.
     */
    private AlertInfo m_savedInfo;
    /**
     * Open state per section index; null from getSectionState means the screen never set that
     * section.
     */
    private final Map<Integer, Boolean> m_sections = new HashMap<>();
    /**
     * Set by showFutRolDlg and cleared only when the dialog is actually shown on a bound activity.
     */
    private volatile boolean m_futRolPending;

    public MtaSubscription(SubscriptionKey key) {
        super(key);
        SubscriptionMgr.setSubscription(this);
    }

    @Override
    protected void onSubscribe() {
        // Loads only while nothing has arrived yet; a later subscribe keeps the stored alert and
        // any edits.
        if (m_lastInfo == null) {
            send(new BaseMessage(AlertsUtility.UpdateMtaState.MTA_TRADE_ALERT_TYPE), null);
        }
    }

    @Override
    protected void onUnsubscribe() {
    }

    @Override
    public void saveAlert(boolean closeAfter, Runnable onDone) {
        BaseMessage msg = new BaseMessage(AlertsUtility.UpdateMtaState.MTA_TRADE_ALERT_TYPE);
        // The whole edited alert goes out, email, every condition and defaultDelivery, not only
        // the changes.
        msg.add(FixTags.JSON_PAYLOAD.mkTag(toJson(m_savedInfo).toString()));
        // With closeAfter and no callback, FINISH_ACTIVITY_TASK runs after the reply; a given
        // onDone is used even when closeAfter is true; with neither, nothing runs.
        send(msg, closeAfter && onDone == null ? FINISH_ACTIVITY_TASK : onDone);
    }

    /** Sends the request; the alert of the reply is the last info, and a copy of it the edited one. */
    private void send(BaseMessage msg, Runnable onDone) {
        msg.addRequestId();
        Control.instance().sendMessage(msg, new BaseOkFailCommand() {
            @Override
            public void ok(MessageProxy message) {
                try {
                    AlertInfo info = fromJson(new JSONObject(FixTags.JSON_PAYLOAD.get(message.idMap())));
                    m_lastInfo = info;
                    // Round-tripping through toJson and fromJson makes a deep copy, so edits to
                    // m_savedInfo never change m_lastInfo.
                    m_savedInfo = fromJson(toJson(info));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // The bound activity gets alertSubmited only when it is an MtaActivity; onDone
                // runs either way.
                tryToRunInUI(() -> {
                    Activity activity = activity();
                    if (activity instanceof MtaActivity) {
                        ((MtaActivity) activity).logic().alertSubmited();
                    }
                    if (onDone != null) {
                        onDone.run();
                    }
                });
            }

            @Override
            public void fail(String text) {
                // A failed request only shows the text; the stored alert and the edited copy stay
                // as they were.
                showToast(text);
            }
        });
    }

    @Override
    public void setSectionState(int sectionIndex, Boolean state) {
        m_sections.put(sectionIndex, state);
    }

    @Override
    public Boolean getSectionState(int sectionIndex) {
        return m_sections.get(sectionIndex);
    }

    @Override
    public AlertInfo lastInfo() {
        return m_lastInfo;
    }

    /** The edited alert, or null until the server's has come. */
    @Override
    public AlertInfo getOrCreateSavedInfo() {
        return m_savedInfo;
    }

    @Override
    public Dialog futureRolloverDialog() {
        Activity activity = activity();
        // Dismissing removes dialog 72, the id showPendingFutRol shows, so a later request builds
        // the dialog anew.
        return BaseUIUtil.createMessageDialog(activity, R.string.MTA_FUTURE_ROLLOVER, () -> activity.removeDialog(72));
    }

    @Override
    public FYIConfiguration fyiPushTradeConfiguration() {
        return null;
    }

    /** The rollover note (dialog 72): now, or once the screen is bound again (a pick comes back while it is paused). */
    @Override
    public void showFutRolDlg() {
        // The flag outlives an unbound screen; bind() shows the pending note once an activity
        // attaches.
        m_futRolPending = true;
        tryToRunInUI(this::showPendingFutRol);
    }

    @Override
    public void bind(Activity activity) {
        super.bind(activity);
        // Shows a note that was asked for while no activity was bound.
        tryToRunInUI(this::showPendingFutRol);
    }

    private void showPendingFutRol() {
        Activity activity = activity();
        if (m_futRolPending && activity != null) {
            m_futRolPending = false;
            activity.showDialog(72);
        }
    }

    /** The contract joins the edited alert with a price-move condition. */
    @Override
    public void selectedContract(ContractSelectedParcelable contract) {
        // A pick made before the server's alert has arrived is dropped.
        if (m_savedInfo != null) {
            AlertInfo.ConditionInfo condition = new AlertInfo.ConditionInfo();
            condition.type(alerts.ConditionType.CONDITION_PRICE.key());
            condition.conidEx(contract.conidExch());
            condition.contractDescription(contract.contractInfo().symbol());
            // The new condition is a price move of 5 with operator "%".
            condition.operator("%");
            condition.value("5");
            m_savedInfo.conditions().add(condition);
        }
    }

    private static JSONObject toJson(AlertInfo info) {
        try {
            JSONArray conditions = new JSONArray();
            for (AlertInfo.ConditionInfo condition : info.conditions()) {
                // contractDescription goes out under "description", the key fromJson reads it back
                // from.
                conditions.put(new JSONObject().put("type", condition.type()).put("conidEx", condition.conidEx())
                        .put("description", condition.contractDescription())
                        .put("operator", condition.operator()).put("value", condition.value()));
            }
            return new JSONObject().put("email", info.email()).put("conditions", conditions)
                    .put("defaultDelivery", info.isDefaultDeliveryAvailable());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static AlertInfo fromJson(JSONObject json) throws JSONException {
        AlertInfo info = new AlertInfo();
        // Missing string keys give null and a missing defaultDelivery gives false, but a missing
        // "conditions" array throws JSONException, which send turns into IllegalStateException.
        info.email(json.optString("email", null));
        info.defaultDeliveryAvailable(json.optBoolean("defaultDelivery"));
        JSONArray conditions = json.getJSONArray("conditions");
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject item = conditions.getJSONObject(i);
            AlertInfo.ConditionInfo condition = new AlertInfo.ConditionInfo();
            condition.type(item.optString("type", null));
            condition.conidEx(item.optString("conidEx", null));
            condition.contractDescription(item.optString("description", null));
            condition.operator(item.optString("operator", null));
            condition.value(item.optString("value", null));
            info.conditions().add(condition);
        }
        return info;
    }
}
