/*
 * Sends the alert screen's requests through Control and turns each reply into an AlertInfo. The
 * alert id lives in the shared logic's alertDetRequest: a null id means a new alert, and
 * onSubscribe then loads nothing. Each reply that carries a description rebuilds m_lastInfo and
 * stores its id there. Back on the UI thread, create and activate replies go to onAlertSubmitted,
 * and other replies refresh the form from m_lastInfo. saveData keeps a snapshot of the form that
 * AlertEditDataHolder.restore reads back.
 */
package cylerel.activity.alerts;

import account.Account;

import alerts.AlertInfo;
import alerts.AlertStatus;

import android.app.Activity;
import android.content.Intent;

import command.BaseOkFailCommand;

import control.Control;

import cylerel.app.R;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.alerts.AlertEditBaseSubscriptionLogic;
import cylerel.shared.activity.alerts.AlertEntryDataHolder;
import cylerel.shared.activity.alerts.IAlertEditBaseSubscription;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.BaseUIUtil;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subscription of the alert edit screen. It loads the alert's details ("AD" with the alert id
 * in ORDER_ID, its notice's text in TEXT), saves the alert ("AC": its name, message, e-mail and conditions as JSON in JSON_PAYLOAD,
 * ORDER_ID when it exists, ALERT_ACTIVE for a new state), activates or deactivates it ("AA") and
 * deletes it ("AX"). Each reply carries the alert as the server keeps it.
 */
public class AlertEditSubscription extends StatefullSubscription implements IAlertEditBaseSubscription {
    /**
     * Holds the alert id and the screen-side callbacks (onAlertSubmitted, updateFromAlertInfo)
     * used by send.
     */
    private final AlertEditBaseSubscriptionLogic m_logic = new AlertEditBaseSubscriptionLogic(this);
    /**
     * An account given by the caller; when null, createActivateAlert falls back to the current
     * account.
     */
    private final String m_account;
    /**
     * Volatile because it is written in the reply callback and read from UI-thread code and
     * lastInfo.
     */
    private volatile AlertInfo m_lastInfo;
    /**
     * The form as it was when saveData last ran, or null before that.
     */
    private AlertInfo m_savedInfo;

    public AlertEditSubscription(SubscriptionKey key, Long alertId, String account) {
        super(key);
        m_logic.alertDetRequest().alertId(alertId);
        m_account = account;
        // The subscription registers itself as it is built, before any request is sent.
        SubscriptionMgr.setSubscription(this);
    }

    @Override
    protected void onSubscribe() {
        final Long id = m_logic.alertDetRequest().alertId();
        // No details request for a new alert; its id appears only after the first "AC" reply.
        if (id != null) {
            final BaseMessage msg = new BaseMessage("AD");
            msg.add(FixTags.ORDER_ID.mkTag(id));
            send(msg, null, null);
        }
    }

    @Override
    protected void onUnsubscribe() {
    }

    @Override
    public AlertInfo lastInfo() {
        return m_lastInfo;
    }

    /** What the screen showed when it was last saved, or null. */
    public AlertInfo savedInfo() {
        return m_savedInfo;
    }

    @Override
    public void saveData(AlertEntryDataHolder dataHolder) {
        // A snapshot of the form, so the data holder can refill the same values later through
        // restore.
        m_savedInfo = dataHolder.getAlertInfo();
    }

    @Override
    public void createActivateAlert(boolean create, AlertInfo info, boolean showMessage, Boolean newActive, Runnable alertCreatedAction) {
        final BaseMessage msg = new BaseMessage("AC");
        // Only an existing alert is named by ORDER_ID; for a new one, the id is taken from the
        // reply in send.
        if (!create) {
            msg.add(FixTags.ORDER_ID.mkTag(info.id()));
        }
        final Account account = Control.instance().account();
        // The account comes from the constructor first, then from the current account's
        // accountOrAllocId; if neither exists, no ACCOUNT tag is sent.
        final String accountId = m_account != null ? m_account : account != null ? account.accountOrAllocId() : null;
        if (accountId != null) {
            msg.add(FixTags.ACCOUNT.mkTag(accountId));
        }
        // A null newActive sends no ALERT_ACTIVE tag at all.
        if (newActive != null) {
            msg.add(FixTags.ALERT_ACTIVE.mkTag(newActive));
        }
        msg.add(FixTags.JSON_PAYLOAD.mkTag(toJson(info).toString()));
        // The saved toast appears only when showMessage is true; alertCreatedAction runs after the
        // screen update in send.
        send(msg, showMessage ? L.getString(R.string.ALERT_SAVED) : null, alertCreatedAction);
    }

