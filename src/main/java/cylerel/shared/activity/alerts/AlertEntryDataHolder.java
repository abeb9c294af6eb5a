package cylerel.shared.activity.alerts;

import account.Account;

import alerts.AlertInfo;

/**
 * The editor views of one alert: its name, message, e-mail, account and conditions, as
 * AlertEditActLogic fills and reads them.
 */
public interface AlertEntryDataHolder {
    void setAlertEditMode();

    void setMessage(String text, String email, boolean changedByUser);

    void setAccount(Account account);

    void restoreFromParcelable(AlertParamsParcelable parcelable);

    void restore(IAlertEditBaseSubscription subscription);

    void setVisible(boolean visible);

    void addCondition(ConditionInfoParcelableWrapper condition, String logicBind);

    void changeCondition(int index, ConditionInfoParcelableWrapper condition);

    void destroy();

    /** The alert as the views now show it. */
    AlertInfo getAlertInfo();

    boolean isChangedByUser();

    void resetChangedByUser();

    void updateFormAlertInfo(AlertInfo alertInfo);

    void checkStates();

    void setAlertDone(AlertInfo alertInfo);
}
