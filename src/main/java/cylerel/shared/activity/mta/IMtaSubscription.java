/*
 * Alert state and actions behind the MTA screen: saving with a completion runnable, nullable
 * per-section flags, last and saved alert info, future roll-over handling and contract selection.
 */
package cylerel.shared.activity.mta;

import alerts.AlertInfo;

import android.app.Dialog;

import feature.fyi.lib.configuration.FYIConfiguration;

import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

public interface IMtaSubscription {
    void saveAlert(boolean closeAfter, Runnable onDone);
    void setSectionState(int sectionIndex, Boolean state);
    Boolean getSectionState(int sectionIndex);
    AlertInfo lastInfo();
    AlertInfo getOrCreateSavedInfo();
    Dialog futureRolloverDialog();
    FYIConfiguration fyiPushTradeConfiguration();
    void showFutRolDlg();
    void selectedContract(ContractSelectedParcelable contract);
}
