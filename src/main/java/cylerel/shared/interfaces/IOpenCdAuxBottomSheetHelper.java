/*
 * Shows a dialog for a Record and reports, through a FlagsHolder, which market-data flags that
 * dialog requires.
 */
package cylerel.shared.interfaces;

import androidx.fragment.app.FragmentActivity;

import control.Record;

import mktdata.FlagsHolder;

public interface IOpenCdAuxBottomSheetHelper {
    void showDialog(FragmentActivity activity, Record record);

    FlagsHolder requiredMktData();
}