    @Override
    public void activateDeactivateAlert(Long alertId, boolean active, boolean showMessage) {
        final BaseMessage msg = new BaseMessage("AA");
        msg.add(FixTags.ORDER_ID.mkTag(alertId));
        msg.add(FixTags.ALERT_ACTIVE.mkTag(active));
        send(msg, showMessage ? L.getString(R.string.ALERT_SAVED) : null, null);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /** Opens the condition editor for a new condition, on the contract of the name if given. */
    @Override
    public void selectCondition(String contractName) {
        final Activity activity = activity();
        if (activity != null) {
            final Intent intent = new Intent(activity, ConditionEditActivity.class);
            intent.putExtra("cylerel.activity.alerts.ContractName", contractName);
            activity.startActivityForResult(intent, ActivityRequestCodes.ADD_CONDITION_REQUEST);
        }
    }

    @Override
    public IConfirmDelete confirmDeleteState() {
        // The dialog is built on the UI thread; only Delete sends "AX". With finishOnDelete,
        // FINISH_ACTIVITY_TASK runs as the done action once the reply arrives.
        return (alertId, finishOnDelete) -> tryToRunInUI(() -> BaseUIUtil.createDialogBuilder(activity())
                .setMessage(R.string.ALERT_DELETE_CONFIRM)
                .setPositiveButton(R.string.DELETE, (dialog, which) -> {
                    final BaseMessage msg = new BaseMessage("AX");
                    msg.add(FixTags.ORDER_ID.mkTag(alertId));
                    send(msg, null, finishOnDelete ? FINISH_ACTIVITY_TASK : null);
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show());
    }

    /** Sends the request; a reply with the alert makes it the last info and updates the screen. */
    private void send(BaseMessage msg, final String doneMessage, final Runnable onDone) {
        // Decided from the request type before sending: "AC" and "AA" replies go to
        // onAlertSubmitted, while "AD" and "AX" replies refresh the form from m_lastInfo, if any.
        final boolean submit = "AC".equals(msg.type()) || "AA".equals(msg.type());
        Control.instance().sendMessage(msg, new BaseOkFailCommand() {
            @Override
            public void ok(MessageProxy message) {
                // A reply without ORDER_DESCRIPTION keeps the previous m_lastInfo. Storing the
                // reply's id lets a later onSubscribe load an alert that was just created.
                if (FixTags.ORDER_DESCRIPTION.get(message.idMap()) != null) {
                    m_lastInfo = fromMessage(message);
                    m_logic.alertDetRequest().alertId(m_lastInfo.id());
                }
                // On the UI thread the order is: screen update first, then the toast, then onDone.
                tryToRunInUI(() -> {
                    if (submit) {
                        m_logic.onAlertSubmitted();
                    } else if (m_lastInfo != null) {
                        m_logic.updateFromAlertInfo(m_lastInfo);
                    }
                    if (doneMessage != null) {
                        showMessage(doneMessage);
                    }
                    if (onDone != null) {
                        onDone.run();
                    }
                });
            }

            @Override
            public void fail(String text) {
                // A failure shows a toast with the logic's title prefix; onDone does not run.
                showMessage(L.getString(m_logic.failedAlertTitleRes()) + ": " + text);
            }
        });
    }

    /**
     * Builds the request payload: an object with name, message, e-mail and a conditions array of
     * type, conidEx, operator, value and logicBind. With org.json, a null value removes its key.
     */
    private static JSONObject toJson(AlertInfo info) {
        try {
            final JSONArray conditions = new JSONArray();
            for (AlertInfo.ConditionInfo condition : info.conditions()) {
                conditions.put(new JSONObject().put("type", condition.type()).put("conidEx", condition.conidEx())
                        .put("operator", condition.operator()).put("value", condition.value())
                        .put("logicBind", condition.logicBind()));
            }
            return new JSONObject().put("name", info.name()).put("message", info.message()).put("email", info.email()).put("conditions", conditions);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no handler.
            throw new IllegalStateException(e);
        }
    }

    private static AlertInfo fromMessage(MessageProxy message) {
        final AlertInfo info = new AlertInfo();
        info.id(FixTags.ORDER_ID.get(message.idMap()));
        info.name(FixTags.ORDER_DESCRIPTION.get(message.idMap()));
        info.email(FixTags.EMAIL_ADDRESS.get(message.idMap()));
        info.message(FixTags.TEXT.get(message.idMap()));
        info.active(FixTags.ALERT_ACTIVE.isTrue(message.idMap()));
        info.status(FixTags.ORDER_STATUS.get(message.idMap()));
        // triggered is derived rather than sent: it is true only when the status equals
        // AlertStatus.TRIGGERED.
        info.triggered(AlertStatus.TRIGGERED.equals(info.status()));
        try {
            // In the reply, JSON_PAYLOAD is read as a bare array of conditions, unlike the object
            // that toJson sends.
            final JSONArray conditions = new JSONArray(FixTags.JSON_PAYLOAD.get(message.idMap()));
            for (int i = 0; i < conditions.length(); i++) {
                final JSONObject json = conditions.getJSONObject(i);
                final AlertInfo.ConditionInfo condition = new AlertInfo.ConditionInfo();
                // optString with a null fallback leaves a missing key as null, which
                // showConditions then skips or replaces.
                condition.type(json.optString("type", null));
                condition.conidEx(json.optString("conidEx", null));
                condition.operator(json.optString("operator", null));
                condition.value(json.optString("value", null));
                condition.logicBind(json.optString("logicBind", null));
                info.conditions().add(condition);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }
}
