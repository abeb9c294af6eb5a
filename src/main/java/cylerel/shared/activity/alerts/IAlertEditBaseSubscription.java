package cylerel.shared.activity.alerts;

import alerts.AlertInfo;

/**
 * The subscription of the alert edit screen: the alert as the server last sent it, and the
 * requests that save, activate, deactivate and delete it.
 */
public interface IAlertEditBaseSubscription {
    /** The alert info last received, or null. */
    AlertInfo lastInfo();

    /** Keeps the holder's state for a recreated screen. */
    void saveData(AlertEntryDataHolder dataHolder);

    void createActivateAlert(boolean create, AlertInfo info, boolean showMessage, Boolean newActive, Runnable alertCreatedAction);

    void activateDeactivateAlert(Long alertId, boolean active, boolean showMessage);

    void showMessage(String message);

    void selectCondition(String contractName);

    IConfirmDelete confirmDeleteState();

    /** Asks the user, then deletes the alert at the server. */
    interface IConfirmDelete {
        void confirmDelete(Long alertId, boolean finishOnDelete);
    }
}
